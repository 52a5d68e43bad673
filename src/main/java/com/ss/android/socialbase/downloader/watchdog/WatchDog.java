/*
 * Runs repeating delayed tasks on one background looper thread that every WatchDog shares.
 * schedule posts a task as a message, and handleMessage asks it for its next delay and reposts it
 * while that delay is positive. release stops all of this instance's work by dropping its handler.
 */
package com.ss.android.socialbase.downloader.watchdog;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

public final class WatchDog implements Handler.Callback {
    private volatile Handler handler;

    private static class LooperHolder {
        /**
         * The holder class delays creating and starting the thread until the looper is first
         * needed, and the thread is never quit.
         */
        private static final Looper looper;

        static {
            HandlerThread handlerThread = new HandlerThread("DownloadWatchDog");
            handlerThread.start();
            looper = handlerThread.getLooper();
        }
    }

    public interface DelayTask {
        long getDelay();
    }

    public WatchDog() {
        this.handler = new Handler(LooperHolder.looper, this);
    }

    public static Looper getLooper() {
        return LooperHolder.looper;
    }

    public void release() {
        Handler handler = this.handler;
        if (handler != null) {
            // Clearing the field before removing messages makes later schedule calls no-ops,
            // including the repost inside handleMessage.
            this.handler = null;
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean handleMessage(@NonNull Message message) {
        if (message.what == 0) {
            try {
                DelayTask task = (DelayTask) message.obj;
                // getDelay runs on the looper thread; for example, returning 5000 reruns the task
                // in 5 s, while 0 ends it.
                long delay = task.getDelay();
                // Reschedule the task as long as it asks for a positive delay
                if (delay > 0) {
                    schedule(task, delay);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        return true;
    }

    public void schedule(DelayTask delayTask, long delayMillis) {
        Handler handler = this.handler;
        if (handler != null) {
            Message msg = Message.obtain();
            // handleMessage only acts on code 0.
            msg.what = 0;
            msg.obj = delayTask;
            handler.sendMessageDelayed(msg, delayMillis);
        }
    }
}

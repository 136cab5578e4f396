/*
 * Posts tasks on the shared main handler after a fixed delay. Each post is tagged with this queue,
 * so cancelAll removes only this queue's pending tasks.
 */
package tasks;

import android.os.SystemClock;

import threading.ChatMainHandler;

public class TaskQueue {
    private final long delayMs;

    public TaskQueue(long delayMs) {
        this.delayMs = delayMs;
    }

    public final void post(Runnable task) {
        ChatMainHandler.instance.postAtTime(task, this, SystemClock.uptimeMillis() + delayMs);
    }

    public final void cancelAll() {
        ChatMainHandler.instance.removeCallbacksAndMessages(this);
    }
}

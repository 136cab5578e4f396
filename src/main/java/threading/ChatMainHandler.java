/*
 * One Handler on the main looper for the whole app, so every task it runs is on the UI thread.
 * cancel removes every pending post of that Runnable.
 */
package threading;

import android.os.Handler;
import android.os.Looper;

public class ChatMainHandler extends Handler {
    public static final ChatMainHandler instance = new ChatMainHandler();

    private ChatMainHandler() {
        super(Looper.getMainLooper());
    }

    public final void schedule(long delayMs, Runnable task) {
        postDelayed(task, delayMs);
    }

    public final void cancel(Runnable task) {
        removeCallbacks(task);
    }
}

/*
 * Keeps one process-wide registry of in-app broadcast receivers. It indexes them both by receiver
 * and by action, and delivers an intent to every entry of its action whose dead flag is clear. The
 * hub holds the application context, so it outlives any one screen. sendBroadcast reads the
 * actions map under a lock on the receivers map.
 */
package broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;

// In-app broadcasts; ChatsFragment edits receivers and actions itself.
public class BroadcastHub {
    private static BroadcastHub instance;
    public final HashMap<BroadcastReceiver, ArrayList<ReceiverEntry>> receivers = new HashMap<>();
    public final HashMap<String, ArrayList<ReceiverEntry>> actions = new HashMap<>();
    private final Context context;

    private BroadcastHub(Context context) {
        this.context = context;
    }

    public static synchronized BroadcastHub getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context rather than the caller's, so the singleton holds on to
            // no activity.
            instance = new BroadcastHub(context.getApplicationContext());
        }
        return instance;
    }

    // Delivers the intent to the live entries of its action.
    public final void sendBroadcast(Intent intent) {
        // Entries are copied under the lock and called outside it, so a receiver may register or
        // unregister during onReceive without changing the list being walked. An entry marked dead
        // after the copy is still called this once.
        ArrayList<ReceiverEntry> live = new ArrayList<>();
        synchronized (receivers) {
            // An action with no entries gives an empty list, so nothing is delivered.
            for (ReceiverEntry entry : actions.getOrDefault(intent.getAction(), new ArrayList<>())) {
                if (!entry.dead) live.add(entry);
            }
        }
        for (ReceiverEntry entry : live) entry.receiver.onReceive(context, intent);
    }
}

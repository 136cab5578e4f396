/*
 * Pairs a receiver with its filter. dead is volatile, so when it is set on one thread,
 * sendBroadcast on another skips the entry.
 */
package broadcast;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

public class ReceiverEntry {
    public final IntentFilter filter;
    public final BroadcastReceiver receiver;
    public volatile boolean dead = false;

    public ReceiverEntry(IntentFilter filter, BroadcastReceiver receiver) {
        this.filter = filter;
        this.receiver = receiver;
    }
}

/*
 * Holds the documents of the latest snapshot and the scratch buffers. trim releases the buffers at
 * once, or a second later on the main thread.
 */
package chatlist;

import com.google.firebase.firestore.DocumentSnapshot;

import java.util.ArrayList;
import java.util.List;

import threading.ChatMainHandler;

// The rows loaded last, and scratch data.
public class ChatCache {
    public final ChatDataCache dataCache = new ChatDataCache();
    public List<DocumentSnapshot> rows = new ArrayList<>();

    // An aggressive trim releases the scratch data now, a mild one a second later.
    public final void trim(boolean aggressive) {
        if (aggressive) {
            dataCache.release();
        } else {
            // Each mild trim posts the same Runnable again, so several pending posts just empty
            // the buffers more than once.
            ChatMainHandler.instance.postDelayed(dataCache.cleanupTask, 1000);
        }
    }
}

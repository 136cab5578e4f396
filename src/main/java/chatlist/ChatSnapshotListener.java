/*
 * Receives query snapshots for a fragment. Type 0 stores the newest chats and queues the step that
 * shows them.
 */
package chatlist;

import com.chat.newzealanddating.Chats.ChatsFragment;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;

public record ChatSnapshotListener(ChatsFragment fragment, int type) implements EventListener<QuerySnapshot> {
    @Override
    public void onEvent(QuerySnapshot value, FirebaseFirestoreException error) {
        switch (type) {
            case 0: // The newest chats: kept in chatCache, put on the list by pendingCallback.
                // On an error, value may be null, so only a retry is scheduled.
                if (error != null) {
                    fragment.scheduleRetry();
                    return;
                }
                // A good snapshot resets the retry count, even when it is then dropped below.
                fragment.retryCount.set(0);
                // A snapshot that arrives while chatCache is null is dropped.
                if (fragment.chatCache == null) return;
                fragment.chatCache.rows = value.getDocuments();
                // Showing is deferred through taskQueue; each snapshot queues another run, and a
                // run reads whichever rows are latest.
                fragment.taskQueue.post(fragment.pendingCallback);
                break;
        }
    }
}

// Stand-in for Cloud Firestore: a small in-memory store, one per process. Snapshot listeners are called on the
// main looper when they are added and after each write to their collection.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();
    private final Map<String, List<Runnable>> listeners = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    void write(String collection, String id, Map<String, Object> data) {
        collections.computeIfAbsent(collection, k -> new HashMap<>()).put(id, new HashMap<>(data));
        // Every listener of the collection is called again after any write, even when its query's
        // results are unchanged; Firestore sends a snapshot only when they change.
        listeners.getOrDefault(collection, List.of()).forEach(main::post);
    }

    ListenerRegistration listen(Query query, EventListener<QuerySnapshot> listener) {
        Runnable deliver = () -> listener.onEvent(query.get(), null);
        List<Runnable> registered = listeners.computeIfAbsent(query.path, k -> new ArrayList<>());
        registered.add(deliver);
        main.post(deliver);
        return () -> {
            registered.remove(deliver);
            main.removeCallbacks(deliver);
        };
    }
}

// Stand-in for Cloud Firestore (see FirebaseFirestore): a document of a collection.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore store;
    private final String collection, id;

    DocumentReference(FirebaseFirestore store, String collection, String id) {
        this.store = store;
        this.collection = collection;
        this.id = id;
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(store, collection + "/" + id + "/" + name);
    }

    /**
     * Writes at once and returns nothing, where Firestore's set returns a Task.
     */
    public void set(Map<String, Object> data) {
        store.write(collection, id, data);
    }
}

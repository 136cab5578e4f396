// Stand-in for Cloud Firestore (see FirebaseFirestore): a collection.
package com.google.firebase.firestore;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore store, String path) {
        super(store, path, s -> s);
    }

    public DocumentReference document(String id) {
        return new DocumentReference(store, path, id);
    }
}

// Stand-in for Cloud Firestore (see FirebaseFirestore): a document's fields.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    public String getString(String field) {
        return (String) data.get(field);
    }
}

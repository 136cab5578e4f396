// Stand-in for Cloud Firestore (see FirebaseFirestore): a collection's documents, ordered and limited.
package com.google.firebase.firestore;

import java.util.Comparator;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore store;
    final String path;
    private final UnaryOperator<Stream<DocumentSnapshot>> steps;

    Query(FirebaseFirestore store, String path, UnaryOperator<Stream<DocumentSnapshot>> steps) {
        this.store = store;
        this.path = path;
        this.steps = steps;
    }

    // As in Firestore, a document without the field is left out.
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Query orderBy(String field, Direction direction) {
        // Mixed value types in the field throw here, where Firestore orders across types.
        Comparator<DocumentSnapshot> order = Comparator.comparing(d -> (Comparable) d.data.get(field));
        Comparator<DocumentSnapshot> sort = direction == Direction.DESCENDING ? order.reversed() : order;
        return new Query(store, path, s -> steps.apply(s).filter(d -> d.data.get(field) != null).sorted(sort));
    }

    public Query limit(long limit) {
        return new Query(store, path, s -> steps.apply(s).limit(limit));
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return store.listen(this, listener);
    }

    /**
     * Gives the snapshot at once, where Firestore's public get returns a Task.
     */
    QuerySnapshot get() {
        Stream<DocumentSnapshot> all = store.collections.getOrDefault(path, Map.of()).values().stream().map(DocumentSnapshot::new);
        return new QuerySnapshot(steps.apply(all).collect(Collectors.toList()));
    }
}

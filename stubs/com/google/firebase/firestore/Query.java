/*
 * Stand-in for Firestore's Query (see FirebaseFirestore): equality filters, one ordering and a
 * limit over the documents directly under a collection. Numbers compare by value, so an int
 * written matches a long asked for.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {

    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    final FirebaseFirestore db;
    final String path;
    private final Map<String, Object> filters = new HashMap<>();
    private String orderField;
    private Direction direction;
    private long limit = Long.MAX_VALUE;

    Query(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    private Query copy() {
        Query query = new Query(db, path);
        query.filters.putAll(filters);
        query.orderField = orderField;
        query.direction = direction;
        query.limit = limit;
        return query;
    }

    public Query whereEqualTo(String field, Object value) {
        Query query = copy();
        query.filters.put(field, value);
        return query;
    }

    /**
     * Each call replaces the ordering here, while Firestore adds it after earlier ones; Firestore
     * also leaves out documents that lack the ordered field, which this stub still sorts.
     */
    public Query orderBy(String field, Direction direction) {
        Query query = copy();
        query.orderField = field;
        query.direction = direction;
        return query;
    }

    /**
     * Any limit is taken here; Firestore rejects one that is not positive.
     */
    public Query limit(long limit) {
        Query query = copy();
        query.limit = limit;
        return query;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public Task<QuerySnapshot> get() {
        if (db.readFailure != null) {
            return Tasks.forException(db.readFailure);
        }
        List<QueryDocumentSnapshot> found = new ArrayList<>();
        synchronized (db) {
            for (Map.Entry<String, Map<String, Object>> document : db.documents.entrySet()) {
                String documentPath = document.getKey();
                if (documentPath.substring(0, documentPath.lastIndexOf('/')).equals(path) && matches(document.getValue())) {
                    found.add(new QueryDocumentSnapshot(documentPath, new HashMap<>(document.getValue())));
                }
            }
        }
        if (orderField != null) {
            Comparator<QueryDocumentSnapshot> order = Comparator.comparing(snapshot -> (Comparable) snapshot.getData().get(orderField));
            found.sort(direction == Direction.DESCENDING ? order.reversed() : order);
        }
        return Tasks.forResult(new QuerySnapshot(found.subList(0, (int) Math.min(limit, found.size()))));
    }

    private boolean matches(Map<String, Object> data) {
        for (Map.Entry<String, Object> filter : filters.entrySet()) {
            Object value = data.get(filter.getKey());
            boolean equal = value instanceof Number && filter.getValue() instanceof Number
                    ? ((Number) value).doubleValue() == ((Number) filter.getValue()).doubleValue()
                    : Objects.equals(value, filter.getValue());
            if (!equal) {
                return false;
            }
        }
        return true;
    }
}

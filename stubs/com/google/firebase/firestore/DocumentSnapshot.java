/*
 * Stand-in for Firestore's DocumentSnapshot (see FirebaseFirestore): a copy of a document's
 * fields as read. Number getters convert, as Firestore's do.
 */
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.util.Map;

public class DocumentSnapshot {
    private final String path;
    private final Map<String, Object> data;

    DocumentSnapshot(String path, Map<String, Object> data) {
        this.path = path;
        this.data = data;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public Map<String, Object> getData() {
        return data;
    }

    /**
     * Each getter here reads the field name as one plain key, unlike Firestore, which reads a
     * dotted name such as "a.b" as a path into nested maps.
     */
    public String getString(String field) {
        return (String) data.get(field);
    }

    public Boolean getBoolean(String field) {
        return (Boolean) data.get(field);
    }

    public Long getLong(String field) {
        Number number = (Number) data.get(field);
        return number == null ? null : number.longValue();
    }

    public Double getDouble(String field) {
        Number number = (Number) data.get(field);
        return number == null ? null : number.doubleValue();
    }

    public Timestamp getTimestamp(String field) {
        return (Timestamp) data.get(field);
    }
}

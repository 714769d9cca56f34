/*
 * Stand-in for Firestore's WriteBatch (see FirebaseFirestore): the documents set in it are stored
 * together when it commits. As in Firestore, a batch of more than 500 writes fails whole.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WriteBatch {
    private static final int MAX_WRITES = 500;

    private final FirebaseFirestore db;
    private final List<Map.Entry<String, Map<String, Object>>> writes = new ArrayList<>();

    WriteBatch(FirebaseFirestore db) {
        this.db = db;
    }

    public WriteBatch set(DocumentReference document, Map<String, Object> data) {
        writes.add(Map.entry(document.path, new HashMap<>(data)));
        return this;
    }

    /**
     * A batch can commit again here; Firestore throws once a batch has been committed.
     */
    public Task<Void> commit() {
        if (writes.size() > MAX_WRITES) {
            return Tasks.forException(new IllegalArgumentException("A batch holds at most " + MAX_WRITES + " writes, not " + writes.size()));
        }
        Timestamp now = new Timestamp(new Date());
        synchronized (db) {
            for (Map.Entry<String, Map<String, Object>> write : writes) {
                Map<String, Object> data = new HashMap<>(write.getValue());
                // Only top-level markers are replaced; Firestore also replaces one nested in a
                // map.
                data.replaceAll((field, value) -> value == FieldValue.SERVER_TIMESTAMP ? now : value);
                db.documents.put(write.getKey(), data);
            }
        }
        return Tasks.forResult(null);
    }
}

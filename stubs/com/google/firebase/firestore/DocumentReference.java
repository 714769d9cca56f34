/* Stand-in for Firestore's DocumentReference (see FirebaseFirestore): a document's path. */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DocumentReference {
    final FirebaseFirestore db;
    final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Sets one field of a stored document; as in Firestore, it fails when there is no document.
     */
    public Task<Void> update(String field, Object value) {
        synchronized (db) {
            Map<String, Object> data = db.documents.get(path);
            if (data == null) {
                return Tasks.forException(new IllegalStateException("No document to update: " + path));
            }
            data.put(field, value);
        }
        return Tasks.forResult(null);
    }
}

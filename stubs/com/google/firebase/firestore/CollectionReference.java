/* Stand-in for Firestore's CollectionReference (see FirebaseFirestore): a collection's path. */
package com.google.firebase.firestore;

import java.util.UUID;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore db, String path) {
        super(db, path);
    }

    /**
     * A document with a new random id of 20 characters.
     */
    public DocumentReference document() {
        return document(UUID.randomUUID().toString().replace("-", "").substring(0, 20));
    }

    public DocumentReference document(String documentId) {
        return new DocumentReference(db, path + "/" + documentId);
    }
}

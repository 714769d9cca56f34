/*
 * Stand-in for Firebase's Cloud Firestore SDK (not served by any registry here, and no Firestore
 * server can be had): one in-memory document store for the whole process. Each document is kept
 * under its full path, such as "MN/abc/Games/g1"; a query reads the documents directly under one
 * collection. Every call that touches the store holds this object's lock.
 */
package com.google.firebase.firestore;

import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    // Sorted by path, so a query without orderBy gives documents in id order, as Firestore does.
    final Map<String, Map<String, Object>> documents = new TreeMap<>();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    // Stand-in only: while set, every read fails with it, as when the server can't be reached.
    volatile Exception readFailure;

    public void failReads(Exception failure) {
        readFailure = failure;
    }

    /**
     * Stand-in only: drops every document and read failure, so that a test starts from an empty
     * store.
     */
    public synchronized void reset() {
        documents.clear();
        readFailure = null;
    }
}

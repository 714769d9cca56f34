/* Stand-in for Firestore's FieldValue (see FirebaseFirestore): the server-timestamp marker. */
package com.google.firebase.firestore;

public class FieldValue {
    static final FieldValue SERVER_TIMESTAMP = new FieldValue();

    /**
     * Replaced by the commit's time when its batch commits.
     */
    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }
}

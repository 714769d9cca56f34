package com.prirorio.firebase;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Loads the newest complete release upload and hands each of its games to FirestoreTicketHandler.
 * When the data is missing, too old or the query fails, the listener's onFirebaseFetchFinished is
 * called so the caller can fall back to a scrape fetch.
 */
public class FirestoreTicketListHandler {
    private final String TAG = "FirestoreTicketListHlr";


    /**
     * These filters must match the metadata written by FirestoreWriteHandler. Requiring
     * uploadComplete == true skips uploads whose batches have not all committed. Equality filters
     * combined with orderBy on another field need a composite index in Firestore.
     */
    public void initFirebaseConnectionAndGetData(FirebaseFetchFinishedListener listener) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection(FirebaseConstants.FIREBASE_ROOT_PATH)
                .whereEqualTo(FirebaseConstants.DATA_UPLOAD_COMPLETE, true)
                .whereEqualTo(FirebaseConstants.DATA_BUILD_TYPE, "release")
                .whereEqualTo(FirebaseConstants.DATA_DATABASE_VERSION, FirebaseConstants.CURRENT_DATABASE_VERSION)
                .orderBy(FirebaseConstants.DATA_FETCH_TIME, Query.Direction.DESCENDING)
                .limit(FirebaseConstants.MAX_RECENT_DATA_SIZE)
                .get()
                .addOnCompleteListener(createRecentDataOnComplete(listener))
                .addOnCanceledListener(createOnCanceledListener(listener))
                .addOnFailureListener(createOnFailureListener(listener));
    }

    /**
     * Will only use ONE of the recent firebase uploads: the most recent one.
     */
    private OnCompleteListener<QuerySnapshot> createRecentDataOnComplete(final FirebaseFetchFinishedListener finalFetchFinishedListener) {
        return new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if(task.isSuccessful()){
                    Log.d(TAG, "onComplete - fetched recent data uploads from Firebase.");
                    QuerySnapshot querySnapshot = task.getResult();
                    // An empty result means no upload qualifies.
                    if(querySnapshot == null || querySnapshot.size() <= 0){
                        Log.e(TAG, "No existing recent data to use in Firebase. Need to end FirebaseFetch and try ScrapeFetch");
                        finalFetchFinishedListener.onFirebaseFetchFinished();
                    } else {
                        processRecentData(querySnapshot.getDocuments(), finalFetchFinishedListener);
                    }
                } else {
                    Log.e(TAG, "Error getting documents." + task.getException() + " Need to end FirebaseFetch and try ScrapeFetch");
                    finalFetchFinishedListener.onFirebaseFetchFinished();                }
            }
        };
    }

    private void processRecentData(List<DocumentSnapshot> recentDataDocuments, FirebaseFetchFinishedListener finalFetchFinishedListener){
        FirestoreTicketHandler ticketHandler = new FirestoreTicketHandler();
        // Results are sorted by fetchTime, newest first, so index 0 is the most recent. The size
        // check in onComplete guarantees the list is non-empty here.
        DocumentSnapshot document = recentDataDocuments.get(0); // get first document from top of query
        Log.d(TAG, "Recent Data Document ID: " + document.getId() + " => " + document.getData());
        Timestamp timestamp = document.getTimestamp(FirebaseConstants.DATA_FETCH_TIME);
        Date fetchTime = timestamp.toDate();
        finalFetchFinishedListener.setFetchTime(fetchTime);
        int dataAge = determineDataAge(fetchTime);
        // Only ages 0 through MAX_DATA_AGE_IN_DAYS are accepted. Because days are truncated, an
        // upload 47 hours old (1 day) passes and one 48 hours old (2 days) does not.
        if(dataAge > FirebaseConstants.MAX_DATA_AGE_IN_DAYS || dataAge < 0){
            // TODO: Still need to check each game doc timestamp. maybe we didn't have enough time to finish uploading in the multiple shards, so SOME of the new documents have an updated timestamp, but not ALL
            //too old, so break out of this flow to the end of firebase fetch.
            finalFetchFinishedListener.onFirebaseFetchFinished();
            return; //because if not we will call onFirebaseFetchFinished TWICE!!
        }
        //day difference is good.
        String gamesPathId = FirebaseConstants.getGamesCollectionPath(document.getId());
        // Get just the Games from the selected fetch document
        CollectionReference gamesRef = FirebaseFirestore.getInstance().collection(gamesPathId);
        // The fetch document id is passed on so prize paths can be built under the same upload.
        gamesRef.get().addOnCompleteListener(createGamesListOnComplete(document.getId(),ticketHandler, finalFetchFinishedListener));
    }

    /**
     * The interval from the fetchTime in miliseconds to the current system date/time
     * @return the # of days passed since fetchTime and NOW
     * Could be negative if for some unknown reason, the fetchTime date says it is in the future?
     */
    private int determineDataAge(Date fetchTime){
        // Whole days are truncated toward zero. 30 hours old gives 1, and 23 hours in the future
        // gives 0. The result is negative only when fetchTime is at least a full day ahead of the
        // device clock.
        Calendar c = Calendar.getInstance();
        c.setTime(fetchTime);

        // Date difference in millis
        long diffInMillis = Calendar.getInstance().getTimeInMillis() - c.getTimeInMillis();
        // Convert the difference to days
        long diffInDays = TimeUnit.MILLISECONDS.toDays(diffInMillis);
        Log.d(TAG, "# Days different between current date and fetchTime date: " + diffInDays);
        return (int)diffInDays;
    }

    /**
     * For each game, the count is incremented before buildLottoTicketFromDocument is called. An
     * empty or unreadable Games collection ends the Firebase fetch.
     */
    private OnCompleteListener createGamesListOnComplete(final String pathId,  final FirestoreTicketHandler ticketHandler, final FirebaseFetchFinishedListener finalFetchFinishedListener) {
        return new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful() && task.getResult() != null && task.getResult().size() > 0) {
                    Log.d(TAG, "onComplete - ticketList fetch task is successful");
                    for (QueryDocumentSnapshot document : task.getResult()) { //for each game
                        //create an individual ticket from the Document
                        Log.d(TAG, "Ticket Document ID: " + document.getId() + " => " + document.getData());
                        finalFetchFinishedListener.incrementGameCount();
                        ticketHandler.buildLottoTicketFromDocument(pathId, document, finalFetchFinishedListener);
                    }
                } else {
                    finalFetchFinishedListener.onFirebaseFetchFinished();
                }
            }
        };
    }

    /**
     * Executes when our call/Task to get firestore data is CANCELLED
     */
    private OnCanceledListener createOnCanceledListener(final FirebaseFetchFinishedListener finalFetchFinishedListener) {
        // A cancelled task completes too, so the complete listener ends the Firebase fetch.
        return new OnCanceledListener() {
            @Override
            public void onCanceled() {
                Log.d(TAG, "onCanceled()");
            }
        };
    }

    /**
     * A failed task completes too, so the complete listener ends the Firebase fetch.
     */
    private OnFailureListener createOnFailureListener(final FirebaseFetchFinishedListener finalFetchFinishedListener) {
        return new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.e(TAG, "onFailure: " + e.getMessage());
            }
        };
    }
}

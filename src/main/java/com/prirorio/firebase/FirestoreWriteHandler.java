package com.prirorio.firebase;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.prirorio.lottery.LottoTicket;
import com.prirorio.lottery.Prize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Writes one upload as a root metadata document, a Games collection and a prizeList per game,
 * split across WriteBatches. Readers ignore the upload until uploadComplete is set to true.
 */
public class FirestoreWriteHandler {
    private final String TAG = "FirestoreWriteHandler";
    private AtomicInteger batchesToComplete;
    public FirestoreWriteHandler(){

    }

    public void writeTicketListToFirebase(ArrayList<LottoTicket> ticketList){
        Log.d(TAG, "writeTicketListToFirebase() called.");
        final FirebaseFirestore db = FirebaseFirestore.getInstance();

        ArrayList<WriteBatch> allBatches = new ArrayList<>();
        WriteBatch batchWriter = db.batch();
        allBatches.add(batchWriter);
        // Starts at 1 because the metadata set below goes into this first batch.
        int numWritesInCurrentBatch = 1;
        // One pending batch per entry in allBatches. Reaching zero is the signal that every batch
        // committed.
        batchesToComplete = new AtomicInteger(1);
        //new fetch document in the root collection
        DocumentReference newFetchInstanceDocument = db.collection(FirebaseConstants.FIREBASE_ROOT_PATH).document();
        String fetchId = newFetchInstanceDocument.getId();
        //GAMES
        String gamesPathId = FirebaseConstants.getGamesCollectionPath(fetchId);
        CollectionReference gameCollectionRef = db.collection(gamesPathId);
        //WRITE Meta data of a new fetch version to the ROOT level document
        Map<String, Object> metaData = buildMetaDataMap();
        batchWriter.set(newFetchInstanceDocument, metaData);

        for(LottoTicket ticket : ticketList){
            //if we are about to go over limit, then we need to create a NEW batch
            if((numWritesInCurrentBatch + 1 + ticket.getTopPrizeList().size()) >= FirebaseConstants.BATCH_LIMIT){
                batchWriter = db.batch();
                allBatches.add(batchWriter);
                numWritesInCurrentBatch = 1;
                // Every batch is counted before any commit starts, since commits happen only after
                // this loop. That means the counter cannot reach zero early.
                batchesToComplete.incrementAndGet();
            }
            DocumentReference gameDocument = gameCollectionRef.document(); //creates a document id
            Map<String, Object> gameData = buildGameMap(ticket);
            batchWriter.set(gameDocument, gameData);
            numWritesInCurrentBatch++;

            //get the id of the Game in the Games collection
            String prizesPathId = FirebaseConstants.getPrizesCollectionPath(fetchId, gameDocument.getId());
            CollectionReference prizeCollectionRef = db.collection(prizesPathId);
            for(Prize prize: ticket.getTopPrizeList()){
                DocumentReference topPrizeDocument = prizeCollectionRef.document();
                Map<String, Object> topPrizeData = buildPrizeMap(prize);
                batchWriter.set(topPrizeDocument, topPrizeData);
                numWritesInCurrentBatch++;
            }
        }
        //The 'upload complete' meta data boolean is set only after all batches have been written.
        //THAT value must be checked before allowing the ClientApp to download the data from Firestore
        for(final WriteBatch batch : allBatches){
            batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {

                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    //if this batch is sucessful count down the remaining batches.  Once it reaches zero
                    //all batches have gone through and upload is, in fact, complete.  SET Meta Data boolean
                    if(task.isSuccessful()){
                        int remainingBatchesCount = batchesToComplete.decrementAndGet();
                        if(remainingBatchesCount == 0){
                            Log.d(TAG, "All writes completed successfully. Setting uploadComplete to TRUE");
                            //update the uploadComplete field to true
                            db.collection(FirebaseConstants.FIREBASE_ROOT_PATH).document(fetchId).update(FirebaseConstants.DATA_UPLOAD_COMPLETE, true);
                        }
                    } else {
                        Log.d(TAG, "write task was NOT successful." + task.getException());
                        //TODO: ABORT ALL NOW?
                    }
                }
            });

        }
    }

    private Map<String, Object> buildPrizeMap(Prize prize){
        Map<String, Object> topPrizeData = new HashMap<>();
        topPrizeData.put(FirebaseConstants.PRIZE_ELIGIBLE_FOR_REDRAW, prize.isEligibleForRedraw());
        topPrizeData.put(FirebaseConstants.PRIZE_NUM_CLAIMED, prize.getNumClaimed());
        topPrizeData.put(FirebaseConstants.PRIZE_NUM_REMAINING, prize.getNumRemaining());
        topPrizeData.put(FirebaseConstants.PRIZE_ODDS, prize.getOdds());
        topPrizeData.put(FirebaseConstants.PRIZE_PERCENT_REMAINING, prize.getPercentRemaining());
        topPrizeData.put(FirebaseConstants.PRIZE_PRIZE_AMOUNT, prize.getPrizeAmount());
        topPrizeData.put(FirebaseConstants.PRIZE_TOTAL_TOP_PRIZES, prize.getOriginalTotal());
        return topPrizeData;
    }

    private Map<String, Object> buildGameMap(LottoTicket ticket){
        Map<String, Object> gameData = new HashMap<>();
        gameData.put(FirebaseConstants.GAME_END_DATE, ticket.getEndDate());
        gameData.put(FirebaseConstants.GAME_LAST_DATE_TO_CLAIM, ticket.getLastDayToClaim());
        gameData.put(FirebaseConstants.GAME_NAME, ticket.getName());
        gameData.put(FirebaseConstants.GAME_NUMBER, ticket.getNumber());
        gameData.put(FirebaseConstants.GAME_PRICE, ticket.getPrice());
        gameData.put(FirebaseConstants.GAME_RELEASE_DATE, ticket.getReleaseDate());
        gameData.put(FirebaseConstants.GAME_IMAGE_URL, ticket.getImageUrl());
        gameData.put(FirebaseConstants.GAME_OVERALL_ODDS, ticket.getOverallOdds());

        return gameData;
    }

    private Map<String, Object> buildMetaDataMap(){
        Map<String, Object> metaData = new HashMap<>();
        // Must equal the buildType value the reader filters on.
        metaData.put(FirebaseConstants.DATA_BUILD_TYPE, "release"); //RELEASE vs DEBUG

        metaData.put(FirebaseConstants.DATA_DATABASE_VERSION, FirebaseConstants.CURRENT_DATABASE_VERSION);
        //server DATE and TIME for the fetchTime value of the new Firestore document /  data row
        metaData.put(FirebaseConstants.DATA_FETCH_TIME, FieldValue.serverTimestamp());
        //this is ALWAYS true
        metaData.put(FirebaseConstants.DATA_IS_CLIENT_FETCHED, true);
        metaData.put(FirebaseConstants.DATA_REASON_FOR_FETCH, FirebaseConstants.REASON_FETCH_REGULAR);
        // Starts false and is flipped to true only by the update after all batches commit.
        metaData.put(FirebaseConstants.DATA_UPLOAD_COMPLETE, false);
        return metaData;
    }
}

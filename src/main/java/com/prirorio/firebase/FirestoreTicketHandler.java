/*
 * Turns one game document from Firestore into a LottoTicket, then fills its prize list from a
 * second, asynchronous query. The scalar fields are copied at once. The prize documents are read
 * on the task callback, each becomes a Prize through buildPrize, and the list is sorted before the
 * ticket goes to the listener. The listener's addFirebaseTicket answer decides whether this call
 * also ends the Firebase fetch. A failed prize read ends the fetch directly, so a listener can see
 * onFirebaseFetchFinished more than once per load.
 */
package com.prirorio.firebase;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.prirorio.lottery.LottoTicket;
import com.prirorio.lottery.Prize;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Builds a LottoTicket from one Games document and the documents of its prizeList.
 */
public class FirestoreTicketHandler {
    private final String TAG = "FirestoreTicketHandler";

    /**
     * Reads the game's prizeList, then hands the ticket to the listener. The Firebase fetch ends
     * once the listener has every counted ticket, or at the first prize read that fails.
     */
    public void buildLottoTicketFromDocument(String pathId, DocumentSnapshot document, final FirebaseFetchFinishedListener listener) {
        // Final because the completion callback captures it and fills in the prize list after this
        // method has returned.
        final LottoTicket ticket = new LottoTicket();
        ticket.setName(document.getString(FirebaseConstants.GAME_NAME));
        // getLong and getDouble return boxed values that are unboxed here, so every game document
        // needs its number, price and overall odds fields.
        ticket.setNumber(document.getLong(FirebaseConstants.GAME_NUMBER).intValue());
        ticket.setPrice(document.getLong(FirebaseConstants.GAME_PRICE).intValue());
        ticket.setOverallOdds(document.getDouble(FirebaseConstants.GAME_OVERALL_ODDS));
        ticket.setImageUrl(document.getString(FirebaseConstants.GAME_IMAGE_URL));
        ticket.setEndDate(document.getString(FirebaseConstants.GAME_END_DATE));
        ticket.setLastDayToClaim(document.getString(FirebaseConstants.GAME_LAST_DATE_TO_CLAIM));
        ticket.setReleaseDate(document.getString(FirebaseConstants.GAME_RELEASE_DATE));

        // The prizes live in a collection whose path is built from the upload path and this game's
        // document id, so one handler call covers exactly one game.
        String prizesPathId = FirebaseConstants.getPrizesCollectionPath(pathId, document.getId());
        FirebaseFirestore.getInstance().collection(prizesPathId).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                // A failed or empty-result query ends the Firebase fetch at once without handing
                // over the ticket, so the listener's ticket count stays short of its game count
                // and it falls back to scraping.
                if (!task.isSuccessful() || task.getResult() == null) {
                    Log.e(TAG, "Error getting prizes of " + ticket.getName() + ": " + task.getException() + " Need to end FirebaseFetch and try ScrapeFetch");
                    listener.onFirebaseFetchFinished();
                    return;
                }
                ArrayList<Prize> prizes = new ArrayList<>();
                for (QueryDocumentSnapshot prizeDocument : task.getResult()) {
                    prizes.add(buildPrize(prizeDocument));
                }
                // Prize.compareTo orders by prize amount, highest first: amounts 100, 10000 and
                // 1000 become 10000, 1000, 100.
                Collections.sort(prizes);
                ticket.setTopPrizeList(prizes);
                // addFirebaseTicket returns true only for the ticket that brings the count up to
                // the counted games, so on the success path the fetch ends exactly once.
                if (listener.addFirebaseTicket(ticket)) {
                    listener.onFirebaseFetchFinished();
                }
            }
        });
    }

    /**
     * Each field is read by name and unboxed, so a prize document missing any of them cannot be
     * built. The percent remaining is taken as stored rather than recomputed from the counts.
     */
    private Prize buildPrize(DocumentSnapshot prizeDocument) {
        Prize prize = new Prize();
        prize.setEligibleForRedraw(prizeDocument.getBoolean(FirebaseConstants.PRIZE_ELIGIBLE_FOR_REDRAW));
        prize.setNumClaimed(prizeDocument.getLong(FirebaseConstants.PRIZE_NUM_CLAIMED).intValue());
        prize.setNumRemaining(prizeDocument.getLong(FirebaseConstants.PRIZE_NUM_REMAINING).intValue());
        prize.setOdds(prizeDocument.getDouble(FirebaseConstants.PRIZE_ODDS));
        prize.setPercentRemaining(prizeDocument.getDouble(FirebaseConstants.PRIZE_PERCENT_REMAINING));
        prize.setPrizeAmount(prizeDocument.getDouble(FirebaseConstants.PRIZE_PRIZE_AMOUNT));
        prize.setOriginalTotal(prizeDocument.getLong(FirebaseConstants.PRIZE_TOTAL_TOP_PRIZES).intValue());
        return prize;
    }
}

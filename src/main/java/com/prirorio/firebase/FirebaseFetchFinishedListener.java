package com.prirorio.firebase;

import com.prirorio.lottery.LottoTicket;

import java.util.Date;

/**
 * Receives what FirestoreTicketListHandler and FirestoreTicketHandler load from Firestore.
 */
public interface FirebaseFetchFinishedListener {

    /**
     * The Firebase fetch is over: either every counted game has its ticket, or the data is
     * missing, too old or could not be read, and the caller falls back to a scrape fetch.
     */
    void onFirebaseFetchFinished();

    /**
     * The fetch time of the upload being loaded.
     */
    void setFetchTime(Date fetchTime);

    /**
     * Counts one more game whose ticket is being built.
     */
    void incrementGameCount();

    /**
     * Hands over a ticket built from Firestore. Returns true once every counted game has its
     * ticket.
     */
    boolean addFirebaseTicket(LottoTicket ticket);
}

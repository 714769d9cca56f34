/*
 * Starts the app's ticket load. onStartCommand starts a Firestore load, which reports back through
 * the four FirebaseFetchFinishedListener methods. When every counted game has arrived, those
 * tickets are delivered; otherwise a scrape runs on its own thread and comes back through
 * onLotteryTicketFetchFinished. Delivery uploads non-empty scrape results, publishes the tickets,
 * type and time in volatile fields, and stops the service.
 */
package com.prirorio.network.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.prirorio.firebase.FirebaseFetchFinishedListener;
import com.prirorio.firebase.FirestoreTicketListHandler;
import com.prirorio.firebase.FirestoreWriteHandler;
import com.prirorio.lottery.LottoTicket;
import com.prirorio.lottery_scraper.LotteryScraper;

import java.util.ArrayList;
import java.util.Date;

/**
 * The app's start: loads the newest fresh upload from Firebase, else scrapes the lottery's pages
 * and uploads what it scraped for other clients.
 */
public class LotteryTicketService extends Service implements FirebaseFetchFinishedListener, OnLotteryScraperFinishedListener {
    private static final String TAG = "LotteryTicketService";

    /**
     * Records where the delivered tickets came from. Only SCRAPE_FETCH results are written to
     * Firestore.
     */
    public enum TicketFetchType {
        SCRAPE_FETCH,
        FIREBASE_FETCH
    }

    /**
     * Compared against gameCount. A full match is the only way tickets are delivered from
     * Firebase.
     */
    private final ArrayList<LottoTicket> firebaseTickets = new ArrayList<>();
    private int gameCount;
    private Date firebaseFetchTime;
    /**
     * Makes sure at most one scrape starts, although each failed prize read calls
     * onFirebaseFetchFinished again.
     */
    private boolean scrapeStarted;

    /**
     * Volatile because they are written on a callback or scrape thread and read by other threads
     * polling getTickets.
     */
    private volatile ArrayList<LottoTicket> tickets;
    private volatile TicketFetchType fetchType;
    private volatile Date fetchTime;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service is not restarted if the system kills it during a load.
        new FirestoreTicketListHandler().initFirebaseConnectionAndGetData(this);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void setFetchTime(Date fetchTime) {
        firebaseFetchTime = fetchTime;
    }

    @Override
    public void incrementGameCount() {
        gameCount++;
    }

    @Override
    public boolean addFirebaseTicket(LottoTicket ticket) {
        firebaseTickets.add(ticket);
        // With 3 counted games, the third added ticket makes the size 3 and returns true.
        return firebaseTickets.size() == gameCount;
    }

    /**
     * Delivers the Firebase tickets when every counted game has one; else scrapes, once, off the
     * main thread, since each failed prize read ends the Firebase fetch.
     */
    @Override
    public synchronized void onFirebaseFetchFinished() {
        // The gameCount check means a load that counted no games scrapes instead of delivering an
        // empty Firebase list.
        if (gameCount > 0 && firebaseTickets.size() == gameCount) {
            onLotteryTicketFetchFinished(firebaseTickets, firebaseFetchTime, TicketFetchType.FIREBASE_FETCH);
        } else if (!scrapeStarted) {
            scrapeStarted = true;
            Log.d(TAG, "No usable Firebase data. Starting the scrape fetch.");
            // Captured so the anonymous Runnable can pass the service itself, since "this" inside
            // it would be the Runnable.
            final LotteryTicketService listener = this;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    new LotteryScraper().fetchTickets(listener);
                }
            }).start();
        }
    }

    @Override
    public void onLotteryTicketFetchFinished(ArrayList<LottoTicket> ticketList, Date updateTime, TicketFetchType fetchType) {
        // An empty scrape, which is what a site that cannot be downloaded gives, is not uploaded.
        if (fetchType == TicketFetchType.SCRAPE_FETCH && !ticketList.isEmpty()) {
            new FirestoreWriteHandler().writeTicketListToFirebase(ticketList);
        }
        for (LottoTicket ticket : ticketList) {
            Log.d(TAG, ticket.getName() + " #" + ticket.getNumber() + ", $" + ticket.getPrice()
                    + ", overall odds 1 in " + ticket.getOverallOdds() + ", " + ticket.getTopPrizeList().size() + " prizes");
        }
        Log.d(TAG, ticketList.size() + " tickets by " + fetchType + ", fetched at " + updateTime);
        // Tickets are assigned last. A thread that sees non-null tickets through the volatile read
        // therefore also sees this time and type.
        this.fetchTime = updateTime;
        this.fetchType = fetchType;
        this.tickets = ticketList;
        // The service stops after one delivery, but its fields stay readable on the object.
        stopSelf();
    }

    /**
     * The last tickets delivered, or null before the first delivery.
     */
    public ArrayList<LottoTicket> getTickets() {
        return tickets;
    }

    public TicketFetchType getFetchType() {
        return fetchType;
    }

    public Date getFetchTime() {
        return fetchTime;
    }
}

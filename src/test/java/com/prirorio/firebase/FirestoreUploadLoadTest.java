/*
 * Checks the Firestore round trip through the running service. Each test starts from a reset
 * Firestore and a served lottery site. Uploads go through FirestoreWriteHandler and are awaited
 * until marked complete. The service's tickets are then compared with the written ones as
 * TicketText lines. Further tests check that a changed metadata field sends the service to
 * scraping, that a failing query ends the fetch once, and that an upload spread over several
 * batches loads back whole.
 */
package com.prirorio.firebase;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.prirorio.lottery.LottoTicket;
import com.prirorio.lottery.Prize;
import com.prirorio.lottery.TicketText;
import com.prirorio.network.services.LotteryAppStart;
import com.prirorio.network.services.LotteryTicketService;
import com.prirorio.network.services.LotteryTicketService.TicketFetchType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Uploads with FirestoreWriteHandler and loads through LotteryTicketService, the listener the app
 * hands FirestoreTicketListHandler; when no upload is usable, the service falls back to scraping
 * the stand-in site.
 */
@RunWith(RobolectricTestRunner.class)
public class FirestoreUploadLoadTest {

    /**
     * The reset keeps uploads from earlier tests from being loaded. The served site gives the
     * service a fallback to scrape.
     */
    @Before
    public void emptyFirestoreAndServeSite() throws Exception {
        FirebaseFirestore.getInstance().reset();
        LotteryAppStart.serveLotterySite();
    }

    /**
     * Builds predictable values from the game number and prize index. For 1701, price is 1701 % 20
     * = 1. For prize i = 2, the amount is 200, with 2 claimed, 4 remaining, 6 in total, 66.7
     * percent remaining, odds 2001 and redraw true.
     */
    private static LottoTicket ticket(String name, int number, int prizeCount) {
        LottoTicket ticket = new LottoTicket();
        ticket.setName(name);
        ticket.setNumber(number);
        ticket.setPrice(number % 20);
        ticket.setOverallOdds(3.5);
        ticket.setImageUrl("http://images/" + number + ".png");
        ticket.setReleaseDate("2026-01-0" + number % 10);
        ticket.setEndDate("2026-12-31");
        ticket.setLastDayToClaim("2027-06-29");
        ArrayList<Prize> prizes = new ArrayList<>();
        // Counting down writes prizes highest amount first, which is the order the load's sort
        // restores. TicketText keeps prize order within a line, so any other order would not
        // compare equal.
        for (int i = prizeCount; i > 0; i--) {
            Prize prize = new Prize();
            prize.setPrizeAmount(i * 100);
            prize.setNumClaimed(i);
            prize.setNumRemaining(2 * i);
            prize.setOriginalTotal(3 * i);
            prize.setPercentRemaining(2 * i, 3 * i);
            prize.setOdds(i * 1000.5);
            prize.setEligibleForRedraw(i % 2 == 0);
            prizes.add(prize);
        }
        ticket.setTopPrizeList(prizes);
        return ticket;
    }

    /**
     * Waits for the upload to be marked complete, so that a service started next can use it.
     */
    private static ArrayList<LottoTicket> upload(LottoTicket... tickets) throws Exception {
        ArrayList<LottoTicket> ticketList = new ArrayList<>(Arrays.asList(tickets));
        new FirestoreWriteHandler().writeTicketListToFirebase(ticketList);
        LotteryAppStart.awaitUploadComplete();
        return ticketList;
    }

    /**
     * The fetch type is checked first, because a fallback scrape would bring the site's tickets
     * instead.
     */
    private static void assertLoadedFromFirebase(ArrayList<LottoTicket> written) throws Exception {
        LotteryTicketService service = LotteryAppStart.startService();
        assertEquals(TicketFetchType.FIREBASE_FETCH, service.getFetchType());
        assertEquals(TicketText.describe(written), TicketText.describe(service.getTickets()));
    }

    @Test
    public void writtenTicketsLoadBackUnchanged() throws Exception {
        assertLoadedFromFirebase(upload(ticket("Gold Rush", 1701, 2), ticket("Lucky Sevens", 1702, 1)));
    }

    @Test
    public void incompleteForeignOrStaleUploadsSendTheServiceToScraping() throws Exception {
        // Each row names one metadata field and a value that is expected to make the upload
        // unusable: not complete, a debug build, database version 1, or a fetch time 49 hours old.
        Object[][] changes = {
                {FirebaseConstants.DATA_UPLOAD_COMPLETE, false},
                {FirebaseConstants.DATA_BUILD_TYPE, "debug"},
                {FirebaseConstants.DATA_DATABASE_VERSION, 1},
                {FirebaseConstants.DATA_FETCH_TIME, new Timestamp(new Date(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(49)))},
        };
        for (Object[] change : changes) {
            // Resetting each time leaves exactly one upload, so the first document fetched below
            // is the one just written.
            FirebaseFirestore.getInstance().reset();
            upload(ticket("Gold Rush", 1701, 2));
            CollectionReference uploads = FirebaseFirestore.getInstance().collection(FirebaseConstants.FIREBASE_ROOT_PATH);
            String uploadId = Tasks.await(uploads.get()).getDocuments().get(0).getId();
            Tasks.await(uploads.document(uploadId).update((String) change[0], change[1]));

            // The message names the changed field, so a failure shows which row did not cause a
            // scrape.
            assertEquals(change[0] + " changed", TicketFetchType.SCRAPE_FETCH, LotteryAppStart.startService().getFetchType());
        }
    }

    @Test
    public void aFailedQueryEndsTheFirebaseFetchOnce() throws Exception {
        // Every read now fails with this exception, including the first query of the load.
        FirebaseFirestore.getInstance().failReads(new IllegalStateException("offline"));
        final AtomicInteger fetchEnds = new AtomicInteger();
        // This listener only counts fetch ends, and its addFirebaseTicket never reports a full
        // set.
        new FirestoreTicketListHandler().initFirebaseConnectionAndGetData(new FirebaseFetchFinishedListener() {
            @Override
            public void onFirebaseFetchFinished() {
                fetchEnds.incrementAndGet();
            }

            @Override
            public void setFetchTime(Date fetchTime) {
            }

            @Override
            public void incrementGameCount() {
            }

            @Override
            public boolean addFirebaseTicket(LottoTicket ticket) {
                return false;
            }
        });
        // Task listeners run in the order they were added, so this one runs after the query's.
        CountDownLatch queryListenersRan = new CountDownLatch(1);
        Tasks.forResult(null).addOnCompleteListener(task -> queryListenersRan.countDown());
        // The await's result is ignored, so a timeout shows up as a count other than 1 below.
        queryListenersRan.await(5, TimeUnit.SECONDS);
        // Exactly one end is required. A second one would mean the failed query ended the fetch on
        // more than one path.
        assertEquals(1, fetchEnds.get());
    }

    /**
     * 1 + 3 × 201 = 604 writes exceed the 500-write batch limit. 200 prizes per game also check
     * that a long prize list keeps its order.
     */
    @Test
    public void anUploadOfSeveralBatchesIsCompletedAndLoadsBackWhole() throws Exception {
        // 1 metadata write and 3 x (1 game + 200 prizes) need two batches of under 500 writes.
        assertLoadedFromFirebase(upload(ticket("Gold Rush", 1701, 200), ticket("Lucky Sevens", 1702, 200), ticket("Winter Cash", 1703, 200)));
    }
}

package com.prirorio.network.services;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.prirorio.firebase.FirebaseConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import lotterysite.LotterySite;

/**
 * Starts the app in Robolectric, the Android host here, with the stand-ins: serves the lottery
 * site stand-in and points lottery.url at it, starts LotteryTicketService (a scrape, as the
 * in-memory Firestore starts empty), waits until its upload is marked complete, then starts the
 * service again (a Firebase load). Each start logs its tickets. Run it with
 * mvn -B -q test -Dtest=LotteryAppStart; its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class LotteryAppStart {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        serveLotterySite();
        startService();
        awaitUploadComplete();
        startService();
    }

    /**
     * Returns the stand-in site's address.
     */
    public static String serveLotterySite() throws Exception {
        String site = LotterySite.start();
        System.setProperty("lottery.url", site + "/games/unclaimed_prizes");
        return site;
    }

    /**
     * Starts the service and returns it once it has delivered its tickets.
     */
    public static LotteryTicketService startService() throws InterruptedException {
        LotteryTicketService service = Robolectric.buildService(LotteryTicketService.class).create().startCommand(0, 1).get();
        for (int i = 0; i < 600 && service.getTickets() == null; i++) {
            Thread.sleep(50);
        }
        if (service.getTickets() == null) {
            throw new IllegalStateException("LotteryTicketService delivered no tickets in 30 seconds");
        }
        return service;
    }

    public static void awaitUploadComplete() throws Exception {
        Query complete = FirebaseFirestore.getInstance().collection(FirebaseConstants.FIREBASE_ROOT_PATH)
                .whereEqualTo(FirebaseConstants.DATA_UPLOAD_COMPLETE, true);
        for (int i = 0; i < 600 && Tasks.await(complete.get()).size() == 0; i++) {
            Thread.sleep(50);
        }
        if (Tasks.await(complete.get()).size() == 0) {
            throw new IllegalStateException("No upload was marked complete in 30 seconds");
        }
    }
}

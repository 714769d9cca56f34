/*
 * Checks the app's two starts end to end. On an empty Firestore the first start must scrape the
 * site's 3 tickets. After its upload is marked complete, a second start must load them from
 * Firebase with identical TicketText lines.
 */
package com.prirorio.network.services;

import static org.junit.Assert.assertEquals;

import com.google.firebase.firestore.FirebaseFirestore;
import com.prirorio.lottery.TicketText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LotteryTicketServiceTest {

    @Test
    public void firstStartScrapesAndUploadsAndTheNextLoadsThatUpload() throws Exception {
        FirebaseFirestore.getInstance().reset();
        LotteryAppStart.serveLotterySite();

        LotteryTicketService first = LotteryAppStart.startService();
        assertEquals(LotteryTicketService.TicketFetchType.SCRAPE_FETCH, first.getFetchType());
        assertEquals(3, first.getTickets().size());

        // The upload runs asynchronously after the first delivery. Without this wait the second
        // start could find no complete upload and scrape again.
        LotteryAppStart.awaitUploadComplete();
        LotteryTicketService second = LotteryAppStart.startService();
        assertEquals(LotteryTicketService.TicketFetchType.FIREBASE_FETCH, second.getFetchType());
        assertEquals(TicketText.describe(first.getTickets()), TicketText.describe(second.getTickets()));
    }
}

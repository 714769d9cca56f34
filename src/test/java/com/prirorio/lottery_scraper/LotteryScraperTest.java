/*
 * Runs LotteryScraper against the served site and checks the tickets it hands over. The listener
 * stores the list and type in fields, and the assertions follow directly, so they rely on the
 * listener having been called before fetchTickets returns. One test checks the merged game data.
 * The other checks that a site that cannot be downloaded gives an empty list rather than no call.
 */
package com.prirorio.lottery_scraper;

import static org.junit.Assert.assertEquals;

import com.prirorio.lottery.LottoTicket;
import com.prirorio.lottery.TicketText;
import com.prirorio.network.services.LotteryAppStart;
import com.prirorio.network.services.LotteryTicketService.TicketFetchType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import lotterysite.LotterySite;

@RunWith(RobolectricTestRunner.class)
public class LotteryScraperTest {
    private ArrayList<LottoTicket> tickets;
    private TicketFetchType fetchType;

    /**
     * The lambda is the OnLotteryScraperFinishedListener, and its three parameters match
     * onLotteryTicketFetchFinished.
     */
    private void fetchTickets() {
        new LotteryScraper().fetchTickets((ticketList, updateTime, type) -> {
            tickets = ticketList;
            fetchType = type;
        });
    }

    @Test
    public void fetchTicketsDeliversEveryWellFormedGameWithItsOwnPageMerged() throws Exception {
        String site = LotteryAppStart.serveLotterySite();
        fetchTickets();

        // In the expected lines, 2 of 3 remaining gives 66.7 percent, 0 of 4 gives 0.0, and 1 of 1
        // gives 100.0. The dates print as null because scraping sets none.
        assertEquals(TicketFetchType.SCRAPE_FETCH, fetchType);
        // The cell without a game number is dropped; $1,000 and $500 come from the games' own pages.
        assertEquals(Arrays.asList(
                "Gold Rush #1701 $10 1 in 3.75 " + site + "/images/1701.png null/null/null:"
                        + " [$100000 1/2/3 66.7% 1 in 240000] [$10000 3/7/10 70.0% 1 in 24000] [$1000 0/0/100 0.0% 1 in 2400]",
                "Lucky Sevens #1702 $2 1 in 4.12 " + site + "/images/1702.png null/null/null:"
                        + " [$7777 4/0/4 0.0% 1 in 90000] [$777 10/30/40 75.0% 1 in 9000]",
                "Winter Cash #1703 $5 1 in 3.98 " + site + "/images/1703.png null/null/null:"
                        + " [$50000 0/1/1 100.0% 1 in 600000] [$500 0/0/250 0.0% 1 in 6000]"),
                TicketText.describe(tickets));
    }

    @Test
    public void aPageThatCannotBeDownloadedGivesTheListenerAnEmptyList() throws Exception {
        LotteryAppStart.serveLotterySite();
        // Cleared in finally, so later tests see the site up even if fetching throws.
        LotterySite.down = true;
        try {
            fetchTickets();
        } finally {
            LotterySite.down = false;
        }

        assertEquals(TicketFetchType.SCRAPE_FETCH, fetchType);
        // An empty list rather than null, so the listener is still called. The service then
        // delivers it without uploading.
        assertEquals(Collections.emptyList(), tickets);
    }
}

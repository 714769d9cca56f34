package com.prirorio.lottery;

import com.prirorio.network.services.OnLotteryScraperFinishedListener;

import org.jsoup.nodes.Document;

import java.util.ArrayList;
import java.util.Date;

/**
 * The base of each state's scraper.
 */
public abstract class LotteryScraperGeneric {

    /**
     * Downloads and parses the state's pages, then hands the tickets to the listener.
     */
    public abstract void fetchTickets(OnLotteryScraperFinishedListener listener);

    public abstract ArrayList<LottoTicket> parseDocument(Document fullDocument);

    public abstract String getStateFlag();

    /**
     * The time of the scrape, asked for once its tickets are parsed.
     */
    public Date getUpdateTime() {
        return new Date();
    }
}

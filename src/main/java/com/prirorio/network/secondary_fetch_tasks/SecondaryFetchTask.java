/*
 * Pairs one game's page address with its ticket so that work on a thread pool can merge the page
 * into that ticket. run downloads and parses the page and calls the listener on the running
 * thread.
 */
package com.prirorio.network.secondary_fetch_tasks;

import com.prirorio.lottery.LottoTicket;
import com.prirorio.network.retrofit.retrofit.RetrofitDocumentFetch;

import org.jsoup.Jsoup;

/**
 * Downloads one game's own page and hands it, parsed, back with its ticket.
 */
public class SecondaryFetchTask implements Runnable {
    private final RetrofitDocumentFetch downloader;
    private final OnSecondaryFetchTaskFinished listener;
    private final String url;
    private final LottoTicket lottoTicket;

    public SecondaryFetchTask(RetrofitDocumentFetch downloader, OnSecondaryFetchTaskFinished listener, String url, LottoTicket lottoTicket) {
        this.downloader = downloader;
        this.listener = listener;
        this.url = url;
        this.lottoTicket = lottoTicket;
    }

    @Override
    public void run() {
        // A failed download still calls the listener, with an empty document, so each task reports
        // exactly once.
        listener.onSecondaryFetchTaskFinished(Jsoup.parse(downloader.fetchPrimaryHtml(url)), lottoTicket);
    }
}

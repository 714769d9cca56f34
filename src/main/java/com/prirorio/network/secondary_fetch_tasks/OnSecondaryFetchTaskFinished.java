package com.prirorio.network.secondary_fetch_tasks;

import com.prirorio.lottery.LottoTicket;

import org.jsoup.nodes.Document;

public interface OnSecondaryFetchTaskFinished {

    /**
     * Called on the pool thread with the game's own page, parsed, and the ticket it belongs to.
     */
    void onSecondaryFetchTaskFinished(Document secondaryDocument, LottoTicket lottoTicket);
}

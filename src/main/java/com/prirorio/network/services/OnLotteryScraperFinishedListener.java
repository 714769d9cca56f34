package com.prirorio.network.services;

import com.prirorio.lottery.LottoTicket;

import java.util.ArrayList;
import java.util.Date;

public interface OnLotteryScraperFinishedListener {

    /**
     * Hands over the fetched tickets, the time their data was fetched and where they came from.
     */
    void onLotteryTicketFetchFinished(ArrayList<LottoTicket> ticketList, Date updateTime, LotteryTicketService.TicketFetchType fetchType);
}

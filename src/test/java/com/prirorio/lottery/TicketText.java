/*
 * Renders tickets as comparable text, one line per ticket with every field and its prizes in list
 * order. The lines are sorted, so the order in which tickets arrive does not matter, but prize
 * order within a ticket does.
 */
package com.prirorio.lottery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Tickets as text, a line each with every field the scraper or Firestore sets, sorted.
 */
public class TicketText {

    public static List<String> describe(List<LottoTicket> tickets) {
        List<String> lines = new ArrayList<>();
        for (LottoTicket ticket : tickets) {
            StringBuilder line = new StringBuilder(ticket.getName() + " #" + ticket.getNumber() + " $" + ticket.getPrice()
                    + " 1 in " + ticket.getOverallOdds() + " " + ticket.getImageUrl()
                    + " " + ticket.getReleaseDate() + "/" + ticket.getEndDate() + "/" + ticket.getLastDayToClaim() + ":");
            for (Prize prize : ticket.getTopPrizeList()) {
                // Locale.US fixes the decimal point. %.0f rounds amounts and odds, so 2001.0
                // prints as 2001, and %.1f turns 66.666… into 66.7.
                line.append(String.format(Locale.US, " [$%.0f %d/%d/%d %.1f%% 1 in %.0f%s]", prize.getPrizeAmount(),
                        prize.getNumClaimed(), prize.getNumRemaining(), prize.getOriginalTotal(),
                        prize.getPercentRemaining(), prize.getOdds(), prize.isEligibleForRedraw() ? " redraw" : ""));
            }
            lines.add(line.toString());
        }
        // Sorting lets a scrape and a Firestore load, which may list tickets in different orders,
        // compare equal.
        Collections.sort(lines);
        return lines;
    }
}

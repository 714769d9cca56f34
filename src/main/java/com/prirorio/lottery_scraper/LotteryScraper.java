/*
 * Scrapes a lottery's unclaimed-prizes page into a list of LottoTicket objects and then enriches
 * each ticket from its own game page. fetchTickets downloads the primary page and hands it to
 * parseDocument, which turns each "cell" in the third "segment" into a ticket with price, name,
 * number and top-prize rows. For every ticket it queues a SecondaryFetchTask on a thread pool;
 * that task fetches the game page and calls back onSecondaryFetchTaskFinished, which fills in
 * overall odds and the image URL and merges that page's prize table into the ticket's prize list.
 * parseDocument waits up to 20 seconds for the pool before returning, so the listener normally
 * receives enriched tickets. The downloader field is shared by all tasks, while each task writes
 * only to its own ticket.
 */
package com.prirorio.lottery_scraper;

import android.util.Log;

import com.prirorio.lottery.LotteryScraperGeneric;
import com.prirorio.lottery.LottoTicket;
import com.prirorio.lottery.Prize;
import com.prirorio.mnm_android_commons.CollectionsUtil;
import com.prirorio.mnm_android_commons.StringUtils;
import com.prirorio.network.commons.DocumentThreadPoolManager;
import com.prirorio.network.retrofit.retrofit.RetrofitDocumentFetch;
import com.prirorio.network.secondary_fetch_tasks.OnSecondaryFetchTaskFinished;
import com.prirorio.network.secondary_fetch_tasks.SecondaryFetchTask;
import com.prirorio.network.services.LotteryTicketService;
import com.prirorio.network.services.OnLotteryScraperFinishedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class LotteryScraper extends LotteryScraperGeneric implements OnSecondaryFetchTaskFinished {

    /**
     * State code returned by getStateFlag.
     */
    public static final String STATE_FLAG = "MN";

    // The system property lottery.url points the scraper at another copy of the site.
    public static final String FULL_URL = System.getProperty("lottery.url", "https://www.mnlottery.com/games/unclaimed_prizes");

    /**
     * Used by every SecondaryFetchTask that parseDocument starts; fetchTickets makes its own
     * fetcher for the primary page instead.
     */
    private RetrofitDocumentFetch downloader;

    public LotteryScraper(){
        Log.d("LotteryScraper", "Creating NEW instance of LotteryScraper MN");
        downloader = new RetrofitDocumentFetch();
    }

    /**
     * Runs on the calling thread from start to finish, including parseDocument's wait of up to 20
     * seconds for secondary fetches, so the listener is called once with the finished list.
     */
    @Override
    public void fetchTickets(OnLotteryScraperFinishedListener listener) {
        RetrofitDocumentFetch fetcher = new RetrofitDocumentFetch();
        String generalHtml = fetcher.fetchPrimaryHtml(FULL_URL);

        Document fullDocument = Jsoup.parse(generalHtml);
        ArrayList<LottoTicket> gamesList = parseDocument(fullDocument);

        listener.onLotteryTicketFetchFinished(gamesList, getUpdateTime(), LotteryTicketService.TicketFetchType.SCRAPE_FETCH);

    }

    /**
     * Returns an empty list when the document is null, has fewer than three "segment" elements, or
     * its third segment has no "cell" elements; the outer catch also returns whatever was gathered
     * before an unexpected failure.
     */
    @Override
    public ArrayList<LottoTicket> parseDocument(Document fullDocument) {
        ArrayList<LottoTicket> gamesList = new ArrayList<>();

        try {
            if (fullDocument != null) {

                // Game cards are read only from the third "segment" element, index 2.
                Elements tableElements = fullDocument.getElementsByClass("segment");

                // Ensure there are at least 3 tableElements, indicating there is a 3rd segment
                if (CollectionsUtil.checkIsValidCollection(tableElements) && tableElements.size() >= 3){


                    Elements dataElements = tableElements.get(2).getElementsByClass("cell");
                    if (CollectionsUtil.checkIsValidCollection(dataElements)){

                        Log.d("LotteryScraper", "parseDocument() - number of games: " + dataElements.size());

                        // A new pool is created for each parseDocument call and is shut down
                        // before the method returns.
                        ExecutorService exec = DocumentThreadPoolManager.createAndroidThreadpool();

                        for (Element gameInfoElement : dataElements) {

                            try {

                                // parseGameInfo throws for a cell without a link, a card section
                                // or a numeric price; the catch below drops only that cell and the
                                // loop goes on with the next.
                                LottoTicket currentGame = parseGameInfo(gameInfoElement);
                                if (currentGame != null) {
                                    gamesList.add(currentGame);

                                    // Start secondary fetch for overall stats of cards
                                    String currentUrl = currentGame.getSecondaryPageUrl();
                                    int index = currentUrl.lastIndexOf("/") + 1;
                                    currentUrl = currentUrl.substring(0, index) + currentUrl.substring(index);

                                    // The task mutates currentGame on a pool thread after it has
                                    // been added to gamesList, so the list's tickets are not
                                    // complete until the pool terminates.
                                    Runnable worker = new SecondaryFetchTask(downloader, this, currentUrl, currentGame);    // This kicks off indirect call to onSecondaryFetchTaskFinished()
                                    exec.execute(worker);
                                }

                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }

                        Log.d("LotteryScraper", "All threads started. Starting shut down phase.");
                        // shutdown refuses new tasks but lets queued and running fetches finish;
                        // the wait below relies on this.
                        exec.shutdown();
                        try {
                            // Blocks until every secondary fetch has finished, so the tickets in
                            // the returned list already carry odds, image and prize data. After
                            // 20 seconds or if interrupted, queued and running fetches are
                            // cancelled and the list is returned with whatever they had filled in.
                            if (!exec.awaitTermination(20000L, TimeUnit.MILLISECONDS)) {
                                Log.d("LotteryScraper", "MAX WAIT TIME for thread pool encountered... shutdownNow()");
                                exec.shutdownNow();
                            }
                        } catch (InterruptedException e){
                            Log.d("LotteryScraper", "MAX WAIT TIME for thread pool encountered... shutdownNow()");
                            exec.shutdownNow();
                            e.printStackTrace();
                        }
                    }

                }

            }
        }catch(Exception e){
            e.printStackTrace();
        }

        // If nothing could be parsed, an empty list is returned
        return gamesList;
    }

    /**
     * Builds a ticket from one card whose card-section text has the form "$5 - Lucky 7s (1234)":
     * the price is read from after the first character up to the first space ("5"), the name from
     * between "-" and "(" ("Lucky 7s"), and the number from between the parentheses (1234).
     */
    private LottoTicket parseGameInfo(Element gameInfo){
        LottoTicket game = new LottoTicket();

        // jsoup's first() returns null when there is no anchor, so the resulting exception reaches
        // the caller's per-cell catch.
        String secondaryPageUrl = gameInfo.getElementsByTag("a").first().attr("href");

        Elements gameInfoSection = gameInfo.getElementsByClass("card-section");
        String gameInfoString = gameInfoSection.first().text();

        // The game name follows the "-" and ends before the "(" holding the game number
        int index = gameInfoString.indexOf("-");
        String gameName = gameInfoString.substring(index + 1, gameInfoString.indexOf("(")).trim();

        // For "$2.50 - ..." this gives "2.50"; the cut below turns it into "2", so fractional
        // prices are truncated.
        String tempPriceString = gameInfoString.substring(1, gameInfoString.indexOf(" "));
        if (tempPriceString.contains(".")){
            tempPriceString = tempPriceString.substring(0, tempPriceString.indexOf("."));
        }

        String price = tempPriceString.replaceAll("[^0-9.]", "").replace("$","").replaceAll(",","");

        // Parse the game number from between the parentheses
        try {
            // A missing or non-numeric game number is only logged; the ticket is still built
            // without it.
            game.setNumber(Integer.parseInt(gameInfoString.substring(gameInfoString.indexOf("(") + 1, gameInfoString.indexOf(")"))));
        }catch(Exception e){
            e.printStackTrace();
            Log.e("LotteryScraper", e.getMessage());
        }

        // Parse all the Prize objects for the Top Prizes table

        // Create an ArrayList to store them for now
        ArrayList<Prize> topPrizes = new ArrayList<>();

        Elements gameInfoTable = gameInfo.getElementsByTag("tbody").first().getElementsByTag("tr");

        // Row 0 is skipped
        int lastRowIndex = gameInfoTable.size() - 1;
        // Walks the rows from last to first, so topPrizes holds the bottom row first; row 0 is
        // never read.
        for (int i = lastRowIndex ; i > 0 ; i--){

            Elements prizeLevelDataList = gameInfoTable.get(i).getElementsByTag("td");
            if (CollectionsUtil.checkIsValidCollection(prizeLevelDataList) && prizeLevelDataList.size() >= 3){

                double prizeValue = 0;

                try {
                    String prizeValueStr = prizeLevelDataList.get(0).text().toLowerCase();
                    if (prizeValueStr.contains(".")){
                        prizeValueStr = prizeValueStr.substring(0, prizeValueStr.indexOf("."));
                    }
                    prizeValueStr = prizeValueStr.replaceAll("[^0-9.]", "").replace("$","").replaceAll(",","");
                    // If this parse fails, prizeValue stays 0 and the row is skipped by the check
                    // below.
                    prizeValue = Double.parseDouble(prizeValueStr);
                }catch(Exception e){
                    e.printStackTrace();
                    Log.e("LotteryScraper", e.getMessage());
                }

                if (prizeValue > 0) {
                    try {

                        Prize currPrize = new Prize();

                        int numClaimed = Integer.parseInt(prizeLevelDataList.get(1).text());
                        int numRemaining = Integer.parseInt(prizeLevelDataList.get(2).text());
                        // Claimed 3 and remaining 2 give an original total of 5, and the
                        // percentage is computed from 2 of 5.
                        int originalTotal = numClaimed + numRemaining;

                        currPrize.setNumClaimed(numClaimed);
                        currPrize.setNumRemaining(numRemaining);
                        currPrize.setOriginalTotal(originalTotal);
                        currPrize.setPrizeAmount(prizeValue);
                        currPrize.setPercentRemaining(numRemaining, originalTotal);

                        topPrizes.add(currPrize);
                    }catch(Exception e){
                        e.printStackTrace();
                        Log.e("LotteryScraper", e.getMessage());
                    }
                }
            }

        }

        // With all top prize data parsed, set the info now on the ticket
        game.setTopPrizeList(topPrizes);
        // The price is parsed last; a non-numeric price throws out of this method, so the caller
        // drops the whole game.
        game.setPrice(Integer.parseInt(price));
        game.setName(gameName);
        game.setSecondaryPageUrl(secondaryPageUrl);

        return game;
    }

    /**
     * Sets the overall odds from the first paragraph of the first "bulletin-fine-print" element
     * that contains "1 in" and yields a parseable value.
     */
    private void parseAndSetOverallOdds(Document fullDocument, LottoTicket lottoTicket){
        Elements bulletinFinePrintElements = fullDocument.getElementsByClass("bulletin-fine-print");

        if (CollectionsUtil.checkIsValidCollection(bulletinFinePrintElements)){
            Elements paragraphElements = bulletinFinePrintElements.first().getElementsByTag("p");

            for (Element e : paragraphElements){
                String oddsParagraph = e.text().toLowerCase();
                if (oddsParagraph.contains("1 in")){
                    try{

                        oddsParagraph = oddsParagraph.substring(oddsParagraph.indexOf("1 in") + 4).trim();
                        int index = oddsParagraph.indexOf(".");
                        // A paragraph with no "." after "1 in", such as "1 in 4", sets nothing and
                        // the loop moves on.
                        if (index >= 0){
                            // Keeps the digits before the first "." and the digits right after it.
                            // For example, "1 in 3.75. Odds 2026." becomes "3.75". A comma in the
                            // whole part makes parsing fail, and the next paragraph is tried. The
                            // loop stops at the first value that parses.
                            String oddsStr = oddsParagraph.substring(0, index) + "." + oddsParagraph.substring(index + 1).replaceAll("[^0-9].*", "");
                            if (StringUtils.verifyString(oddsStr)){
                                double odds = Double.parseDouble(oddsStr);
                                lottoTicket.setOverallOdds(odds);
                                break;
                            }

                        }

                    }catch(Exception ex){
                        ex.printStackTrace();
                        Log.e("LotteryScraper", "Game Name: " + lottoTicket.getName() + " Error Message: " +ex.getMessage());
                    }
                }
            }

        }
    }

    /**
     * Takes the first image under the first "bulletin-column" whose src starts with "http"; only
     * when that column has no images at all is the first "banner-media" image used instead.
     */
    private void parseAndSetImageUrl(Document fullDocument, LottoTicket lottoTicket){

        try{

            Elements bulletinColumns = fullDocument.getElementsByClass("bulletin-column");
            // Without a "bulletin-column" element there are no images, and the banner is tried.
            Elements images = bulletinColumns.isEmpty() ? new Elements() : bulletinColumns.first().getElementsByTag("img");
            if (images.size() > 0){
                for (Element e : images){
                    String src = e.attr("src");
                    // A src shorter than four characters throws here; the outer catch ends the
                    // search without trying later images or the banner.
                    if (e.attr("src").substring(0, 4).equals("http")){
                        lottoTicket.setImageUrl(src);
                        break;
                    }
                }
            } else {
                // Here is where we check another tag and class for the image.
                bulletinColumns = fullDocument.getElementsByClass("banner-media");
                if (CollectionsUtil.checkIsValidCollection(bulletinColumns)){

                    Elements bannerImages = bulletinColumns.first().getElementsByTag("img");
                    if (CollectionsUtil.checkIsValidCollection(bannerImages)){
                        // jsoup's Elements.attr returns the value from the first element that has
                        // the attribute, so only one banner image is used.
                        String imageUrl = bannerImages.attr("src");
                        lottoTicket.setImageUrl(imageUrl);
                    }

                }
            }

        }catch(Exception e){
            e.printStackTrace();
        }



    }

    /**
     * Keeps every digit and drops everything else, so "$1,000" becomes 1000; text with no digits
     * fails to parse and -1 is returned.
     */
    private double getPrizeAmountFromString(String prizeAmountStr){
        double prizeAmount = -1;

        try {
            prizeAmountStr = prizeAmountStr.replaceAll("[^0-9]", "");
            prizeAmount = Double.parseDouble(prizeAmountStr);
        }catch(Exception e){
            e.printStackTrace();
            Log.e("LotteryScraper", e.getMessage());
        }

        return prizeAmount;
    }

    /**
     * Reads what follows the first "in" and removes commas, so "1 in 1,200" gives 1200 and "1 in
     * 4.5" gives 4.5; text without "1 in" or that does not parse returns -1.
     */
    private double getOddsFromString(String oddsStr){
        double oddsAmount = -1;

        if (oddsStr.contains("1 in")){

            oddsStr = oddsStr.substring(oddsStr.indexOf("in") + 2).trim();
            oddsStr = oddsStr.replaceAll(",","");
            Log.d("LotteryScraper", "oddsString: " + oddsStr);
            try {
                oddsAmount = Double.parseDouble(oddsStr);
            } catch(Exception e){
                e.printStackTrace();
                Log.e("LotteryScraper", e.getMessage());
            }
        }

        return oddsAmount;
    }


    /**
     * Digits only, so "1,234" gives 1234; no digits or an int overflow returns -1.
     */
    private int getOriginalPrizeNumFromString(String prizeRemainingStr){
        int remaining = -1;
        try {
            prizeRemainingStr = prizeRemainingStr.replaceAll("[^0-9]", "");
            remaining = Integer.parseInt(prizeRemainingStr);
        }catch(Exception e){
            e.printStackTrace();
            Log.e("LotteryScraper", e.getMessage());
        }

        return remaining;
    }

    /**
     * Merges the game page's first table into the ticket's top-prize list, using the prize amount
     * as the key; the list is replaced only when the page has a tbody.
     */
    private void parseAndSetRemainingPrizes(Document fullDocument, LottoTicket lottoTicket){
        Elements tableElements = fullDocument.getElementsByTag("tbody");

        if (CollectionsUtil.checkIsValidCollection(tableElements)){

            Elements tableRowElements = tableElements.first().getElementsByTag("tr");

            // Keys are boxed doubles compared with Double.equals, so a row joins a known prize
            // only when its parsed amount is exactly the same.
            HashMap<Double, Prize> prizeAmountMap = buildPrizeAmountMap(lottoTicket.getTopPrizeList());

            if (CollectionsUtil.checkIsValidCollection(tableRowElements)){

                for (Element rowElement : tableRowElements){

                    Elements tdElements = rowElement.getElementsByTag("td");

                    // Header rows built from th cells have no td elements and are skipped here.
                    if (CollectionsUtil.checkIsValidCollection(tdElements) && tdElements.size() >= 3){
                        String prizeAmountStr = tdElements.get(0).text().toLowerCase();
                        String oddsStr = tdElements.get(1).text().toLowerCase();
                        String prizeRemainingStr = tdElements.get(2).text().toLowerCase();

                        // Our strings should be set by now -- let's parse
                        double oddsAmount = getOddsFromString(oddsStr);
                        double prizeAmount = getPrizeAmountFromString(prizeAmountStr);
                        int prizesRemaining = getOriginalPrizeNumFromString(prizeRemainingStr);

                        // Get known Prize objects and add extra data as needed
                        if (prizeAmountMap.containsKey(prizeAmount)){
                            Prize knownPrize = prizeAmountMap.get(prizeAmount);

                            if (knownPrize != null){
                                // Only fields that still read -1 are filled, so values already
                                // parsed from the primary page, such as the claimed plus remaining
                                // total, are kept.
                                if (knownPrize.getOdds() == -1) {
                                    knownPrize.setOdds(oddsAmount);
                                }

                                if (knownPrize.getPrizeAmount() == -1) {
                                    knownPrize.setPrizeAmount(prizeAmount);
                                }

                                if (knownPrize.getOriginalTotal() == -1) {
                                    knownPrize.setOriginalTotal(prizesRemaining);
                                }

                            }

                            prizeAmountMap.put(prizeAmount, knownPrize);

                        } else {
                            Log.d("LotteryScraper", "prizeAmount is new! $" + prizeAmount);
                            // A prize seen only on the game page gets odds, amount, and the third
                            // column's count as its original total; claimed and remaining counts
                            // stay unset.
                            Prize newPrize = new Prize();
                            newPrize.setOdds(oddsAmount);
                            newPrize.setPrizeAmount(prizeAmount);
                            newPrize.setOriginalTotal(prizesRemaining);

                            // Rows whose amount failed to parse all share the key -1.0, so only
                            // the first of them adds a prize and later ones just fill its -1
                            // fields.
                            prizeAmountMap.put(prizeAmount, newPrize);

                        }
                    }
                }
            }
            // Then we rebuild the list from the updated Prize details and re-sort it
            ArrayList<Prize> top10PrizesList = new ArrayList<>(prizeAmountMap.values());
            // The map's values have no defined order, so the list is sorted by Prize's own
            // ordering before being stored.
            Collections.sort(top10PrizesList);

            lottoTicket.setTopPrizeList(top10PrizesList);
        }
    }

    /**
     * Indexes prizes by amount; when two prizes share an amount, the later one in the list
     * replaces the earlier one.
     */
    private HashMap<Double, Prize> buildPrizeAmountMap(ArrayList<Prize> topPrizesList){
        HashMap<Double, Prize> prizeAmountMap = new HashMap<>();
        if (CollectionsUtil.checkIsValidCollection(topPrizesList)){

            for (Prize e : topPrizesList){
                prizeAmountMap.put(e.getPrizeAmount(), e);
            }

        }

        return prizeAmountMap;
    }

    /**
     * The three steps read the same document and do not depend on one another; the prize merge
     * needs the top-prize list that parseGameInfo already stored on the ticket.
     */
    public void fetchRemainingGameInfo(Document fullDocument, LottoTicket lottoTicket){
        parseAndSetOverallOdds(fullDocument, lottoTicket);
        parseAndSetImageUrl(fullDocument, lottoTicket);
        parseAndSetRemainingPrizes(fullDocument, lottoTicket);
    }

    @Override
    public void onSecondaryFetchTaskFinished(Document secondaryDocument, LottoTicket lottoTicket) {
        Log.d("LotteryScraper", "onSecondaryFetchTaskFinished() for game: " + lottoTicket.getName());
        fetchRemainingGameInfo(secondaryDocument, lottoTicket);
    }

    @Override
    public String getStateFlag(){
        return STATE_FLAG;
    }

}

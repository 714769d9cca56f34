/*
 * Holds one scratch game's data with plain getters and setters and no other logic.
 */
package com.prirorio.lottery;

import java.util.ArrayList;

/**
 * One scratch game with its top prizes, as scraped or as loaded from Firestore.
 */
public class LottoTicket {
    private String name;
    private int number;
    private int price;
    private String secondaryPageUrl;
    /**
     * Starts as an empty list rather than null, so code that reads the prize count of a ticket
     * built without prizes gets 0.
     */
    private ArrayList<Prize> topPrizeList = new ArrayList<>();
    /**
     * A ratio read as "1 in" this value when the ticket is logged or described.
     */
    private double overallOdds;
    private String imageUrl;
    /**
     * The end, claim and release dates are kept as the strings they were read as. Scraped tickets
     * in the tests leave all three null.
     */
    private String endDate;
    private String lastDayToClaim;
    private String releaseDate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getSecondaryPageUrl() {
        return secondaryPageUrl;
    }

    public void setSecondaryPageUrl(String secondaryPageUrl) {
        this.secondaryPageUrl = secondaryPageUrl;
    }

    public ArrayList<Prize> getTopPrizeList() {
        return topPrizeList;
    }

    /**
     * Keeps the list it is given rather than a copy, so the sorted list built from Firestore is
     * the one the ticket holds.
     */
    public void setTopPrizeList(ArrayList<Prize> topPrizeList) {
        this.topPrizeList = topPrizeList;
    }

    public double getOverallOdds() {
        return overallOdds;
    }

    public void setOverallOdds(double overallOdds) {
        this.overallOdds = overallOdds;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getLastDayToClaim() {
        return lastDayToClaim;
    }

    public void setLastDayToClaim(String lastDayToClaim) {
        this.lastDayToClaim = lastDayToClaim;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }
}

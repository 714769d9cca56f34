package com.prirorio.lottery;

/**
 * One prize level of a scratch game. odds, prizeAmount and originalTotal start at -1, meaning not
 * known yet; the scraper fills only fields still at -1.
 */
public class Prize implements Comparable<Prize> {
    private int numClaimed;
    private int numRemaining;
    private int originalTotal = -1;
    private double prizeAmount = -1;
    private double odds = -1;
    private double percentRemaining;
    private boolean eligibleForRedraw;

    public int getNumClaimed() {
        return numClaimed;
    }

    public void setNumClaimed(int numClaimed) {
        this.numClaimed = numClaimed;
    }

    public int getNumRemaining() {
        return numRemaining;
    }

    public void setNumRemaining(int numRemaining) {
        this.numRemaining = numRemaining;
    }

    public int getOriginalTotal() {
        return originalTotal;
    }

    public void setOriginalTotal(int originalTotal) {
        this.originalTotal = originalTotal;
    }

    public double getPrizeAmount() {
        return prizeAmount;
    }

    public void setPrizeAmount(double prizeAmount) {
        this.prizeAmount = prizeAmount;
    }

    public double getOdds() {
        return odds;
    }

    public void setOdds(double odds) {
        this.odds = odds;
    }

    public double getPercentRemaining() {
        return percentRemaining;
    }

    public void setPercentRemaining(double percentRemaining) {
        this.percentRemaining = percentRemaining;
    }

    /**
     * The percent of the original prizes still unclaimed: 7 remaining of 10 gives 70. Without an
     * original total it is 0.
     */
    public void setPercentRemaining(int numRemaining, int originalTotal) {
        this.percentRemaining = originalTotal > 0 ? numRemaining * 100.0 / originalTotal : 0;
    }

    public boolean isEligibleForRedraw() {
        return eligibleForRedraw;
    }

    public void setEligibleForRedraw(boolean eligibleForRedraw) {
        this.eligibleForRedraw = eligibleForRedraw;
    }

    /**
     * Highest prize amount first.
     */
    @Override
    public int compareTo(Prize other) {
        return Double.compare(other.prizeAmount, prizeAmount);
    }
}

package com.prirorio.firebase;

/**
 * Field keys and path pieces shared by FirestoreWriteHandler (writer) and
 * FirestoreTicketListHandler (reader). Renaming a key changes the stored field name, so documents
 * already uploaded under the old name stop matching.
 */
public class FirebaseConstants {

    // meta data to know if this is complete and should be used
    public static final String DATA_UPLOAD_COMPLETE = "uploadComplete";
    //build type will say "debug" or "release".  The Client only reads "release" data
    public static final String DATA_BUILD_TYPE = "buildType";
    // The version of the database structure of which this uses. Data in the future might change structure and we need to look at the version to figure out how to parse the document.
    public static final int CURRENT_DATABASE_VERSION = 2;
    /**
     * The reader queries for equality with this value. Raising it hides every upload written under
     * an earlier version.
     */
    public static final String DATA_DATABASE_VERSION = "databaseVersion";
    //the date  of the fetch that originated this data.
    public static final String DATA_FETCH_TIME = "fetchTime";
    //indicates this fetch was initiated by the client (user)
    public static final String DATA_IS_CLIENT_FETCHED = "isClientFetched";
    //human-readable description of why the data was fetched in the FIRST place.  Example reason could be because the data is too old.
    public static final String DATA_REASON_FOR_FETCH = "reasonForFetch";
    //the max number of days passed since now which we allow the client to pull data from Firebase for
    // Else we should do the scraper fetch
    public static final int MAX_DATA_AGE_IN_DAYS = 1;
    //# recent versions of document to get starting from the top most recent fetchDate
    public static final int MAX_RECENT_DATA_SIZE = 3;

    //reasons for why 'reasonForFetch' Meta data field is set to
    public static final String REASON_FETCH_REGULAR = "Data too old. TODO: Add day difference metric the write here.";

    //key names for fields in Games collection
    public static final String GAME_PRICE = "gamePrice";
    public static final String GAME_NUMBER = "gameNumber";
    public static final String GAME_NAME = "gameName";
    public static final String GAME_OVERALL_ODDS = "overallOdds";
    public static final String GAME_NUM_TICKETS_PRINTED = "numTicketsPrinted";
    public static final String GAME_END_DATE = "gameEndDate";
    public static final String GAME_LAST_DATE_TO_CLAIM ="gameLastDayToClaim";
    public static final String GAME_RELEASE_DATE = "gameReleaseDate";
    public static final String GAME_IMAGE_URL = "imageUrl";

    //key names for document fields in Prizes collection
    public static final String PRIZE_ELIGIBLE_FOR_REDRAW = "eligibleForRedraw";
    public static final String PRIZE_NUM_CLAIMED = "numClaimed";
    public static final String PRIZE_NUM_REMAINING = "numRemaining";
    public static final String PRIZE_ODDS = "odds";
    public static final String PRIZE_PERCENT_REMAINING = "percentRemaining";
    public static final String PRIZE_PRIZE_AMOUNT = "prizeAmount";
    public static final String PRIZE_TOTAL_TOP_PRIZES = "totalTopPrizes";

    public static final String DIVIDER = "/";
    /**
     * The root collection that FirestoreWriteHandler writes to and FirestoreTicketListHandler reads.
     */
    public static final String FIREBASE_ROOT_PATH = "MN";
    public static final String COLLECTION_GAMES = "Games";
    public static final String COLLECTION_PRIZES = "prizeList";
    /**
     * With fetchId "abc" this gives "MN/abc/Games".
     */
    public static String getGamesCollectionPath(String fetchId){
        StringBuilder sb = new StringBuilder();
        sb.append(FIREBASE_ROOT_PATH).append(DIVIDER);
        sb.append(fetchId).append(DIVIDER).append(COLLECTION_GAMES);
        return sb.toString();
    }
    /**
     * With fetchId "abc" and game id "g1" this gives "MN/abc/Games/g1/prizeList". The segments
     * alternate collection and document, ending on a collection.
     */
    public static String getPrizesCollectionPath(String fetchId, String gamesDocumentId){
        StringBuilder sb = new StringBuilder();
        sb.append(FIREBASE_ROOT_PATH).append(DIVIDER);
        sb.append(fetchId).append(DIVIDER).append(COLLECTION_GAMES).append(DIVIDER).append(gamesDocumentId).append(DIVIDER).append(COLLECTION_PRIZES);
        return sb.toString();
    }

    /**
     * Firestore's maximum number of writes in one WriteBatch. The writer opens a new batch before
     * a batch reaches it.
     */
    public static final int BATCH_LIMIT = 500;
}

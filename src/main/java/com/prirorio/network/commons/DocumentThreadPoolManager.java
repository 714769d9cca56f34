package com.prirorio.network.commons;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DocumentThreadPoolManager {

    /**
     * A new fixed pool for one parse's page downloads; the caller shuts it down.
     */
    public static ExecutorService createAndroidThreadpool() {
        return Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2);
    }
}

/*
 * Downloads a page with a synchronous Retrofit call. Each call builds its Retrofit instance on the
 * shared OkHttpClient, and scalars conversion returns the body as a String. Every failure, whether
 * a bad URL, a network error or a non-success status, is logged and becomes an empty string, so
 * callers always get text to parse.
 */
package com.prirorio.network.retrofit.retrofit;

import android.util.Log;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Downloads a page's HTML through Retrofit.
 */
public class RetrofitDocumentFetch {
    private static final String TAG = "RetrofitDocumentFetch";

    interface PageService {
        @GET
        Call<String> get(@Url String url);
    }

    private final OkHttpClient client = new OkHttpClient();

    /**
     * The page's HTML, or an empty page when it can't be downloaded.
     */
    public String fetchPrimaryHtml(String url) {
        try {
            // Retrofit needs a base URL that ends in "/". Resolving "/" against the page address
            // keeps only its scheme, host and port. HttpUrl.get throws on a malformed address, and
            // the catch below handles it.
            Response<String> response = new Retrofit.Builder()
                    .baseUrl(HttpUrl.get(url).resolve("/"))
                    .client(client)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build()
                    .create(PageService.class)
                    .get(url)
                    .execute();
            if (response.isSuccessful() && response.body() != null) {
                return response.body();
            }
            Log.e(TAG, "Download of " + url + " failed: HTTP " + response.code());
        } catch (Exception e) {
            Log.e(TAG, "Download of " + url + " failed: " + e);
        }
        // Reached on any failure. Jsoup parses an empty string into an empty document, which is
        // how callers see a page that could not be downloaded.
        return "";
    }
}

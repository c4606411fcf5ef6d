/*
 * Starts asynchronous GET requests against the shelters API base URL: one for an ERV's resources,
 * one for points of interest filtered by package name. Each method creates a fresh
 * AsyncHttpClient, starts the request with the caller's handler and returns the client. If setup
 * throws, the exception is printed and null is returned.
 */
package com.garmerex.arc.shelters.api;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import net.callumtaylor.asynchttp.AsyncHttpClient;
import net.callumtaylor.asynchttp.obj.NameValuePair;
import net.callumtaylor.asynchttp.response.ResponseHandler;

public class SheltersApiManager {

    public static final String SHELTERS_HOST = "api.shelters.example";
    public static final String SHELTERS_VERSION = "v1.5";
    public static final String API_ERV_RESOURCES = "ervs/%s/resources/";
    public static final String API_SHELTERS = "poi/";
    /**
     * Joins scheme, host and version into the base URL that each relative path is resolved
     * against. Unlike the other constants, it is not final.
     */
    public static String SHELTERS_URL = "https://" + SHELTERS_HOST + "/" + SHELTERS_VERSION + "/";

    private static SheltersApiManager instance;

    /**
     * Lazily creates the shared instance on the first call and returns that same instance
     * afterwards.
     */
    public static SheltersApiManager getInstance() {
        if (instance == null) {
            instance = new SheltersApiManager();
        }

        return instance;
    }

    @Nullable
    public AsyncHttpClient getErvResources(long ervId, ResponseHandler responseHandler) {
        try {
            // The id fills the %s slot, so 42 gives ervs/42/resources/.
            String url = String.format(API_ERV_RESOURCES, ervId);
            AsyncHttpClient client = new AsyncHttpClient(SHELTERS_URL);
            client.get(url, responseHandler);

            return client;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Nullable
    public AsyncHttpClient getPointsOfInterest(String packageName, ResponseHandler responseHandler) {
        try {
            List<NameValuePair> parameters = new ArrayList<>();
            parameters.add(new NameValuePair("package", packageName));

            AsyncHttpClient client = new AsyncHttpClient(SHELTERS_URL);
            client.get(API_SHELTERS, parameters, responseHandler);

            return client;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}

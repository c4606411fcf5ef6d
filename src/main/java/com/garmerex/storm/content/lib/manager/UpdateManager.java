/*
 * checkForUpdatesToLocalContent reads the stored manifest timestamp, publishes a new request and
 * runs update on a new thread. update asks the server whether a newer bundle exists and downloads
 * and extracts it into a sibling "-update" folder. It then checks that the folder holds a
 * manifest, moves each file into the storage path and posts the listener call to the main thread.
 * Each step is pushed as a phase on the request's replayed progress, which completes when the
 * content is current or deployed and fails on any exception.
 */
package com.garmerex.storm.content.lib.manager;

import android.os.Handler;
import android.os.Looper;

import com.garmerex.storm.ContentSettings;
import com.garmerex.storm.content.lib.handler.GZIPTarCacheResponseHandler;
import com.garmerex.storm.content.model.Manifest;
import com.garmerex.storm.content.model.UpdateContentProgress;
import com.garmerex.storm.content.model.UpdateContentProgress.Phase;
import com.garmerex.storm.content.model.UpdateContentRequest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.callumtaylor.asynchttp.SyncHttpClient;
import net.callumtaylor.asynchttp.response.JsonResponseHandler;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.ReplaySubject;

/**
 * Checks the content server for a newer bundle, downloads and deploys it, then calls the update
 * listener. The server's shape:
 * <pre>
 * GET {contentBaseUrl}{contentVersion}/apps/{appId}/update?timestamp={local manifest timestamp}&environment={live|test}
 *   200 {"timestamp": N, "file": "http://.../bundle.tar.gz"}  a newer bundle exists
 *   204 (or a body without "file")                            the local content is current
 * GET {file}  the .tar.gz bundle, holding manifest.json (with its "timestamp") at its root,
 *             beside app.json, languages/, data/, pages/, content/
 * </pre>
 */
public class UpdateManager {
    private final ContentSettings settings;
    /**
     * Subscribers miss requests published before they subscribe, but a request's own progress
     * replays every phase.
     */
    private final PublishSubject<UpdateContentRequest> updates = PublishSubject.create();

    public UpdateManager(ContentSettings settings) {
        this.settings = settings;
    }

    /** Every request started from now on. */
    public Observable<UpdateContentRequest> updates() {
        return updates;
    }

    /** Starts a check in the background and returns at once. */
    public void checkForUpdatesToLocalContent() {
        Manifest manifest = MigrationManager.readManifest(new File(settings.getStoragePath(), "manifest.json"));
        // Without a readable stored manifest the timestamp is 0, so the server is asked as if no
        // content were held.
        final long timestamp = manifest == null ? 0 : manifest.getTimestamp();
        final UpdateContentRequest request = new UpdateContentRequest(timestamp);
        // WAITING is pushed before the request is published, so every subscriber sees at least
        // that phase, even before the thread starts.
        request.progressSubject().onNext(new UpdateContentProgress(Phase.WAITING));
        updates.onNext(request);
        new Thread(new Runnable() {
            @Override
            public void run() {
                update(request, timestamp);
            }
        }, "content-update").start();
    }

    private void update(UpdateContentRequest request, long timestamp) {
        final ReplaySubject<UpdateContentProgress> progress = request.progressSubject();
        try {
            progress.onNext(new UpdateContentProgress(Phase.CHECKING));
            String url = settings.getContentBaseUrl() + settings.getContentVersion()
                    + "/apps/" + settings.getAppId() + "/update?timestamp=" + timestamp
                    + "&environment=" + settings.getContentEnvironment().name().toLowerCase(Locale.US);
            JsonResponseHandler check = new JsonResponseHandler();
            new SyncHttpClient<JsonElement>(url).get(check);
            int code = check.getConnectionInfo().responseCode;
            if (code == HttpURLConnection.HTTP_NO_CONTENT) {
                progress.onComplete();
                return;
            }
            JsonElement answer = check.getContent();
            // Any code other than 204 or 200, or a body that is not a JSON object, fails the
            // request through the catch below.
            if (code != HttpURLConnection.HTTP_OK || answer == null || !answer.isJsonObject()) {
                throw new IOException("Update check failed with HTTP " + code);
            }
            JsonObject body = answer.getAsJsonObject();
            if (!body.has("file") || body.get("file").isJsonNull()) {
                progress.onComplete();
                return;
            }

            progress.onNext(new UpdateContentProgress(Phase.DOWNLOADING));
            File storage = new File(settings.getStoragePath());
            // For "/data/content" this is "/data/content-update". It is cleared first, so a
            // manifest left by an earlier attempt cannot pass the check below.
            File incoming = new File(storage.getParentFile(), storage.getName() + "-update");
            deleteRecursive(incoming);
            GZIPTarCacheResponseHandler download = new GZIPTarCacheResponseHandler(incoming.getAbsolutePath()) {
                @Override
                public void onByteChunkReceived(byte[] chunk, long chunkLength, long totalProcessed, long totalLength) {
                    super.onByteChunkReceived(chunk, chunkLength, totalProcessed, totalLength);
                    if (chunk != null) {
                        // Reports the bytes received against the total. A negative, unknown total
                        // is reported as 0.
                        progress.onNext(new UpdateContentProgress(Phase.DOWNLOADING, totalProcessed + chunkLength, Math.max(totalLength, 0)));
                    }
                }
            };
            // Resolving against the check URL turns a relative "bundle.tar.gz" into
            // ".../apps/{appId}/bundle.tar.gz", while an absolute URL stays as it is.
            String file = URI.create(url).resolve(body.get("file").getAsString()).toString();
            new SyncHttpClient<Object>(file).get(download);

            progress.onNext(new UpdateContentProgress(Phase.VERIFYING));
            // A non-2xx download, an archive that yielded no files, or one without a parseable
            // manifest.json at its root is rejected, and the extracted files are removed.
            if (download.getConnectionInfo().responseCode / 100 != 2 || download.getExtractedFiles().isEmpty()
                    || MigrationManager.readManifest(new File(incoming, "manifest.json")) == null) {
                deleteRecursive(incoming);
                throw new IOException("The downloaded bundle is not a valid bundle");
            }

            progress.onNext(new UpdateContentProgress(Phase.DEPLOYING));
            // The manifest goes last, so its timestamp only moves on once every file is in place.
            List<String> files = new ArrayList<>(download.getExtractedFiles());
            File manifestFile = new File(incoming, "manifest.json");
            files.remove(manifestFile.getAbsolutePath());
            files.add(manifestFile.getAbsolutePath());
            for (String path : files) {
                // Removing the folder path and its separator keeps each file's place:
                // "/d/c-update/pages/p.json" becomes "pages/p.json" under storage.
                File target = new File(storage, path.substring(incoming.getAbsolutePath().length() + 1));
                target.getParentFile().mkdirs();
                // The old file is removed so renameTo moves onto a free path. A failed move stops
                // deployment, and the files already moved stay in storage.
                target.delete();
                if (!new File(path).renameTo(target)) throw new IOException("Could not deploy " + target);
            }
            deleteRecursive(incoming);

            // The listener runs on the main thread, after all files are in place.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (settings.getUpdateListener() != null) settings.getUpdateListener().onUpdateDownloaded();
                }
            });
            progress.onComplete();
        } catch (Exception e) {
            progress.onError(e);
        }
    }

    private static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteRecursive(child);
        file.delete();
    }
}

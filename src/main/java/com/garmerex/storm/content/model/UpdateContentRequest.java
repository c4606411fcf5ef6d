package com.garmerex.storm.content.model;

import io.reactivex.Observable;
import io.reactivex.subjects.ReplaySubject;

/**
 * One content update check. Its progress replays to late subscribers and completes once the
 * content is current, or fails with the reason.
 */
public class UpdateContentRequest {
    private final long timestamp;
    /**
     * ReplaySubject keeps every event, so a subscriber after completion still sees the whole run.
     */
    private final ReplaySubject<UpdateContentProgress> progress = ReplaySubject.create();

    public UpdateContentRequest(long timestamp) {
        this.timestamp = timestamp;
    }

    public Observable<UpdateContentProgress> getProgress() {
        return progress;
    }

    /**
     * The manager emits into this; subscribers use getProgress.
     */
    public ReplaySubject<UpdateContentProgress> progressSubject() {
        return progress;
    }

    @Override
    public String toString() {
        return "Content update from bundle timestamp " + timestamp;
    }
}

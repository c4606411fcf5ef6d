package com.garmerex.storm.content.model;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class UpdateContentProgress {
    public enum Phase {
        /**
         * Emitted in this order. A check that finds nothing new stops after CHECKING.
         */
        WAITING, CHECKING, DOWNLOADING, VERIFYING, DEPLOYING
    }

    private Phase phase;
    /** Bytes received so far and in all (0 when unknown); DOWNLOADING only. */
    private long progress;
    private long progressMax;

    public UpdateContentProgress(Phase phase) {
        this(phase, 0, 0);
    }
}

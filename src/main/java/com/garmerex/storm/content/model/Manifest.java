package com.garmerex.storm.content.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * The bundle's manifest.json: its timestamp (seconds) and the language files it holds.
 */
@Data
public class Manifest {
    /**
     * Compared between stored, shipped and downloaded bundles; a missing field parses as 0.
     */
    private long timestamp;
    private List<FileDescriptor> languages = new ArrayList<>();

    @Data
    public static class FileDescriptor {
        /** A file name under languages/, e.g. "gbr_en.json". */
        private String src;
    }
}

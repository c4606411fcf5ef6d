package com.garmerex.storm.content.lib;

/**
 * Which content the server hands out: the published bundle or the one under test.
 */
public enum Environment {
    /**
     * UpdateManager sends the lower-case name, live or test, as the environment query parameter.
     */
    LIVE, TEST
}

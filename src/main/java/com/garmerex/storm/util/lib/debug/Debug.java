package com.garmerex.storm.util.lib.debug;

import android.util.Log;

public class Debug {
    public static void out(Object message) {
        Log.d("Debug", String.valueOf(message));
    }
}

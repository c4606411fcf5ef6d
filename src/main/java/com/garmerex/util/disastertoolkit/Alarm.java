package com.garmerex.util.disastertoolkit;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

/**
 * Sound alarm utility class
 */
public class Alarm {

    /* Audio stream type */
    private static final int AUDIO_STREAM = AudioManager.STREAM_ALARM;

    /**
     * Only written by maximiseVolume and read by restoreVolume; it holds the alarm stream level
     * from just before the last start().
     */
    private int mOriginalVolume;
    private final Context mContext;
    private MediaPlayer mPlayer;
    private String mAudioFile;
    /**
     * -1 marks "no raw resource"; the resource is used only when mAudioFile is null.
     */
    private int mAudioResource = -1;

    private boolean mIsAvailable = false;
    private boolean mIsPlaying = false;

    private Set<Listener> mListeners = new HashSet<>();

    public interface Listener {
        /**
         * Called when the alarm starts playing or the alarm stops playing
         */
        void onAlarmStateChanged(boolean isPlaying);
    }

    /**
     * Alarm constructor
     *
     * @param audioFile Raw resource id of the alarm audio source
     */
    public Alarm(Context context, int audioFile) {
        mContext = context;
        mAudioResource = audioFile;
    }

    public Alarm(Context context, String audioFile) {
        mContext = context;
        mAudioFile = audioFile;
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    public boolean isAvailable() {
        // Not a pure query: the first call builds and prepares the MediaPlayer as a side effect.
        return init();
    }

    /**
     * Prepares the player if not done yet
     * @return whether the alarm sound could be loaded
     */
    public boolean init() {
        // Once prepared, later calls reuse the same player until destroy() clears the flag.
        if (mIsAvailable)
            return true;
        try {
            mPlayer = new MediaPlayer();

            // Set data source. Can be from raw resources folder or from local file
            mPlayer.setAudioStreamType(AUDIO_STREAM);
            if (mAudioFile != null) {
                mPlayer.setDataSource(mContext, Uri.parse(mAudioFile));
            } else {
                // Create fd because if set data source with R will look for path
                AssetFileDescriptor fd = mContext.getResources().openRawResourceFd(mAudioResource);
                // The descriptor is a window into the packed APK, so the start offset and length
                // must be passed along with it.
                mPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(),
                        fd.getLength());
                // Safe to close here because the player has already read what it needs from the
                // descriptor.
                fd.close();
            }

            // Prepare player
            mPlayer.prepare();
            mPlayer.setVolume(1.0f, 1.0f);

            mIsAvailable = true;
        }
        catch (Exception e) {
            // Any failure, including a bad URI or a missing resource, leaves the alarm reported as
            // unavailable rather than throwing.
            e.printStackTrace();
            mIsAvailable = false;
            if (mPlayer != null) { mPlayer.release(); mPlayer = null; }
        }

        return mIsAvailable;
    }

    /**
     * Save current volume level and set alarm stream volume to maximum
     * Using this will affect global volume.
     */
    @Deprecated
    private void maximiseVolume() {
        try {
            // getting system volume into var for later un-muting
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            // Must be read before the max volume is set, or restoreVolume would put back the
            // maximum.
            mOriginalVolume = audioManager.getStreamVolume(AUDIO_STREAM);
            // setting
            audioManager.setStreamVolume(AUDIO_STREAM, audioManager.getStreamMaxVolume(AUDIO_STREAM), 0);
        } catch (Exception ignore) {}
    }

    /**
     * Restore alarm stream volume to what it was before {@link #maximiseVolume()} was called
     */
    @Deprecated
    private void restoreVolume() {
        try {
            // restore user volume from original
            ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AUDIO_STREAM, mOriginalVolume, 0);
        } catch (Exception ignore) {}
    }

    // Toggles playing alarm
    public void togglePlay() {
        if (mIsPlaying)
            stop();
        else
            start();
    }

    // Starts playing alert
    public void start() {
        if (mIsPlaying)
            return;
        // Returns quietly when the sound cannot be loaded, so callers can tell only by checking
        // isPlaying().
        if (!init())
            return;

        try {
            // Set alarm on (make as loud as possible)
            maximiseVolume();

            // Start alert from beginning
            mPlayer.seekTo(0);
            mPlayer.start();
            // Looping is set after start(), so the sound repeats until stop() pauses it.
            mPlayer.setLooping(true);

            // Set only after playback began; if an exception is thrown, the state stays "not
            // playing" and listeners hear nothing.
            mIsPlaying = true;
            alertListeners();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Stops playing alert
    public void stop() {
        // Also guards the recursion: destroy() calls stop(), which returns here once mIsPlaying is
        // false.
        if (!mIsPlaying || !mIsAvailable)
            return;

        try {
            // Reset sound
            restoreVolume();

            mPlayer.pause();

            mIsPlaying = false;
            alertListeners();

            // Every stop releases the player, so the next start() must prepare it again through
            // init().
            destroy();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Disposes resources
    public void destroy() {
        // Stopping first lets listeners hear the state change before the player is released.
        stop();

        try {
            mIsAvailable = false;
            if (mPlayer != null) {
                mPlayer.stop();
                mPlayer.release();
                mPlayer = null;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addListener(Listener listener) {
        // A listener added a second time is not notified again; a new listener is called at once
        // with the current state.
        if (mListeners.add(listener)) {
            listener.onAlarmStateChanged(mIsPlaying);
        }
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    private void alertListeners() {
        for (Listener listener : mListeners) {
            listener.onAlarmStateChanged(mIsPlaying);
        }
    }
}

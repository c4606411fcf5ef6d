package com.garmerex.util.disastertoolkit;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Controls the torch through CameraManager on API 23 and up, or through the old Camera API with a
 * preview on a dummy texture below that.
 */
public class FlashLight {
    private Context mContext;
    private boolean mIsOn = false;
    private boolean mIsAvailable = false;
    private boolean mIsStrobeOn = false;
    private Camera mCamera;
    private Camera.Parameters mParams;
    private SurfaceTexture mSurfaceTexture;
    private CameraManager mCameraMan;
    private String mCameraId;
    private Thread mStrobeThread;
    private Set<Listener> mListeners = new HashSet<>();

    public interface Listener {
        /**
         * Triggered when the flashlight is turned on or off at all, or when either the normal mode or strobe mode starts
         * @param isStrobeOn is strobe mode on
         * @param isOn is the flashlight on at all
         */
        void onFlashlightStateChanged(boolean isStrobeOn, boolean isOn);
    }

    public FlashLight(Context context) {
        mContext = context;
    }

    public boolean isOn() {
        return mIsOn;
    }

    public boolean isStrobeOn() {
        return mIsStrobeOn;
    }

    public boolean isAvailable() {
        return init();
    }

    /**
     * Initialises flash light - not required to be called manually as it will be called when trying to use the flash just to check if its available
     * @return if the flash exists on the device
     */
    public boolean init() {
        if (mIsAvailable)
            return true;
        try {
            // Initialise camera hardware
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mCameraMan = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
                mCameraId = getCameraWithFlash();
                // Available only when some camera reports a flash; no camera is opened on this
                // path.
                mIsAvailable = mCameraId != null;
            }
            else {
                mCamera = Camera.open();
                // The old API needs a running preview to drive the torch, and the preview needs a
                // surface, so an unused texture is created.
                mSurfaceTexture = new SurfaceTexture(0);
                mCamera.setPreviewTexture(mSurfaceTexture);
                mCamera.startPreview();
                // Can be false even after the camera was opened; the camera then stays open until
                // destroy().
                mIsAvailable = mCamera != null && mCamera.getParameters().getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH);
            }
        }
        catch (Exception e) {
            mIsAvailable = false;

            e.printStackTrace();
        }

        return mIsAvailable;
    }

    // Toggles flashlight
    public synchronized void toggleFlash() {
        if (!mIsOn)
            turnOn();
        else
            turnOff();
    }

    /**
     * Toggles strobe light
     */
    public synchronized void toggleStrobe() {
        if (!mIsStrobeOn)
            turnOnStrobe();
        else
            turnOffStrobe();
    }


    protected String getCameraWithFlash() throws CameraAccessException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] ids = mCameraMan.getCameraIdList();
            for (String id: ids) {
                CameraCharacteristics characteristics = mCameraMan.getCameraCharacteristics(id);
                Boolean flashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                // The characteristic may be null, so it is checked before unboxing. The first
                // camera with a flash wins.
                if (flashAvailable != null && flashAvailable)
                    return id;
            }
        }
        return null;
    }
    
    public synchronized void turnOn() {
        if (mIsOn)
            return;
        if (!init())
            return;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mCameraMan.setTorchMode(mCameraId, true);
            } else {
                mParams = mCamera.getParameters();
                // When torch mode is not supported, the parameters are written back unchanged and
                // mIsOn still becomes true.
                if (mParams.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    mParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                }

                mCamera.setParameters(mParams);
            }

            mIsOn = true;
            // While the strobe runs, each blink is silent, so listeners see only the strobe start
            // and stop.
            if (!mIsStrobeOn) {
                alertListeners();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void turnOnStrobe() {
        if (mIsStrobeOn)
            return;

        // Set before the thread starts, because the loop ends as soon as this goes false.
        mIsStrobeOn = true;
        alertListeners();

        mStrobeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each cycle is 500 ms on plus 500 ms off, one blink per second. An interrupt only
                // cuts a sleep short and the loop then checks the flag again.
                while (mIsStrobeOn) {
                    try {
                        // Turn light on for half a second
                        turnOn();
                        Thread.sleep(500);
                        // Turn light off for half a second
                        turnOff();
                        Thread.sleep(500);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Makes sure the light ends off after the loop leaves, even if it stopped part way
                // through a blink.
                FlashLight.this.turnOff();
            }
        });

        mStrobeThread.start();
    }

    public synchronized void turnOffStrobe() {
        if (!mIsStrobeOn)
            return;

        // Cleared before the interrupt so the thread's loop test sees false once it wakes.
        mIsStrobeOn = false;
        mStrobeThread.interrupt();
        alertListeners();

        // Releases the camera; a blink the strobe thread is waiting to make runs after this,
        // reopening it through init(), and the thread's last turnOff() releases it again.
        destroy();
    }

    public synchronized void turnOff() {
        if (!mIsOn)
            return;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mCameraMan.setTorchMode(mCameraId, false);
            } else {
                mParams = mCamera.getParameters();
                mParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

                mCamera.setParameters(mParams);
            }

            mIsOn = false;
            // A strobe blink turning off must not release the camera, which is why the release
            // depends on the strobe being off.
            if (!mIsStrobeOn) {
                alertListeners();
                destroy();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Disposes resources
    public synchronized void destroy() {
        // turnOffStrobe and turnOff each return early when already off, which stops destroy() from
        // recursing forever.
        turnOffStrobe();
        turnOff();

        try {
            mIsAvailable = false;
            if (mCamera != null) {
                mCamera.stopPreview();
                mSurfaceTexture.release();
                mCamera.release();
                mCamera = null;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addListener(Listener listener) {
        // The same rule as Alarm: a new listener gets the current state at once, and a duplicate
        // gets nothing.
        if (mListeners.add(listener)) {
            listener.onFlashlightStateChanged(mIsStrobeOn, mIsOn);
        }
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    private void alertListeners() {
        // The strobe thread's last turnOff reports on the main thread, where listeners touch views.
        if (Looper.myLooper() != Looper.getMainLooper()) { new Handler(Looper.getMainLooper()).post(this::alertListeners); return; }
        for (Listener listener : mListeners) {
            listener.onFlashlightStateChanged(mIsStrobeOn, mIsOn);
        }
    }
}

package com.garmerex.storm.content.developer.lib.content;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.garmerex.storm.content.model.UpdateContentProgress;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import timber.log.Timber;

/**
 * Observes the progress of a content update and notifies the user via a {@link ProgressDialog}.
 */
public class ContentUpdateProgressDialog implements Observer<UpdateContentProgress> {
    private final ProgressDialog loader;
    /**
     * Set once a download reports a known size. onComplete uses it to choose its toast.
     */
    private boolean didDownloadUpdate = false;

    /**
     * The dialog is only created here. It is configured and shown when the subscription starts.
     */
    public ContentUpdateProgressDialog(Activity activity) {
        loader = new ProgressDialog(activity);
    }

    /**
     * Called once the observable has been subscribed.
     *
     * @param d the {@link Disposable} instance whose {@link Disposable#dispose()} can
     *          be called anytime to cancel the connection
     */
    @Override
    public void onSubscribe(Disposable d) {
        // Tapping outside does not close the dialog. It stays indeterminate until a download size
        // is known.
        loader.setCanceledOnTouchOutside(false);
        loader.setMessage("Starting...");
        loader.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        loader.setIndeterminate(true);
        loader.show();
    }

    /**
     * Provides the Observer with a new item to observe.
     * <p>
     * The {@link io.reactivex.Observable} may call this method 0 or more times.
     * <p>
     * The {@code Observable} will not call this method again after it calls either {@link #onComplete} or
     * {@link #onError}.
     *
     * @param item the item emitted by the Observable
     */
    @Override
    public void onNext(UpdateContentProgress item) {
        // Any exception from updating the dialog is logged here instead of reaching the
        // observable.
        try {
            switch (item.getPhase()) {
                case WAITING:
                    loader.setIndeterminate(true);
                    loader.setMessage("Update is queued...");
                    break;
    
                case CHECKING:
                    loader.setIndeterminate(true);
                    loader.setMessage("Checking for updates...");
                    break;
    
                case DOWNLOADING:
                    loader.setMessage("Downloading update...");
                    if (item.getProgressMax() > 0) {
                        didDownloadUpdate = true;
                        loader.setIndeterminate(false);
                        // ProgressDialog takes int values, so bytes are scaled to KiB. For
                        // example, 5,242,880 bytes sets max 5120.
                        loader.setMax((int)(item.getProgressMax() / 1024));
                        loader.setProgress((int)(item.getProgress() / 1024));
                    }
                    else loader.setIndeterminate(true);
                    break;
    
                case VERIFYING:
                    loader.setIndeterminate(true);
                    loader.setMessage("Verifying update...");
                    break;
    
                case DEPLOYING:
                    loader.setIndeterminate(true);
                    loader.setMessage("Deploying update...");
                    break;
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Notifies the Observer that the {@link io.reactivex.Observable} has experienced an error condition.
     * <p>
     * If the {@link io.reactivex.Observable} calls this method, it will not thereafter call {@link #onNext} or
     * {@link #onComplete}.
     *
     * @param e the exception encountered by the Observable
     */
    @Override
    public void onError(Throwable e) {
        try {
            // The context is taken before dismissing, so the toast can still use it.
            Context c = loader.getContext();
            loader.dismiss();
            Toast.makeText(c, "There was a problem checking for updates: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    /**
     * Notifies the Observer that the {@link io.reactivex.Observable} has finished sending push-based notifications.
     * <p>
     * The {@link io.reactivex.Observable} will not call this method if it calls {@link #onError}.
     */
    @Override
    public void onComplete() {
        try {
            Context c = loader.getContext();
            loader.dismiss();
            // "Already up-to-date" also appears when a download ran but never reported a positive
            // size.
            if (didDownloadUpdate) Toast.makeText(c, "All updates downloaded", Toast.LENGTH_SHORT).show();
            else Toast.makeText(c, "Content already up-to-date", Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }
}

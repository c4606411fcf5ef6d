package com.garmerex.storm.content.developer.lib.content;

import com.garmerex.storm.ContentSettings;
import com.garmerex.storm.content.developer.lib.helper.DeveloperHelper;
import com.garmerex.storm.content.model.UpdateContentProgress;
import com.garmerex.storm.content.model.UpdateContentRequest;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Writes each phase of one content update to the developer diagnostics log.
 */
public class ContentUpdateDiagnosticsLogger implements Observer<UpdateContentProgress> {
    /**
     * Attaches a new logger to the progress of every request the update manager emits. Errors on
     * the request stream are logged, and the returned subscription is not kept.
     */
    public static void install(ContentSettings contentSettings) {
        DeveloperHelper.diagnostics().i("Installing update logger");

        contentSettings
            .getUpdateManager()
            .updates()
            .subscribe(request-> {
                // One logger per request, so the download flag is tracked per request.
                ContentUpdateDiagnosticsLogger updateProgressListener = new ContentUpdateDiagnosticsLogger(request);
                request
                    .getProgress()
                    .subscribe(updateProgressListener);
            }, e -> DeveloperHelper.diagnostics().e(e));
    }

    private UpdateContentRequest updateJob;
    /**
     * Limits the download-size line to the first DOWNLOADING item with a known size (progressMax >
     * 0), since that phase may arrive many times.
     */
    private boolean didDownloadUpdate = false;

    public ContentUpdateDiagnosticsLogger(UpdateContentRequest updateJob) {
        this.updateJob = updateJob;
    }

    /**
     * Called once the observable has been subscribed.
     *
     * @param d the {@link Disposable} instance whose {@link Disposable#dispose()} can
     *          be called anytime to cancel the connection
     */
    @Override
    public void onSubscribe(Disposable d) {
        // Each message starts with the request's toString, then a blank line.
        DeveloperHelper
            .diagnostics()
            .i(String.format(
                "%s\n\nSubscribed",
                updateJob.toString()
            ));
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
        // Phases not listed here are ignored, since there is no default case.
        switch(item.getPhase()) {
            case WAITING:
                DeveloperHelper
                    .diagnostics()
                    .i(String.format(
                        "%s\n\nQueued",
                        updateJob.toString()
                    ));
                break;

            case CHECKING:
                DeveloperHelper
                    .diagnostics()
                    .i(String.format(
                        "%s\n\nChecking for update",
                        updateJob.toString()
                    ));
                break;

            case DOWNLOADING:
                if (!didDownloadUpdate && item.getProgressMax() > 0) {
                    DeveloperHelper
                        .diagnostics()
                        .i(String.format(
                            "%s\n\nDownloading bundle with size %d",
                            updateJob.toString(),
                            item.getProgressMax()
                        ));
                    didDownloadUpdate = true;
                }
                break;

            case VERIFYING:
                DeveloperHelper
                    .diagnostics()
                    .i(String.format(
                        "%s\n\nVerifying",
                        updateJob.toString()
                    ));
                break;

            case DEPLOYING:
                DeveloperHelper
                    .diagnostics()
                    .i(String.format(
                        "%s\n\nDeploying",
                        updateJob.toString()
                    ));
                break;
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
        // The failure is logged at info level together with its throwable.
        DeveloperHelper
            .diagnostics()
            .i(e, String.format(
                "%s\n\nUpdate failed",
                updateJob.toString()
            ));
    }

    /**
     * Notifies the Observer that the {@link io.reactivex.Observable} has finished sending push-based notifications.
     * <p>
     * The {@link io.reactivex.Observable} will not call this method if it calls {@link #onError}.
     */
    @Override
    public void onComplete() {
        DeveloperHelper
            .diagnostics()
            .i(String.format(
                "%s\n\nCompleted successfully",
                updateJob.toString()
            ));
    }
}

package com.garmerex.arc.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.garmerex.storm.util.lib.debug.Debug;

/**
 * An indeterminate progress dialog that tracks whether it is locked while shown
 */
public class UnRotatableProgressDialog extends ProgressDialog {

	/**
	 * Set only while shown through an activity; dismiss() logs if it is still set.
	 */
	private boolean   isLocked    	= false;

	/**
	 * Constructor
	 *
	 * @param context The hosting activity
	 */
	public UnRotatableProgressDialog(Context context) {
		super(context);
		// Indeterminate and not cancelable by an outside touch, so it stays until dismissed in
		// code.
		setIndeterminate(true);
		setCanceledOnTouchOutside(false);
	}

	/**
	 * Show the dialog, locking it when hosted by an activity
	 *
	 * @param context The hosting activity
	 */
	public void show(Context context) {
		if(context instanceof Activity) {
			// Only an activity context marks the dialog as locked.
			show((Activity) context);
		} else {
			show();
		}
	}

	/**
	 * Show the dialog and mark it as locked
	 *
	 * @param activity The hosting activity
	 */
	public void show(Activity activity) {
		show();
		isLocked = true;
	}

	/**
	 * Clear the lock and dismiss the dialog
	 *
	 * @param context The hosting activity
	 */
	public void dismiss(Context context) {
		if(context instanceof Activity) {
			// Activity contexts go through the guarded path that catches dismissal failures.
			dismiss((Activity) context);
		} else {
			isLocked = false;
			dismiss();
		}
	}

	/**
	 * Clear the lock and dismiss the dialog
	 *
	 * @param hostActivity The hosting activity
	 */
	public void dismiss(Activity hostActivity) {

		try {
			// The lock is cleared before dismiss() so the warning there is not logged on a normal
			// dismissal.
			isLocked = false;
			dismiss();
		} catch (Exception e) {
			Debug.out(hostActivity);
			Debug.out("hostActivity has probably been disposed of if you're reading this");
		}
	}

	/**
	 * Dismiss the dialog, logging if it is still locked
	 */
	@Override
	public void dismiss() {

		if(isLocked) {
			Debug.out("Dismiss called whilst orientation is still locked!!");
		}

		super.dismiss();
	}
}

/*
 * Handles a paged alert-list request. onSuccess parses the JSON body into a list of alerts and
 * reads the Content-Range header to decide whether more items remain. onFinish passes the list, or
 * the error when nothing was parsed, to the attached Response, and defers delivery until a
 * Response attaches.
 */
package com.garmerex.sharedclasses.handler;

import android.text.TextUtils;

import com.garmerex.alerts.controller.builder.AlertBuilder;
import com.garmerex.alerts.model.alert.base.Alert;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class AlertsResponseHandler extends ResponseHandler {
	private List<Alert> alerts;
	private boolean moreAvailable = false;

	@Override
	public void onSuccess() {
		alerts = AlertBuilder.getGsonBuilder().fromJson(getContent(), new TypeToken<ArrayList<Alert>>() {}.getType());

		String contentRange = getConnectionInfo().responseHeaders.get("Content-Range");

		if (!TextUtils.isEmpty(contentRange)) {
			String[] rangeTotal = contentRange.split("/");
			String[] fromTo = rangeTotal[0].split("-");

			int to = Integer.parseInt(fromTo[1]);
			int total = Integer.parseInt(rangeTotal[1]);

			// For a header of 0-19/50, to is 19 and total is 50; 19 < 49, so more items are
			// available.
			if (to < total-1) {
				moreAvailable = true;
			}
		}
	}

	@Override
	public void onFinish() {
		boolean failed = getConnectionInfo().responseCode / 100 != 2;

		// With no Response attached yet, onFinish runs again once one attaches, so the result is
		// still delivered.
		if (getResponse() == null) {
			setOnFragmentAttachedListener(new OnFragmentAttachedListener() {
				@Override
				public void onFragmentAttached(Response response) {
					AlertsResponseHandler.this.onFinish();
				}
			});
		} else {
			super.onFinish();

			if (!failed && alerts != null) {
				getResponse().handleResponse(alerts, moreAvailable);
			} else if (alerts == null) {
				getResponse().handleError(error);
			}
		}
	}
}

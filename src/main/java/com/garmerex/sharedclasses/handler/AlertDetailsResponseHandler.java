/*
 * Handles a request for one alert: onSuccess parses the JSON body into an Alert, and onFinish
 * passes either that alert or the handler's error to the attached Response, if any.
 */
package com.garmerex.sharedclasses.handler;

import com.garmerex.alerts.controller.builder.AlertBuilder;
import com.garmerex.alerts.model.alert.base.Alert;

public class AlertDetailsResponseHandler extends ResponseHandler {
    private Alert alert;

    @Override
    public void onSuccess() {
        alert = AlertBuilder.getGsonBuilder().fromJson(getContent(), Alert.class);
    }

    @Override
    public void onFinish() {
        // Any status outside 200–299 counts as failed; for example 404 / 100 = 4.
        boolean failed = getConnectionInfo().responseCode / 100 != 2;

        super.onFinish();

        if (getResponse() != null) {
            if (failed) {
                getResponse().handleError(getError());
            } else {
                getResponse().handleResponse(alert, false);
            }
        }
    }
}

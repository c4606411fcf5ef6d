/*
 * Answers wearable messages on the "/user_account" path by wrapping the current user from the
 * app's user manager in a SmartWatchUser and sending it back through a data link on that same
 * path. Messages on any other path go to the base listener.
 */
package com.garmerex.arc.lib.receiver;

import android.util.Log;

import com.garmerex.alerts.model.User;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.sharedclasses.SmartWatchDataLink;
import com.garmerex.sharedclasses.model.SmartWatchUser;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

public class MessageService extends WearableListenerService
{
    @Override
    public void onMessageReceived(MessageEvent messageEvent)
    {
        Log.d(this.getClass().getName(), "onMessageReceived by the wearable");
        // The path must match exactly; any other path, including variants of this one, goes to the
        // base class.
        if (messageEvent.getPath().equals("/user_account")) {
            // get user from user manager
            User user = AppConfiguration.getInstance().getUserManager().getUser();
            SmartWatchUser watchUser = new SmartWatchUser(user);

            SmartWatchDataLink watchLink = new SmartWatchDataLink("/user_account", watchUser, getBaseContext());
            watchLink.start();
        } else {
            super.onMessageReceived(messageEvent);
        }
    }
}

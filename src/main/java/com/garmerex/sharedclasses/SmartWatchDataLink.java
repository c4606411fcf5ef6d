/*
 * Sends one payload from a background thread to every wearable node connected at the time, using
 * the Wearable message API. The constructor used decides the payload (a string, an alert or a
 * user), and the path it travels under is passed alongside. run() first fetches the connected
 * nodes, then sends to each in turn, blocking on every send before moving on. Tasks.await blocks,
 * so start() the thread rather than calling run() on the main thread.
 */
package com.garmerex.sharedclasses;

import android.content.Context;

import com.garmerex.sharedclasses.model.SmartWatchAlert;
import com.garmerex.sharedclasses.model.SmartWatchUser;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class SmartWatchDataLink extends Thread {

    /**
     * Message paths passed to sendMessage so a receiver can tell payload kinds apart.
     */
    public final static String ALERT = "/alert";
    public final static String NOTIFICATION = "/notification";
    public final static String ACCOUNT = "/user_account";
    public final static String DELETE_ACCOUNT = "/delete_account";
    public final static String NONE = "/none";
    String path;
    String message;
    SmartWatchUser smartWatchUser;
    SmartWatchAlert smartWatchAlert;
    Context context;

    /**
     * Source-only marker on the path parameters; it is dropped at compile time and does not itself
     * check the value.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SmartWatchDataLinkType { }

    public SmartWatchDataLink(@SmartWatchDataLinkType String path, String message, Context context) {
        this.path = path;
        this.message = message;
        this.context = context;
    }

    public SmartWatchDataLink(@SmartWatchDataLinkType String path, SmartWatchAlert smartWatchAlert, Context context) {
        this.path = path;
        this.smartWatchAlert = smartWatchAlert;
        this.context = context;
    }

    public SmartWatchDataLink(@SmartWatchDataLinkType String path,  SmartWatchUser smartWatchUser, Context context) {
        this.path = path;
        this.smartWatchUser = smartWatchUser;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            Task<List<Node>> nodesTask = Wearable.getNodeClient(context).getConnectedNodes();
            List<Node> nodes = Tasks.await(nodesTask);

            // With no connected nodes the list is empty and nothing is sent.
            for (Node node : nodes) {
                Task<Integer> sendMessageTask = null;

                // The payloads are checked in this order, and each constructor sets only one of
                // them; getBytes() encodes the string with the platform default charset.
                if (message != null) {
                    sendMessageTask = Wearable.getMessageClient(context).sendMessage(node.getId(), path, message.getBytes());

                } else if (smartWatchAlert != null) {
                    sendMessageTask = Wearable.getMessageClient(context).sendMessage(node.getId(), path, smartWatchAlert.getBytesArray());

                } else if (smartWatchUser != null) {
                    sendMessageTask  = Wearable.getMessageClient(context).sendMessage(node.getId(), path, smartWatchUser.getBytesArray());

                }

                // A failed send is only logged here, so the loop still tries the remaining nodes.
                try {
                    Tasks.await(sendMessageTask);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Failing to list nodes ends the run with nothing sent.
            e.printStackTrace();
        }
    }
}

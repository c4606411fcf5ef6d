// Stand-in for Wear OS's Wearable API (play-services-wearable): one connected watch, WATCH, that keeps the messages sent to it.
package com.google.android.gms.wearable;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Wearable {
	public static final Watch WATCH = new Watch();

	private Wearable() {
	}

	public static NodeClient getNodeClient(Context context) {
		return new NodeClient();
	}

	public static MessageClient getMessageClient(Context context) {
		return new MessageClient();
	}

	public static final class NodeClient {
		public Task<List<Node>> getConnectedNodes() {
			// Always answers with the one fixed WATCH node, whereas the real NodeClient reports
			// the devices actually connected.
			return Tasks.forResult(Collections.<Node>singletonList(WATCH));
		}
	}

	public static final class MessageClient {
		public Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
			if (!WATCH.getId().equals(nodeId)) return Tasks.forException(new IllegalArgumentException("no node " + nodeId));
			// The request id here is the count of messages the watch now holds, where the real API
			// gives an id the system assigns.
			return Tasks.forResult(WATCH.receive(path, data));
		}
	}

	/** The one connected watch; a run reads what it was sent from getReceived(). */
	public static final class Watch implements Node {
		private final List<Message> received = new ArrayList<>();

		@Override public String getId() {
			return "watch";
		}

		@Override public String getDisplayName() {
			return "Watch";
		}

		@Override public boolean isNearby() {
			return true;
		}

		synchronized int receive(String path, byte[] data) {
			received.add(new Message(received.size() + 1, path, data, "phone"));
			return received.size();
		}

		public synchronized List<Message> getReceived() {
			return new ArrayList<>(received);
		}

		public synchronized void clear() {
			received.clear();
		}
	}

	/** A message between phone and watch; also what a run hands to a WearableListenerService. */
	public static final class Message implements MessageEvent {
		private final int requestId;
		private final String path;
		private final byte[] data;
		private final String sourceNodeId;

		public Message(int requestId, String path, byte[] data, String sourceNodeId) {
			this.requestId = requestId;
			this.path = path;
			this.data = data;
			this.sourceNodeId = sourceNodeId;
		}

		@Override public int getRequestId() {
			return requestId;
		}

		@Override public String getPath() {
			return path;
		}

		@Override public byte[] getData() {
			return data;
		}

		@Override public String getSourceNodeId() {
			return sourceNodeId;
		}
	}
}

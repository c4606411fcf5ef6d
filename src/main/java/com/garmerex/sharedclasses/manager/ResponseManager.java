/*
 * Process-wide registry mapping string keys to response handlers, so that a Response can reattach
 * to a request that is still in flight. Handlers are held through weak references, so an entry can
 * outlive its handler, and lookups then yield null. addResponse detaches any handler already under
 * the key before replacing it, and removeResponse detaches before dropping the entry.
 */
package com.garmerex.sharedclasses.manager;

import com.garmerex.sharedclasses.handler.Response;
import com.garmerex.sharedclasses.handler.ResponseHandler;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ResponseManager {

	private static ResponseManager instance;
	public final HashMap<String, WeakReference<ResponseHandler>> responses = new HashMap<>();

	public static ResponseManager getInstance() {
		if (instance == null) {
			synchronized (ResponseManager.class) {
				if (instance == null) {
					instance = new ResponseManager();
				}
			}
		}

		return instance;
	}

	private ResponseManager() {
	}

	public ResponseHandler getResponse(String key) {
		return responses.get(key) == null ? null : responses.get(key).get();
	}

	public void addResponse(String key, ResponseHandler responseHandler, Response response) {
 		detach(key);
		responses.put(key, new WeakReference<>(responseHandler));

		responseHandler.setResponseKey(key);

		if (response != null) {
			responseHandler.attach(response);
		}
	}

	public boolean attach(String key, Response response) {
		// Returns false when the key is absent or its handler has already been collected.
		if (responses.containsKey(key) && responses.get(key) != null && responses.get(key).get() != null) {
			responses.get(key).get().attach(response);
			return true;
		}

		return false;
	}

	public boolean detach(String key) {
		if (responses.containsKey(key) && responses.get(key) != null && responses.get(key).get() != null) {
			responses.get(key).get().detach();
			return true;
		}

		return false;
	}

	public void removeResponse(String key) {
		detach(key);
		responses.remove(key);
	}
}

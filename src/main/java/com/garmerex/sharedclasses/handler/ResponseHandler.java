package com.garmerex.sharedclasses.handler;

import com.garmerex.sharedclasses.error.InvalidResponseError;
import com.garmerex.sharedclasses.error.NullContentError;
import com.garmerex.sharedclasses.error.ResponseError;
import com.garmerex.sharedclasses.error.ServerResponseError;

import net.callumtaylor.asynchttp.response.JsonResponseHandler;

/**
 * A JSON response handler that a screen (a {@link Response}) can attach to and detach from while
 * the request runs. Subclasses deliver their result to {@link #getResponse()} in onFinish, after
 * calling super.onFinish(), which sets {@link #error} for a failed request.
 */
public class ResponseHandler extends JsonResponseHandler {
	protected ResponseError error;
	private String responseKey;
	private Response response;
	private OnFragmentAttachedListener onFragmentAttachedListener;

	@Override
	public void onFinish() {
		// 0 means no HTTP status was received.
		int code = getConnectionInfo().responseCode;
		if (code == 0) {
			// No reply at all, e.g. no network.
			error = new NullContentError();
		} else if (code / 100 != 2) {
			error = new ServerResponseError();
		} else if (getContent() == null) {
			error = new InvalidResponseError();
		}

		// error is assigned only above, and nothing in this class clears it.
		if (error != null) {
			error.setConnectionInfo(getConnectionInfo());
		}
	}

	/**
	 * Attaches the screen; a delivery that waited for one (see setOnFragmentAttachedListener) runs now.
	 */
	public void attach(Response response) {
		this.response = response;

		// The listener is taken and cleared before the call, so it runs once. A listener set
		// during that call is kept for the next attach.
		OnFragmentAttachedListener listener = onFragmentAttachedListener;
		if (response != null && listener != null) {
			onFragmentAttachedListener = null;
			listener.onFragmentAttached(response);
		}
	}

	public void detach() {
		// While detached, getResponse returns null, and a delivery must wait for the next attach
		// through the listener.
		response = null;
	}

	public Response getResponse() {
		return response;
	}

	public ResponseError getError() {
		return error;
	}

	public void setResponseKey(String responseKey) {
		this.responseKey = responseKey;
	}

	public void setOnFragmentAttachedListener(OnFragmentAttachedListener listener) {
		this.onFragmentAttachedListener = listener;
	}

	public interface OnFragmentAttachedListener {
		void onFragmentAttached(Response response);
	}
}

package com.garmerex.sharedclasses.handler;

import com.garmerex.sharedclasses.error.ResponseError;

/**
 * Interface that classes should implement if they wish to be attached and to receive messages from
 * instances of ResponseHandler
 */
public interface Response<T> {
	
	/**
	 * Called when the response returns a response that is not an error.
	 * 
	 * @param data
	 * @param moreAvailable
	 */
	public void handleResponse(T data, boolean moreAvailable);

	/**
	 * Called when an error occurs.
	 * 
	 * @param error
	 */
	public void handleError(ResponseError error);
}

/*
 * Error whose user-facing text reports a problem on the server.
 */
package com.garmerex.sharedclasses.error;

public class ServerResponseError extends ResponseError {

	@Override
	public String getDisplayMessage() {
		return "There was a problem on the server";
	}
}

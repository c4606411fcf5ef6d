/*
 * Base type for request errors shown to users: each subclass supplies the display text, and
 * callers attach the connection details and a client error object.
 */
package com.garmerex.sharedclasses.error;

import lombok.Data;
import net.callumtaylor.asynchttp.obj.ConnectionInfo;

public abstract class ResponseError {

	protected ConnectionInfo connectionInfo;
	protected ClientError clientError;

	public ConnectionInfo getConnectionInfo() {
		return connectionInfo;
	}

	public void setConnectionInfo(ConnectionInfo connectionInfo) {
		this.connectionInfo = connectionInfo;
	}

	public ClientError getClientError() {
		return clientError;
	}

	public void setClientError(ClientError clientError) {
		this.clientError = clientError;
	}

	public abstract String getDisplayMessage();

	@Data
	public class ClientError {
		protected int code;
		protected String message;
		protected String data;
	}
}

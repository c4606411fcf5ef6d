// Replacement for Universal Image Loader's FailReason (com.nostra13.universalimageloader, app's fork): why an image did not load.
package com.nostra13.universalimageloader.core.assist;

public class FailReason {
	public enum FailType {
		/**
		 * Lacks NETWORK_DENIED and OUT_OF_MEMORY, which Universal Image Loader also has.
		 */
		IO_ERROR, DECODING_ERROR, UNKNOWN
	}

	private final FailType type;
	private final Throwable cause;

	public FailReason(FailType type, Throwable cause) {
		this.type = type;
		this.cause = cause;
	}

	public FailType getType() {
		return type;
	}

	public Throwable getCause() {
		return cause;
	}
}

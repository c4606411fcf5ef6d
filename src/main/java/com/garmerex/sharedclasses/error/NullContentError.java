/*
 * Error whose user-facing text reports a general problem with the request.
 */
package com.garmerex.sharedclasses.error;

public class NullContentError extends ResponseError {
    @Override
    public String getDisplayMessage() {
        return "There was a problem with the request";
    }
}

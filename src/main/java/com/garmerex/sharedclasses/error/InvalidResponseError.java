/*
 * Error whose user-facing text reports an invalid server response and suggests retrying later.
 */
package com.garmerex.sharedclasses.error;

public class InvalidResponseError extends ResponseError {

    @Override
    public String getDisplayMessage() {
        return "There was an invalid response from the server, please try again later";
    }
}

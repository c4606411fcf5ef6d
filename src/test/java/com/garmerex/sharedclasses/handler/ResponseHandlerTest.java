/*
 * Checks that a handler which finished with HTTP 503 before any screen registered keeps that
 * failure. It then delivers the failure, as a ServerResponseError carrying the code, to a Response
 * once one is added to the manager.
 */
package com.garmerex.sharedclasses.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garmerex.sharedclasses.error.ResponseError;
import com.garmerex.sharedclasses.error.ServerResponseError;
import com.garmerex.sharedclasses.manager.ResponseManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ResponseHandlerTest {
	@Test
	public void failureFinishedBeforeAScreenAttachedIsDeliveredOnAttach() {
		AlertsResponseHandler handler = new AlertsResponseHandler();
		handler.getConnectionInfo().responseCode = 503;
		handler.onFinish();

		final List<ResponseError> errors = new ArrayList<>();
		// The assertions run right after addResponse returns, so the stored error must be replayed
		// synchronously during that call.
		ResponseManager.getInstance().addResponse("feed", handler, new Response<Object>() {
			@Override
			public void handleResponse(Object data, boolean moreAvailable) {
			}

			@Override
			public void handleError(ResponseError error) {
				errors.add(error);
			}
		});

		assertEquals(1, errors.size());
		assertTrue(errors.get(0) instanceof ServerResponseError);
		assertEquals(503, errors.get(0).getConnectionInfo().responseCode);
	}
}

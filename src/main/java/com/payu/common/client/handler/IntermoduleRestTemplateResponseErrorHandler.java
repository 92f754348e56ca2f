package com.payu.common.client.handler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.springframework.http.client.ClientHttpResponse;
import org.springframework.util.StreamUtils;
import org.springframework.web.client.ResponseErrorHandler;
import org.springframework.web.server.ResponseStatusException;

/**
 * Error handler for calls between modules: a 4xx or 5xx answer is raised as a
 * {@link ResponseStatusException} with the downstream status and body, so the caller gets the same status.
 */
public class IntermoduleRestTemplateResponseErrorHandler implements ResponseErrorHandler {

	@Override
	public boolean hasError(final ClientHttpResponse response) throws IOException {
		return response.getStatusCode().isError();
	}

	@Override
	public void handleError(final ClientHttpResponse response) throws IOException {
		throw new ResponseStatusException(response.getStatusCode(),
				StreamUtils.copyToString(response.getBody(), StandardCharsets.UTF_8));
	}
}

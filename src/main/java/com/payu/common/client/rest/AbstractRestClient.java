package com.payu.common.client.rest;

import org.springframework.web.client.RestTemplate;

/**
 * Base of the REST clients to another module: holds the RestTemplate and the module's base URL.
 */
public abstract class AbstractRestClient {

	private final RestTemplate restTemplate;

	private final String baseUrl;

	protected AbstractRestClient(final RestTemplate restTemplate, final String baseUrl) {
		this.restTemplate = restTemplate;
		this.baseUrl = baseUrl;
	}

	protected RestTemplate getRestTemplate() {
		return restTemplate;
	}

	protected String getBaseUrl() {
		return baseUrl;
	}
}

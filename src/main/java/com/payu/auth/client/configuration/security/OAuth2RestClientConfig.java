/*
 * Builds the RestTemplate used for calls to other modules and the AuthClient that sits on it. Each
 * outgoing request passes through an interceptor that copies the current caller's JWT into a
 * Bearer Authorization header. Error responses go to the intermodule error handler. The
 * interceptor reads the security context when the request is sent, so a token is relayed only when
 * the call runs on a thread that holds a JwtAuthenticationToken.
 */
package com.payu.auth.client.configuration.security;

import com.payu.auth.client.configuration.client.AuthClient;
import com.payu.common.client.handler.IntermoduleRestTemplateResponseErrorHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpHeaders;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.oauth2.jwt.Jwt;
import org.springframework.security.oauth2.server.resource.authentication.JwtAuthenticationToken;
import org.springframework.web.client.RestTemplate;

@Configuration
public class OAuth2RestClientConfig {

	private static final Logger log = LoggerFactory.getLogger(OAuth2RestClientConfig.class);

	@Bean
	public RestTemplateBuilder restTemplateBuilder() {
		return new RestTemplateBuilder();
	}

	@Bean
	public RestTemplate restTemplate(RestTemplateBuilder restTemplateBuilder) {
		return restTemplateBuilder
				.errorHandler(new IntermoduleRestTemplateResponseErrorHandler())
				.additionalInterceptors((httpRequest, bytes, clientHttpRequestExecution) -> {
					final Authentication authentication = SecurityContextHolder.getContext().getAuthentication();

					// Any other authentication, or none at all, sends the request without an
					// Authorization header instead of failing.
					if (authentication instanceof JwtAuthenticationToken) {
						final JwtAuthenticationToken jwtAuthenticationToken = (JwtAuthenticationToken) authentication;
						final Jwt token = jwtAuthenticationToken.getToken();
						final String authHeader = String.format("Bearer %s", token.getTokenValue());
						log.debug("Intercepting HTTP request and adding OAuth2 authentication header");
						httpRequest.getHeaders().add(HttpHeaders.AUTHORIZATION, authHeader);
					}
					return clientHttpRequestExecution.execute(httpRequest, bytes);
				}).build();
	}

	/**
	 * Client of the authentication server, on the token-relaying restTemplate above.
	 */
	@Bean
	public AuthClient authClient(RestTemplate restTemplate, @Value("${auth.server.url}") String authServerUrl) {
		// The base URL comes from the auth.server.url property. With no default given, startup
		// fails if it is unset.
		return new AuthClient(restTemplate, authServerUrl);
	}

}

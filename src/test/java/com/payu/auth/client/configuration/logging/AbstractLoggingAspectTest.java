/*
 * Checks the shared logging helpers on a ServiceLoggingAspect made with new, outside Spring; the
 * context is cleared after each test so an authentication set here cannot reach other tests on the
 * thread.
 */
package com.payu.auth.client.configuration.logging;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;

class AbstractLoggingAspectTest {

	private final AbstractLoggingAspect aspect = new ServiceLoggingAspect();

	@AfterEach
	void clearContext() {
		SecurityContextHolder.clearContext();
	}

	@Test
	void connectedUserFallsBackToSystemUser() {
		assertThat(aspect.getConnectedUser()).isEqualTo("-PAYU-");
		SecurityContextHolder.getContext().setAuthentication(
				new UsernamePasswordAuthenticationToken("bob", null, AuthorityUtils.createAuthorityList("ROLE_USER")));
		assertThat(aspect.getConnectedUser()).isEqualTo("-PAYU-");
	}

	@Test
	void displayArgsDropsNullsAndCutsLongValues() {
		// Expected: the null is dropped, each value is wrapped in bars and joined by a space, and
		// the 50-character value is cut to 37 characters plus "...", 40 in all.
		assertThat(aspect.displayArgs("abc", null, "x".repeat(50))).isEqualTo("|abc| |" + "x".repeat(37) + "...|");
	}
}

/*
 * Builds Jwt objects by hand, with or without a Roles claim, and compares the sorted set of
 * authority names the converter yields, so their order and duplicates don't matter.
 */
package com.payu.auth.client.configuration.security;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.oauth2.jwt.Jwt;

class FirebaseJwtRolesConverterTest {

	private final FirebaseJwtRolesConverter converter = new FirebaseJwtRolesConverter();

	private List<String> authorities(final List<String> roles) {
		final Jwt.Builder jwt = Jwt.withTokenValue("token").header("alg", "RS256").subject("alice");
		if (roles != null) {
			jwt.claim("Roles", roles);
		}
		return AuthorityUtils.authorityListToSet(converter.convert(jwt.build()).getAuthorities()).stream().sorted().toList();
	}

	@Test
	void rolesClaimBecomesRoleTypeAuthorities() {
		// Names match RoleType ignoring case and unknown ones are dropped; a missing or empty
		// claim gives the default ROLE_USER, yet a claim of unknown names only gives no authority.
		assertThat(authorities(List.of("admin", "User", "unknown"))).containsExactly("ROLE_ADMIN", "ROLE_USER");
		assertThat(authorities(null)).containsExactly("ROLE_USER");
		assertThat(authorities(List.of())).containsExactly("ROLE_USER");
		assertThat(authorities(List.of("unknown"))).isEmpty();
	}
}

package com.payu.auth.client.configuration.security;

import com.payu.auth.client.enums.RoleType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

import org.springframework.core.convert.converter.Converter;
import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.oauth2.jwt.Jwt;
import org.springframework.security.oauth2.server.resource.authentication.JwtAuthenticationToken;
import org.springframework.stereotype.Component;

/**
 * This component is responsible for converting granted authorities from a JWT based on firebase token
 *
 */
@Component
public class FirebaseJwtRolesConverter implements Converter<Jwt, AbstractAuthenticationToken> {

	private static final String CLAIM_ROLES = "Roles";

	public static final String PREFIX_RESOURCE_ROLE = "ROLE_";

	/*
	  This filter converts a JWT firebase token in authentication
	 */
	@Override
	public AbstractAuthenticationToken convert(final Jwt jwt) {

		final Collection<GrantedAuthority> grantedAuthorities = new ArrayList<>();

		final Collection<String> roles = jwt.getClaim(CLAIM_ROLES);

		if (roles != null && !roles.isEmpty()) {
			// Only names matching a RoleType ignoring case are kept, and the prefix goes on the
			// RoleType's name: "user" becomes ROLE_USER.
			final Collection<GrantedAuthority> realmRoles = roles
					.stream()
					.flatMap(roleName -> Arrays.stream(RoleType.values())
							.filter(roleType -> roleType.name()
									.equalsIgnoreCase(roleName))
					)
					.map(role -> new SimpleGrantedAuthority(PREFIX_RESOURCE_ROLE + role.name()))
					.collect(Collectors.toList());
			grantedAuthorities.addAll(realmRoles);
		} else {
			// A missing or empty Roles claim grants ROLE_USER. A non-empty claim with no known
			// role grants no authority at all.
			grantedAuthorities.add(new SimpleGrantedAuthority(PREFIX_RESOURCE_ROLE + RoleType.USER.name()));
		}

		// The authorities built here are the ones checked by the method-security annotations.
		return new JwtAuthenticationToken(jwt, grantedAuthorities);
	}

}

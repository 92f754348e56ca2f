/*
 * Each handler forwards the path uid to the AuthClient call of the same purpose and returns the
 * AppUser that call yields. @Secured on the class covers all three routes; the tests expect a
 * token with role "admin" to pass, one with only "USER" to get 403 before any downstream call, and
 * a downstream 404 to reach the caller as 404.
 */
package com.payu.example;

import com.payu.auth.client.configuration.client.AuthClient;
import com.payu.auth.client.model.AppUser;

import lombok.RequiredArgsConstructor;

import org.springframework.security.access.annotation.Secured;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Admin endpoints on the authentication server's users, through the module's AuthClient.
 */
@RestController
@RequestMapping("/api/users/{uid}")
@Secured("ROLE_ADMIN")
@RequiredArgsConstructor
public class UserController {

	private final AuthClient authClient;

	@GetMapping
	public AppUser get(@PathVariable final String uid) {
		return authClient.getUserByUid(uid);
	}

	@PutMapping("/block")
	public AppUser block(@PathVariable final String uid) {
		return authClient.block(uid);
	}

	@PutMapping("/unBlock")
	public AppUser unBlock(@PathVariable final String uid) {
		return authClient.unBlock(uid);
	}
}

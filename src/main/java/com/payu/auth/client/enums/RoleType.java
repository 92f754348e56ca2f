package com.payu.auth.client.enums;

/**
 * Roles carried by the "Roles" claim of a token; USER is the default one.
 */
public enum RoleType {
	USER, ADMIN
}

package com.payu.auth.client.model;

import lombok.Data;

/**
 * User as returned by the authentication server.
 */
@Data
public class AppUser {

	private String uid;

	private boolean blocked;
}

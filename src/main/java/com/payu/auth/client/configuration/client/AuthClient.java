package com.payu.auth.client.configuration.client;

import com.payu.auth.client.model.AppUser;
import com.payu.common.client.rest.AbstractRestClient;

import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

/**
 * Client interface for the authentication server
 */
public class AuthClient extends AbstractRestClient {

    private static final String USER_PATH = "user";

    public AuthClient(final RestTemplate restTemplate, final String baseUrl) {
        super(restTemplate, baseUrl);
    }

    /**
     * Method allowing to get a user by his id
     *
     * @param uid a user identifier
     *
     * @return corresponding user
     */
    public AppUser getUserByUid(final String uid) {
        // Builds baseUrl/user/{uid}; uid goes in as given, so a null uid yields the path segment
        // "null".
        final String getUrl = String.format("%s/%s/%s", getBaseUrl(), USER_PATH, uid);
        return this.getRestTemplate().getForEntity(getUrl, AppUser.class).getBody();
    }

    /**
     * Sends a PUT with no body to baseUrl/user/{uid}/block and returns the response body, which is
     * null if the server sends none.
     */
    public AppUser block(final String uid) {
        final String blockUrl = String.format("%s/%s/%s/block", getBaseUrl(), USER_PATH, uid);
        return this.getRestTemplate().exchange(blockUrl, HttpMethod.PUT, null, AppUser.class).getBody();
    }

    /**
     * Method allowing to un-block a user
     *
     * @param uid an user's uid
     *
     * @return the user that was unblocked
     */
    public AppUser unBlock(final String uid) {
        final String unBlockUrl = String.format("%s/%s/%s/unBlock", getBaseUrl(), USER_PATH, uid);
        return this.getRestTemplate().exchange(unBlockUrl, HttpMethod.PUT, null, AppUser.class).getBody();
    }

}

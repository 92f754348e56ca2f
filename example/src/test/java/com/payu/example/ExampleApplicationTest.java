/*
 * Starts the whole example service with the auth-client module and drives it through MockMvc.
 * Tokens are RS256-signed with an RSA pair made once per class load, and the nested Keys
 * configuration adds a JwtDecoder built from the same public key, so the service accepts the
 * tokens token() makes. Downstream calls go through the RestTemplate bean, which a
 * MockRestServiceServer takes over before each test; each test declares the requests it expects
 * with canned answers, and verify() fails it if an expected request was not made.
 */
package com.payu.example;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.header;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.headerDoesNotExist;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.method;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withStatus;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jose.jwk.RSAKey;
import com.nimbusds.jose.jwk.source.ImmutableJWKSet;
import com.payu.auth.client.configuration.client.AuthClient;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.annotation.Bean;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.security.oauth2.jose.jws.SignatureAlgorithm;
import org.springframework.security.oauth2.jwt.JwsHeader;
import org.springframework.security.oauth2.jwt.JwtClaimsSet;
import org.springframework.security.oauth2.jwt.JwtDecoder;
import org.springframework.security.oauth2.jwt.JwtEncoderParameters;
import org.springframework.security.oauth2.jwt.NimbusJwtDecoder;
import org.springframework.security.oauth2.jwt.NimbusJwtEncoder;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.client.RestTemplate;

/**
 * The module as the example service joins it, with tokens signed by a key pair made here.
 */
@SpringBootTest
@AutoConfigureMockMvc
@ExtendWith(OutputCaptureExtension.class)
class ExampleApplicationTest {

	/**
	 * Static so the encoder and the decoder bean share one pair; made when the class loads, so
	 * each test run signs with a new key.
	 */
	private static final KeyPair KEYS = keyPair();

	private static final NimbusJwtEncoder ENCODER = new NimbusJwtEncoder(new ImmutableJWKSet<>(new JWKSet(
			new RSAKey.Builder((RSAPublicKey) KEYS.getPublic()).privateKey((RSAPrivateKey) KEYS.getPrivate()).build())));

	/**
	 * Prefix every mocked downstream request must match; tests append the user path, e.g. AUTH +
	 * "bob/block".
	 */
	private static final String AUTH = "http://localhost:8099/user/";

	@TestConfiguration
	static class Keys {
		@Bean
		JwtDecoder jwtDecoder() {
			// Verifies with the public half of the same KEYS, which ties what the service accepts
			// to what ENCODER signs.
			return NimbusJwtDecoder.withPublicKey((RSAPublicKey) KEYS.getPublic()).build();
		}
	}

	@Autowired
	private MockMvc mvc;

	@Autowired
	private RestTemplate restTemplate;

	@Autowired
	private AuthClient authClient;

	@Autowired
	private RepasRepository repasRepository;

	private MockRestServiceServer authServer;

	@BeforeEach
	void bindAuthServer() {
		// Rebuilt before each test so one test's expectations don't carry into the next; bindTo
		// replaces the request factory of the shared RestTemplate, the one the tests expect
		// AuthClient to call through.
		authServer = MockRestServiceServer.bindTo(restTemplate).build();
	}

	private static KeyPair keyPair() {
		try {
			return KeyPairGenerator.getInstance("RSA").generateKeyPair();
		} catch (final Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String token(final String uid, final String... roles) {
		// Roles go in the "Roles" claim, which the module's converter reads, and the uid is put in
		// both sub and a uid claim; no exp or iat is set.
		final JwtClaimsSet claims = JwtClaimsSet.builder().subject(uid).claim("uid", uid).claim("Roles", List.of(roles)).build();
		return ENCODER.encode(JwtEncoderParameters.from(JwsHeader.with(SignatureAlgorithm.RS256).build(), claims)).getTokenValue();
	}

	private static MockHttpServletRequestBuilder bearer(final MockHttpServletRequestBuilder request, final String token) {
		return request.header(HttpHeaders.AUTHORIZATION, "Bearer " + token);
	}

	private static MockHttpServletRequestBuilder createRepas() {
		return post("/api/repas").contentType(MediaType.APPLICATION_JSON).content("{\"name\":\"couscous\"}");
	}

	@Test
	void accessRules() throws Exception {
		final String token = token("bob", "USER");
		mvc.perform(get("/api/repas")).andExpect(status().isOk());
		// Expects 404, not 401: this path is let through without a token, but nothing in the
		// service serves it.
		mvc.perform(get("/api/auth/login")).andExpect(status().isNotFound());
		mvc.perform(createRepas()).andExpect(status().isUnauthorized());
		// Other paths need a token: 401 without one, while the same path with a token below gives
		// 404 as it has no handler.
		mvc.perform(get("/api/other")).andExpect(status().isUnauthorized());
		mvc.perform(bearer(createRepas(), token)).andExpect(status().isCreated());
		mvc.perform(bearer(get("/api/other"), token)).andExpect(status().isNotFound());
	}

	@Test
	void rolesToAuthorities() throws Exception {
		authServer.expect(requestTo(AUTH + "bob")).andRespond(withSuccess("{\"uid\":\"bob\"}", MediaType.APPLICATION_JSON));
		// Lower-case "admin" must still map to ROLE_ADMIN; only one downstream call is expected,
		// so the USER request below must be refused before AuthClient is reached, or the mock
		// server fails the test.
		mvc.perform(bearer(get("/api/users/bob"), token("alice", "admin"))).andExpect(status().isOk());
		mvc.perform(bearer(get("/api/users/bob"), token("bob", "USER"))).andExpect(status().isForbidden());
		authServer.verify();
	}

	@Test
	void relaysCallerTokenAndDownstreamErrors() throws Exception {
		final String token = token("alice", "ADMIN");
		// The caller's bearer token is expected on the downstream call, and the downstream 404 is
		// expected to reach the caller as a 404.
		authServer.expect(requestTo(AUTH + "nobody")).andExpect(header(HttpHeaders.AUTHORIZATION, "Bearer " + token))
				.andRespond(withStatus(HttpStatus.NOT_FOUND));
		// A direct call made outside any incoming request must carry no Authorization header, so
		// the token of the earlier MockMvc request must not stay attached afterwards.
		authServer.expect(requestTo(AUTH + "bob")).andExpect(headerDoesNotExist(HttpHeaders.AUTHORIZATION))
				.andRespond(withSuccess());
		mvc.perform(bearer(get("/api/users/nobody"), token)).andExpect(status().isNotFound());
		restTemplate.getForObject(AUTH + "bob", String.class);
		authServer.verify();
	}

	@Test
	void authClientCallsUserEndpoints() {
		// Expectations are ordered by default, so the three calls below must come as GET, then
		// block, then unBlock.
		authServer.expect(requestTo(AUTH + "bob")).andExpect(method(HttpMethod.GET))
				.andRespond(withSuccess("{\"uid\":\"bob\",\"blocked\":false}", MediaType.APPLICATION_JSON));
		authServer.expect(requestTo(AUTH + "bob/block")).andExpect(method(HttpMethod.PUT))
				.andRespond(withSuccess("{\"uid\":\"bob\",\"blocked\":true}", MediaType.APPLICATION_JSON));
		authServer.expect(requestTo(AUTH + "bob/unBlock")).andExpect(method(HttpMethod.PUT))
				.andRespond(withSuccess("{\"uid\":\"bob\",\"blocked\":false}", MediaType.APPLICATION_JSON));
		assertThat(authClient.getUserByUid("bob").isBlocked()).isFalse();
		assertThat(authClient.block("bob").isBlocked()).isTrue();
		assertThat(authClient.unBlock("bob").getUid()).isEqualTo("bob");
		authServer.verify();
	}

	@Test
	void logsControllerServiceAndRepositoryCalls(final CapturedOutput output) throws Exception {
		mvc.perform(bearer(createRepas(), token("carol", "USER"))).andExpect(jsonPath("$.name").value("couscous"));
		// containsSubsequence only needs these strings in this order with anything between; each
		// line is expected to carry the token user in brackets, depth to show as growing
		// indentation after " - ", and the repository call to be named by CrudRepository, the
		// interface declaring save.
		assertThat(output.getOut()).containsSubsequence("[carol]", "[ DEBUT ] RepasController.create(..)",
				"[carol]", " -   RepasService.create(..)", "[carol]", " -     CrudRepository.save(..)",
				"[carol]", "[  FIN  ] RepasController.create(..)");
	}

	@Test
	void auditingFillsDates() {
		final Repas repas = new Repas();
		repas.setName("tajine");
		// Saved directly, with no HTTP request and no security context, so the dates must be
		// filled without a logged-in user.
		final Repas saved = repasRepository.save(repas);
		assertThat(saved.getCreatedDate()).isNotNull();
		assertThat(saved.getLastModifiedDate()).isNotNull();
	}
}

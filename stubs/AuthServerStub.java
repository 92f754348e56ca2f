/*
 * Stand-in, for local runs only, for the two outside servers the module talks to: the Firebase sign-in
 * service (it signs the tokens and serves their keys) and the authentication server that AuthClient calls.
 * JDK only; run it with: java stubs/AuthServerStub.java [port]   (default port 8099)
 *
 *   GET  /jwks                          the public key as a JWK set
 *   POST /token?uid=...&roles=ADMIN,USER an RS256 token for that user; the user is recorded, not blocked
 *   GET  /user/{uid}                    the recorded user, 404 when unknown
 *   PUT  /user/{uid}/block | /unBlock   sets the flag and returns the user
 * A /user call without "Authorization: Bearer <a token signed here>" gets 401.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.time.Instant;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class AuthServerStub {

	private static final String KID = "stub-key";

	private static final Base64.Encoder B64 = Base64.getUrlEncoder().withoutPadding();

	private static KeyPair keyPair;

	// uid -> blocked
	private static final Map<String, Boolean> USERS = new ConcurrentHashMap<>();

	public static void main(final String[] args) throws Exception {
		final int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
		final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		keyPair = generator.generateKeyPair();

		final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/jwks", AuthServerStub::jwks);
		server.createContext("/token", AuthServerStub::token);
		server.createContext("/user/", AuthServerStub::user);
		server.start();
		System.out.println("AuthServerStub on http://localhost:" + port);
	}

	private static void jwks(final HttpExchange exchange) throws IOException {
		final RSAPublicKey key = (RSAPublicKey) keyPair.getPublic();
		send(exchange, 200, "application/json", String.format(
				"{\"keys\":[{\"kty\":\"RSA\",\"kid\":\"%s\",\"alg\":\"RS256\",\"use\":\"sig\",\"n\":\"%s\",\"e\":\"%s\"}]}",
				KID, unsigned(key.getModulus()), unsigned(key.getPublicExponent())));
	}

	private static void token(final HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			send(exchange, 405, "text/plain", "POST only");
			return;
		}
		final Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		final String uid = query.get("uid");
		if (uid == null || uid.isBlank()) {
			send(exchange, 400, "text/plain", "uid is required");
			return;
		}
		final String roles = Arrays.stream(query.getOrDefault("roles", "").split(","))
				.filter(role -> !role.isBlank())
				.map(role -> "\"" + role.trim() + "\"")
				.collect(Collectors.joining(",", "[", "]"));
		final long now = Instant.now().getEpochSecond();
		final String header = String.format("{\"alg\":\"RS256\",\"typ\":\"JWT\",\"kid\":\"%s\"}", KID);
		// The claims are sub, uid, Roles, iat and exp only; Firebase ID tokens also always carry
		// iss, aud and auth_time, so any check of issuer or audience that real tokens pass fails
		// on these.
		final String claims = String.format("{\"sub\":\"%s\",\"uid\":\"%s\",\"Roles\":%s,\"iat\":%d,\"exp\":%d}",
				uid, uid, roles, now, now + 3600);
		final String content = encode(header) + "." + encode(claims);
		USERS.put(uid, false);
		send(exchange, 200, "text/plain", content + "." + B64.encodeToString(sign(content)));
	}

	private static void user(final HttpExchange exchange) throws IOException {
		if (!signedHere(exchange.getRequestHeaders().getFirst("Authorization"))) {
			send(exchange, 401, "text/plain", "a Bearer token signed by this server is required");
			return;
		}
		final String[] path = exchange.getRequestURI().getPath().substring("/user/".length()).split("/");
		final String uid = path[0];
		if (!USERS.containsKey(uid)) {
			send(exchange, 404, "text/plain", "unknown user " + uid);
			return;
		}
		final String method = exchange.getRequestMethod();
		if (path.length == 2 && "PUT".equals(method) && ("block".equals(path[1]) || "unBlock".equals(path[1]))) {
			USERS.put(uid, "block".equals(path[1]));
		} else if (path.length != 1 || !"GET".equals(method)) {
			send(exchange, 404, "text/plain", "no such endpoint");
			return;
		}
		send(exchange, 200, "application/json", String.format("{\"uid\":\"%s\",\"blocked\":%s}", uid, USERS.get(uid)));
	}

	private static boolean signedHere(final String authorization) {
		if (authorization == null || !authorization.startsWith("Bearer ")) {
			return false;
		}
		final String token = authorization.substring("Bearer ".length());
		final int lastDot = token.lastIndexOf('.');
		if (lastDot < 0) {
			return false;
		}
		try {
			final Signature verifier = Signature.getInstance("SHA256withRSA");
			verifier.initVerify(keyPair.getPublic());
			verifier.update(token.substring(0, lastDot).getBytes(StandardCharsets.US_ASCII));
			return verifier.verify(Base64.getUrlDecoder().decode(token.substring(lastDot + 1)));
		} catch (final Exception e) {
			return false;
		}
	}

	private static byte[] sign(final String content) {
		try {
			final Signature signer = Signature.getInstance("SHA256withRSA");
			signer.initSign(keyPair.getPrivate());
			signer.update(content.getBytes(StandardCharsets.US_ASCII));
			return signer.sign();
		} catch (final Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String encode(final String json) {
		return B64.encodeToString(json.getBytes(StandardCharsets.UTF_8));
	}

	private static String unsigned(final BigInteger value) {
		final byte[] bytes = value.toByteArray();
		return B64.encodeToString(bytes[0] == 0 ? Arrays.copyOfRange(bytes, 1, bytes.length) : bytes);
	}

	private static Map<String, String> query(final String rawQuery) {
		final Map<String, String> values = new HashMap<>();
		if (rawQuery != null) {
			for (final String pair : rawQuery.split("&")) {
				final int equals = pair.indexOf('=');
				if (equals > 0) {
					values.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return values;
	}

	private static void send(final HttpExchange exchange, final int status, final String type, final String body)
			throws IOException {
		final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}

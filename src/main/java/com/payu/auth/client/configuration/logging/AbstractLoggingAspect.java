package com.payu.auth.client.configuration.logging;

import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.oauth2.server.resource.authentication.JwtAuthenticationToken;

/**
 * Generic spring logging aspect, can make automatic call on ServiceImpl and RepositoryImp
 */
public abstract class AbstractLoggingAspect {
	// Logger
	private static final Logger log = LoggerFactory.getLogger(AbstractLoggingAspect.class);

	// System user
	private static final String SYSTEM_USER = "-PAYU-";

	// Taille maximale d'affichage d'un paramètre en log
	private static final int ARGUMENT_TAILLE_LIMITE = 40;

	/**
	 * @param level     int
	 * @param joinPoint {@link JoinPoint}
	 */
	protected void log(final int level, final JoinPoint joinPoint) {

		// Set the connected user in MDC
		MDC.put("USER_NAME", this.getConnectedUser());

		// Level 0 marks an entry point with "[ DEBUT ]"; deeper levels indent two spaces per
		// level, e.g. level 2 gives four spaces.
		final StringBuilder logBuffer = new StringBuilder();

		if (level == 0) {
			logBuffer.append("[ DEBUT ] ");
		} else {
			logBuffer.append(StringUtils.repeat("  ", level));
		}

		logBuffer.append(joinPoint.getSignature().toShortString());

		// Display the methods parameters if DEBUG is enabled
		if (log.isDebugEnabled()) {
			// Arguments are only rendered when DEBUG is on, but the line itself is always written
			// at INFO.
			logBuffer.append(" - ").append(displayArgs(joinPoint.getArgs()));
		}

		// Log the method signature
		log.info(logBuffer.toString());
	}

	/**
	 *
	 * @param joinPoint {@link ProceedingJoinPoint}
	 */
	protected void logEnd(final ProceedingJoinPoint joinPoint, final long startTime, final Object result) {

		// Execution time
		final long executionTime = System.currentTimeMillis() - startTime;

		final StringBuilder endLog = new StringBuilder();
		endLog.append("[  FIN  ] ").append(joinPoint.getSignature().toShortString()).append(" en ").append(executionTime).append(" ms");

		// Display the methods parameters if DEBUG is enabled
		if (log.isDebugEnabled()) {
			// The result is passed as a one-element array, so a null result adds an empty string
			// after " - ".
			endLog.append(" - ").append(displayArgs(result));
		}

		// Log the method signature
		log.info(endLog.toString());
	}

	/**
	 * Get the connected user's uid
	 *
	 * @return {@link String}
	 */
	protected String getConnectedUser() {
		// Retrieve the authentication
		final Authentication authentication = SecurityContextHolder.getContext().getAuthentication();

		// Every fallback returns -PAYU-, so USER_NAME in the MDC always has a value.
		if (authentication == null) {
			return SYSTEM_USER;
		}

		if (!authentication.isAuthenticated()) {
			return SYSTEM_USER;
		}

		// For JWT logins the uid claim is used; a token without that claim logs the text "null".
		if (authentication instanceof JwtAuthenticationToken) {

			final JwtAuthenticationToken jwtAuthenticationToken = (JwtAuthenticationToken) authentication;

			// Get the uid
			return String.valueOf(jwtAuthenticationToken.getTokenAttributes().get("uid"));
		}
		return SYSTEM_USER;
	}

	/**
	 * Display args
	 *
	 * @param args {@link Object[]}
	 * @return {@link String}
	 */
	protected String displayArgs(final Object... args) {
		// Null arguments are dropped; each other one is cut to 40 characters by abbreviate, ending
		// in "...", and wrapped in pipes, e.g. |abc|.
		return Stream.of(args).filter(Objects::nonNull).map(arg -> StringUtils.wrap(StringUtils.abbreviate(arg.toString(), ARGUMENT_TAILLE_LIMITE), "|")).collect(Collectors.joining(" "));
	}

}

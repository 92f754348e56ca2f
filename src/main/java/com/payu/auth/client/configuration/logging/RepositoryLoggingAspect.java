/*
 * Before each public method of a com.payu type whose name contains Repository, logs its signature
 * at level 2, which is four spaces of indent, nesting it under service lines.
 */
package com.payu.auth.client.configuration.logging;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.springframework.context.annotation.Configuration;

/**
 * Aspect for logging execution of repository Spring components.
 */
@Aspect
@Configuration
public class RepositoryLoggingAspect extends AbstractLoggingAspect {

	@Before("execution(public * com.payu..*Repository*.*(..))")
	public void logRepositoryCall(final JoinPoint joinPoint) {
		log(2, joinPoint);
	}
}

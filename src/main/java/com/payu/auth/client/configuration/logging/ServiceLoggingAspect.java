/*
 * Before each public method of a com.payu type whose name ends in Service, logs its signature at
 * level 1, which is two spaces of indent.
 */
package com.payu.auth.client.configuration.logging;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.springframework.context.annotation.Configuration;

/**
 * Aspect for logging execution of service Spring components.
 */
@Aspect
@Configuration
public class ServiceLoggingAspect extends AbstractLoggingAspect {

	@Before("execution(public * com.payu..*Service.*(..))")
	public void logServiceCall(final JoinPoint joinPoint) {
		log(1, joinPoint);
	}
}

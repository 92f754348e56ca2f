/*
 * Wraps every public method of a com.payu class whose name ends in Controller. It logs a level-0
 * start line before the call and an end line with the elapsed milliseconds after the call returns.
 */
package com.payu.auth.client.configuration.logging;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;

/**
 * Aspect for logging execution of controller Spring components.
 *
 */
@Aspect
@Configuration
public class ControllerLoggingAspect extends AbstractLoggingAspect {

	private static final Logger log = LoggerFactory.getLogger(ControllerLoggingAspect.class);

	@Around("execution(public * com.payu..*Controller.*(..))")
	public Object logControllerActivity(final ProceedingJoinPoint joinPoint) throws Throwable {

		// Start time
		final long startTime = System.currentTimeMillis();
		log(0, joinPoint);

		// Execution of the method
		final Object result = joinPoint.proceed();

		// Skipped when proceed throws, so a failing call leaves only its start line in the log.
		logEnd(joinPoint, startTime, result);

		return result;
	}
}

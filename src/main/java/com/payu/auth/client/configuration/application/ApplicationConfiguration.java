/*
 * Turns on Spring Boot auto-configuration for the application, leaving out the default servlet
 * error-page MVC setup.
 */
package com.payu.auth.client.configuration.application;

import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.web.servlet.error.ErrorMvcAutoConfiguration;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableAutoConfiguration(exclude = ErrorMvcAutoConfiguration.class)
public class ApplicationConfiguration {
}

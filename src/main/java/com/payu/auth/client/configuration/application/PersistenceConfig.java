/*
 * Enables JPA auditing so Spring Data can fill annotated audit fields on saved entities.
 */
package com.payu.auth.client.configuration.application;

import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaAuditing;

@Configuration
@EnableJpaAuditing
public class PersistenceConfig {
}

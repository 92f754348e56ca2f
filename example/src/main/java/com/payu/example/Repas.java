/*
 * Meal row stored by RepasRepository and sent as JSON both ways by RepasController; Lombok @Data
 * gives the getters and setters that request binding, auditing and the tests rely on.
 */
package com.payu.example;

import jakarta.persistence.Entity;
import jakarta.persistence.EntityListeners;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;

import java.time.Instant;

import lombok.Data;

import org.springframework.data.annotation.CreatedDate;
import org.springframework.data.annotation.LastModifiedDate;
import org.springframework.data.jpa.domain.support.AuditingEntityListener;

/**
 * A meal; its dates are filled by the module's JPA auditing.
 */
@Data
@Entity
@EntityListeners(AuditingEntityListener.class)
public class Repas {

	/**
	 * No strategy is given, so the JPA provider chooses how ids are generated.
	 */
	@Id
	@GeneratedValue
	private Long id;

	private String name;

	@CreatedDate
	private Instant createdDate;

	@LastModifiedDate
	private Instant lastModifiedDate;
}

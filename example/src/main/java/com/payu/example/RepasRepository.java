/*
 * Spring Data supplies the CRUD implementation for Repas, keyed by Long id.
 */
package com.payu.example;

import org.springframework.data.jpa.repository.JpaRepository;

public interface RepasRepository extends JpaRepository<Repas, Long> {
}

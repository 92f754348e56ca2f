/*
 * Pass-through between RepasController and RepasRepository; the logging test expects its create
 * call traced as the middle layer.
 */
package com.payu.example;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class RepasService {

	private final RepasRepository repasRepository;

	public List<Repas> findAll() {
		return repasRepository.findAll();
	}

	public Repas create(final Repas repas) {
		return repasRepository.save(repas);
	}
}

/*
 * Maps /api/repas onto RepasService with no logic of its own: GET returns every stored meal, and
 * POST binds the JSON body to a Repas, saves it and answers 201 with the saved object.
 */
package com.payu.example;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * GET is open to all (SecurityConfig), POST needs a token.
 */
@RestController
@RequestMapping("/api/repas")
@RequiredArgsConstructor
public class RepasController {

	private final RepasService repasService;

	@GetMapping
	public List<Repas> findAll() {
		// No paging or filter: the whole table is loaded and serialized on each call.
		return repasService.findAll();
	}

	@PostMapping
	@ResponseStatus(HttpStatus.CREATED)
	public Repas create(@RequestBody final Repas repas) {
		// Returns what save gave back, so the body carries the generated id and the dates filled
		// on save.
		return repasService.create(repas);
	}
}

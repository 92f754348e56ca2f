package com.payu.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Example service, the host of the auth-client module: scanning com.payu picks the module up.
 */
@SpringBootApplication(scanBasePackages = "com.payu")
public class ExampleApplication {

	public static void main(final String[] args) {
		SpringApplication.run(ExampleApplication.class, args);
	}
}

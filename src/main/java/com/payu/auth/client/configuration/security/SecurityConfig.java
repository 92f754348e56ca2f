/*
 * Configures the module as an OAuth2 resource server. Bearer JWTs are validated and turned into
 * authorities by FirebaseJwtRolesConverter. A fixed list of documentation, monitoring and
 * /api/auth paths, plus GET reads on several /api resources, are open to anyone. Every other
 * request needs an authenticated token. Method-level @Secured, JSR-250 and pre/post annotations
 * are also enabled, so methods can further restrict by role.
 */
package com.payu.auth.client.configuration.security;

import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpMethod;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityCustomizer;
import org.springframework.security.config.annotation.web.configurers.AbstractHttpConfigurer;
import org.springframework.security.config.annotation.web.configurers.HeadersConfigurer;
import org.springframework.security.web.SecurityFilterChain;

@EnableGlobalMethodSecurity(securedEnabled = true, jsr250Enabled = true, prePostEnabled = true)
@EnableWebSecurity
@ComponentScan(value = "com.payu")
@Configuration
@RequiredArgsConstructor
public class SecurityConfig {

    private static final String[] WHITE_LIST = new String[]{"/eureka/**", "/actuator/health/**", "/actuator/info/**",
            "/swagger-ui.html", "/swagger-ui/**",
            "/v3/api-docs/**", "/v3/api-docs/auth", "/v3/api-docs/ms-auth", "/webjars/**",
            "/swagger-resources/**", "favicon.ico",
            "/api/auth/**"};
    private final FirebaseJwtRolesConverter firebaseJwtRolesConverter;

    /**
     * Request rules are checked in declaration order and the first match wins, so
     * anyRequest().authenticated() must stay last. For example, GET /api/menu/5 is open, while
     * POST /api/menu needs a token.
     */
    @Bean
    public SecurityFilterChain securityFilterChain(final HttpSecurity http) throws Exception {
        // With CSRF checks off, state-changing calls need only a bearer token and no CSRF token.
        http.csrf(AbstractHttpConfigurer::disable);
        http.headers(headers -> headers.frameOptions(HeadersConfigurer.FrameOptionsConfig::disable));

        // Roles / Authorities
        http.authorizeHttpRequests((authz) -> authz.requestMatchers(WHITE_LIST).permitAll()

                .requestMatchers(HttpMethod.GET, "/api/repas/**").permitAll()

                .requestMatchers(HttpMethod.GET, "/api/menu/**").permitAll()

                .requestMatchers(HttpMethod.GET, "/api/nutritionalValue/**").permitAll()

                .requestMatchers(HttpMethod.GET, "/api/cookingStep/**").permitAll()

                .requestMatchers(HttpMethod.GET, "/api/ingredient/**").permitAll()

                .requestMatchers(HttpMethod.GET, "/api/partner/**").permitAll()

                .requestMatchers(HttpMethod.GET, "/api/country/**").permitAll()

                .anyRequest().authenticated());

        // With no Roles claim, the converter grants ROLE_USER alone.
        http.oauth2ResourceServer(oauth2-> oauth2.jwt(jwt -> jwt.jwtAuthenticationConverter(firebaseJwtRolesConverter)));

        return http.build();
    }

    @Bean
    public WebSecurityCustomizer webSecurityCustomizer() {
        // Matching paths bypass the security filter chain entirely, not just authorization.
        return web -> web.ignoring().requestMatchers("/v3/api-docs/**");
    }
}

/*
 * Signs and checks the HS256 tokens that tie a request to a tenant's e-mail.
 */
package snr.keikopos.server

import com.auth0.jwt.JWT
import com.auth0.jwt.algorithms.Algorithm
import java.util.UUID
import snr.keikopos.models.TenantModel

/**
 * Without JWT_SECRET, a random key is made at start, so tokens stay valid only until the process
 * restarts.
 */
private val algorithm = Algorithm.HMAC256(System.getenv("JWT_SECRET") ?: UUID.randomUUID().toString())

/** An HS256 token whose subject is the tenant's e-mail. */
fun createAuthToken(tenant: TenantModel): String = JWT.create().withSubject(tenant.email).sign(algorithm)

/**
 * True only when the signature verifies and the subject equals email. Any exception from
 * verification is caught and gives false.
 */
fun verifyAuthToken(token: String, email: String) = runCatching { JWT.require(algorithm).withSubject(email).build().verify(token) }.isSuccess

/*
 * Sends a one-time code for an email taken from a JSON body or else the email query parameter, but
 * only if the registry knows that email; it answers 200, 404 or 400.
 */
package snr.keikopos.server

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.contentType
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.GenericResponse
import snr.keikopos.models.OtpRequest
import kotlin.reflect.typeOf

suspend fun RoutingContext.handleOtpRequest(
    registryService: RegistryService,
    otpService: OtpService
) {
    val req = if (call.request.contentType().match(ContentType.Application.Json)) {
        // A JSON content type with a null body throws here rather than falling back to the query
        // parameter.
        call.receiveNullable<OtpRequest>() ?: throw CannotTransformContentToTypeException(typeOf<OtpRequest>())
    } else {
        // Other content types skip body parsing, so only the query string can supply the email.
        null
    }

    // Try to get email from body first, then query
    val email = req?.email ?: call.request.queryParameters["email"]

    if (email != null) {
        if (registryService.isEmailExists(email)) {
            otpService.generateAndSendOtp(email, null)
            call.response.status(HttpStatusCode.OK)
            call.respond(GenericResponse(true, "OTP Sent"))
        } else {
            call.response.status(HttpStatusCode.NotFound)
            call.respond(mapOf("message" to "Email tidak terdaftar"))
        }
    } else {
        // With no email from either source, the reply is a bare 400 with no body.
        call.respond(HttpStatusCode.BadRequest)
    }
}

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

internal suspend fun RoutingContext.handleOtpPost(otpService: OtpService) {
    val contentType = call.request.contentType()

    val body: OtpRequest? = if (contentType.match(ContentType.Application.Json)) {
        // Pastikan body terbaca dengan benar
        call.receiveNullable<OtpRequest>() ?: throw CannotTransformContentToTypeException(
            typeOf<OtpRequest>()
        )
    } else null

    // 2. Prioritas pengambilan Email: 
    // Cek dari Body dulu, kalau tidak ada baru cek URL Query
    val targetEmail = body?.email ?: call.request.queryParameters["email"]

    if (targetEmail != null) {
        // 3. Panggil service dengan 'code' dari body, jika ada.
        otpService.generateAndSendOtp(targetEmail, body?.code)
        call.respond(HttpStatusCode.OK, GenericResponse(true, "OTP Sent"))
    } else {
        call.respond(HttpStatusCode.BadRequest, "Email diperlukan")
    }
}

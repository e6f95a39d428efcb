/*
 * Holds the route bodies for OTP sign-up and password reset, tenant administration and renewal
 * requests. Each reads a JSON body, calls RegistryService, OtpService or RenewalService, and
 * answers with the found object, a GenericResponse or a status code. verifyOtp removes a code once
 * it matches. Registering or resetting therefore needs a code that was not already spent on
 * handleVerifyOtp.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import kotlinx.serialization.json.JsonObject
import snr.keikopos.models.GenericResponse
import snr.keikopos.models.OtpRequest
import snr.keikopos.models.RenewalModel
import snr.keikopos.models.TenantModel

// The bodies of the /registry, /admin and /renewal handlers that take more than a line.

private const val DAY_MILLIS = 86_400_000L

/**
 * false answers 404 with no body.
 */
private suspend fun RoutingContext.respondDone(done: Boolean, message: String) =
    if (done) call.respond(GenericResponse(true, message)) else call.respond(HttpStatusCode.NotFound)

private suspend fun RoutingContext.respondBadOtp() = call.respond(HttpStatusCode.BadRequest, GenericResponse(false, "OTP tidak valid"))

internal suspend fun RoutingContext.handleVerifyOtp(otpService: OtpService) {
    val req = call.receive<OtpRequest>()
    if (otpService.verifyOtp(req.email.orEmpty(), req.code)) call.respond(GenericResponse(true, "OTP valid")) else respondBadOtp()
}

internal suspend fun RoutingContext.handleRegisterWithOtp(otpService: OtpService, registryService: RegistryService) {
    val req = call.receive<OtpRequest>()
    val email = req.email.orEmpty()
    when {
        // The OTP is checked first, so it is spent even when the e-mail then turns out to be
        // taken.
        !otpService.verifyOtp(email, req.code) -> respondBadOtp()
        registryService.isEmailExists(email) -> call.respond(HttpStatusCode.Conflict, GenericResponse(false, "Email sudah terdaftar"))
        else -> call.respond(registryService.register(email, req.password.orEmpty(), req.nama.orEmpty()))
    }
}

internal suspend fun RoutingContext.handleResetPassword(otpService: OtpService, registryService: RegistryService) {
    val req = call.receive<OtpRequest>()
    val email = req.email.orEmpty()
    // When setPassword finds no tenant row, it returns false and the answer is 404.
    if (otpService.verifyOtp(email, req.code)) respondDone(registryService.setPassword(email, req.password.orEmpty()), "Password diperbarui")
    else respondBadOtp()
}

internal suspend fun RoutingContext.handleUpdateSubscription(registryService: RegistryService) {
    val req = call.receive<TenantModel>()
    // takeIf runs updateSubscription first. The tenant is read back only when a row changed;
    // otherwise the value is null and the answer is 404.
    respondOrNotFound(registryService.takeIf { it.updateSubscription(req.email, req.subscriptionUntil) }?.getTenant(req.email))
}

internal suspend fun RoutingContext.handleDeleteTenant(registryService: RegistryService) =
    respondDone(registryService.deleteTenant(call.receive<TenantModel>().email), "Tenant dihapus")

/**
 * The body is stored as raw JSON text. The email comes from the path or query parameters.
 */
internal suspend fun RoutingContext.handleOcrConfigPost(registryService: RegistryService) =
    respondDone(registryService.setOcrConfig(call.parameters["email"].orEmpty(), call.receive<JsonObject>().toString()), "Konfigurasi OCR disimpan")

internal suspend fun RoutingContext.handleRenewalRequest(registryService: RegistryService, renewalService: RenewalService) {
    val req = call.receive<RenewalModel>()
    // An unknown e-mail gives 404, and no request row is written.
    respondOrNotFound(req.takeIf { registryService.isEmailExists(it.email) }?.let { renewalService.request(it.email, it.months) })
}

/** Approves or rejects a PENDING request ([then] runs on an approval's request); 409 once it is decided. */
internal suspend fun RoutingContext.handleRenewalDecision(renewalService: RenewalService, status: String, then: (RenewalModel) -> Unit = {}) {
    // A missing or non-numeric id also ends in 404.
    val request = call.parameters["id"]?.toLongOrNull()?.let(renewalService::byId)
    when {
        request == null -> call.respond(HttpStatusCode.NotFound)
        // decide changes only a PENDING row. A second approve or reject gets 409, and then does
        // not run again.
        !renewalService.decide(request.id, status) ->
            call.respond(HttpStatusCode.Conflict, GenericResponse(false, "Permintaan sudah diproses"))
        else -> {
            // Runs with the request as it was read before the decision, so its status still reads
            // PENDING.
            then(request)
            // Read again so the answer carries the new status; the row was just updated, so it
            // exists.
            call.respond(renewalService.byId(request.id)!!)
        }
    }
}

/** Extends the subscription by months x 30 days from the later of now and its current end. */
internal fun RegistryService.extendSubscription(renewal: RenewalModel) {
    // Does nothing when the tenant no longer exists.
    val tenant = getTenant(renewal.email) ?: return
    // Example: one month on a subscription that already ended starts from now and adds 30 ×
    // 86,400,000 = 2,592,000,000 ms. A subscription with ten days left gets 40 days from now.
    updateSubscription(tenant.email, maxOf(System.currentTimeMillis(), tenant.subscriptionUntil) + renewal.months * 30 * DAY_MILLIS)
}

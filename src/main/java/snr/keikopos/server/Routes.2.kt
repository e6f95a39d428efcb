package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import snr.keikopos.models.LoginBootstrapResponse
import snr.keikopos.models.LoginRequest
import snr.keikopos.models.toModel

/**
 * Answers a login with the tenant's bootstrap data on success, or a 401 with a failure body; the
 * caller must not respond again afterwards.
 */
suspend fun respondBootstrapLogin(call: ApplicationCall, registryService: RegistryService, req: LoginRequest) {
    val registryLogin = registryService.validateLogin(req.email, req.password)
    if (registryLogin != null) {
        val tenantDb = registryService.getTenantDb(req.email)
        // A missing tenant database or a null DAO result yields empty lists rather than an error,
        // so a valid login still succeeds.
        val users = tenantDb?.userDao()?.getAllUsers()?.map { it.toModel() } ?: emptyList()
        // Only a single perusahaan record is fetched, wrapped as a one-item list so the response
        // shape matches the other collections.
        val perusahaan = tenantDb?.perusahaanDao()?.getPerusahaan()?.let { listOf(it.toModel()) } ?: emptyList()
        val hakAkses = tenantDb?.hakAksesDao()?.getAllHakAkses()?.map { it.toModel() } ?: emptyList()
        call.respond(
            LoginBootstrapResponse(
                success = true,
                token = createAuthToken(registryLogin),
                user = registryLogin,
                users = users,
                perusahaan = perusahaan,
                hakAkses = hakAkses,
                usersSeeded = users.isNotEmpty(),
                perusahaanSeeded = true
            )
        )
        // Without this return the 401 response below would also be sent.
        return
    }

    call.response.status(HttpStatusCode.Unauthorized)
    call.respond(
        LoginBootstrapResponse(
            success = false,
            errorMessage = "Email atau Password salah"
        )
    )
}

fun requireValidAuth(call: ApplicationCall, email: String): Boolean {
    val header = call.request.headers["Authorization"] ?: return false
    // A header without the "Bearer " prefix is passed through trimmed, so a bare token is still
    // checked.
    val token = header.removePrefix("Bearer ").trim()
    return verifyAuthToken(token, email)
}

private fun Route.tenantRoutes(registryService: RegistryService) {
    get("/tenants", getTenants(registryService))
    post("/update-subscription", updateSubscription(registryService))
    post("/delete-tenant", deleteTenant(registryService))
    post("/ocr-config", postOcrConfig(registryService))
    get("/ocr-config", getOcrConfig(registryService))
}

private fun Route.renewalRoutes(registryService: RegistryService, renewalService: RenewalService) {
    post("/request", postRenewalRequest(registryService, renewalService))
    get("/status/{email}", renewalStatus(renewalService))
    get("/list", renewalList(renewalService))
    get("/{id}", renewalById(renewalService))
    post("/{id}/approve", approveRenewal(renewalService, registryService))
    post("/{id}/reject", rejectRenewal(renewalService))
    get("/stats", renewalStats(renewalService))
}

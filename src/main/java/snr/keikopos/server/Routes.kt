package snr.keikopos.server

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.Application
import io.ktor.server.application.ApplicationCall
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.contentType
import io.ktor.server.request.receive
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.RoutingContext
import io.ktor.server.routing.RoutingHandler
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.route
import io.ktor.server.routing.routing
import kotlin.reflect.typeOf
import snr.keikopos.db.jsonFormat
import snr.keikopos.db.text
import snr.keikopos.models.GenericResponse
import snr.keikopos.models.LoginBootstrapResponse
import snr.keikopos.models.LoginRequest
import snr.keikopos.models.OtpRequest
import snr.keikopos.models.toModel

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

// Route-registration helpers for the OTP, registry and POS data endpoints.
// Each helper attaches a group of HTTP handlers to a route; the handler factories
// are declared elsewhere in this file.

private fun installRoutesLambda2(otpService: OtpService, registryService: RegistryService, route: io.ktor.server.routing.Route) {
                        // The OTP is issued here, and /verify-otp and /register-with-otp below
                        // both use the same otpService, so they work against the OTP state this
                        // handler creates.
                        route.post("/send-otp", routeHandler6_1(otpService))
                        // This /Sync sits on the parent route passed into this helper.
                        // entityRoutes registers another /Sync on whatever route it is
                        // given, and the two do not clash as long as those parent routes differ.
                        route.get("/Sync", routeHandler6_2(registryService))
                        // {email} captures exactly one path segment. Characters such as '@' and
                        // '.' match, but an address containing '/' would not reach this handler.
                        route.get("/Email/{email}", routeHandler6_3(registryService))
                        route.post("/verify-otp", routeHandler6_4(otpService))
                        // --- REGISTER WITH OTP ---
            route.post("/register-with-otp", routeHandler6_5(otpService, registryService))
}

/**
 * Unlike the helper above, this one takes registryService first. Callers must pass the arguments
 * in this order.
 */
private fun installRoutesLambda3(registryService: RegistryService, otpService: OtpService, route: io.ktor.server.routing.Route) {
                        // --- LOGIN MASTER ---
            route.post("/login-master", routeHandler7_1(registryService))

                        // --- PASSWORD RESET ---
            route.post("/reset-password-request", routeHandler7_2(registryService, otpService))
            // The reset is split into two steps: /reset-password-request uses both services first,
            // then this handler completes it. This handler also receives otpService, so completing
            // the reset goes through the OTP service as well.
            route.post("/reset-password", routeHandler7_3(otpService, registryService))

            // --- SUBSCRIPTION & LICENSE REFRESH ---
            route.post("/update-subscription", routeHandler7_4(registryService))
            // This handler takes only registryService, so refreshing a license does not go through
            // the OTP service.
            route.post("/refresh-license", routeHandler7_5(registryService))
}

internal fun Route.entityRoutes(registryService: RegistryService, route: Route = this) {
                    // This is the only GET in this set of single-endpoint helpers. Each of the
                    // next five registers only a POST /Batch on its own route.
                    route.get("/Sync", routeHandler8_2_1_1(registryService))
}

internal fun Route.expedisiRoutes(registryService: RegistryService, route: Route = this) {
                    // Each of these single-handler helpers is bound to a different parent route by
                    // its caller. The repeated "/Batch" paths therefore do not overlap.
                    route.post("/Batch", routeHandler8_2_2_1(registryService))
}

internal fun Route.uangMukaSupplierRoutes(registryService: RegistryService, route: Route = this) {
                            route.post("/Batch", routeHandler8_2_3_1(registryService))
}

internal fun Route.bilyetGiroRoutes(registryService: RegistryService, route: Route = this) {
                            route.post("/Batch", routeHandler8_2_4_1(registryService))
}

internal fun Route.hutangExpedisiRoutes(registryService: RegistryService, route: Route = this) {
                            route.post("/Batch", routeHandler8_2_5_1(registryService))
}

internal fun Route.ocrResolverRoutes(registryService: RegistryService, route: Route = this) {
                            route.post("/Batch", routeHandler8_2_6_1(registryService))
}

internal fun Route.barangRoutes(registryService: RegistryService, route: Route = this) {
                // With no path argument, get and post answer on the parent route itself. For
                // example, GET on the route lists, and POST on the same path goes to the creation
                // handler.
                route.get(routeHandler8_2_13_1(registryService))
                route.get("/VList", routeHandler8_2_13_2(registryService))
                // "/VByKode/{kode}" and "/Kode/{kode}" are separate literal prefixes, so each kode
                // lookup reaches its own handler.
                route.get("/VByKode/{kode}", routeHandler8_2_13_3(registryService))
                // Literal segments such as "/Paged", "/Filtered" and "/Count" never compete with
                // "/{id}", because "/{id}" is registered only for DELETE.
                route.get("/Paged", routeHandler8_2_13_4(registryService))
                route.get("/Filtered", routeHandler8_2_13_5(registryService))
                route.get("/Count", routeHandler8_2_13_6(registryService))
                route.get("/TotalCount", routeHandler8_2_13_7(registryService))
                // {kode} takes a single segment, so a kode containing '/' would not match this
                // route.
                route.get("/Kode/{kode}", routeHandler8_2_13_8(registryService))
                route.post(routeHandler8_2_13_9(registryService))
                route.post("/Batch", routeHandler8_2_13_10(registryService))
                // Deletion is addressed by {id}. The creation POST above has no id in its path.
                route.delete("/{id}", routeHandler8_2_13_11(registryService))
}

internal fun Route.barangMultiPriceRoutes(registryService: RegistryService, route: Route = this) {
                // This route exposes a lookup by kode under "/Barang/{kode}" plus a creation POST,
                // but no batch endpoint.
                route.get("/Barang/{kode}", routeHandler8_2_14_1(registryService))
                route.post(routeHandler8_2_14_2(registryService))
}

internal fun Route.barangVarianRoutes(registryService: RegistryService, route: Route = this) {
                route.get("/Barang/{kode}", routeHandler8_2_15_1(registryService))
                route.post("/Batch", routeHandler8_2_15_2(registryService))
}

internal fun Route.barangUnitRoutes(registryService: RegistryService, route: Route = this) {
                // "/ByKode" and "/ByBarcode" have no path parameter, so the key these lookups use
                // is not part of the path.
                route.get("/ByKode", routeHandler8_2_16_1(registryService))
                route.get("/ByBarcode", routeHandler8_2_16_2(registryService))
                route.post("/Batch", routeHandler8_2_16_3(registryService))
}

internal fun Route.customerRoutes(registryService: RegistryService, route: Route = this) {
                route.get(routeHandler8_2_17_1(registryService))
                route.get("/Paged", routeHandler8_2_17_2(registryService))
                route.get("/Filtered", routeHandler8_2_17_3(registryService))
                route.get("/Count", routeHandler8_2_17_4(registryService))
                route.get("/Kode/{kode}", routeHandler8_2_17_5(registryService))
                route.post(routeHandler8_2_17_6(registryService))
                route.post("/Batch", routeHandler8_2_17_7(registryService))
                route.delete("/{id}", routeHandler8_2_17_8(registryService))
}

internal fun Route.supplierRoutes(registryService: RegistryService, route: Route = this) {
                route.get(routeHandler8_2_18_1(registryService))
                route.get("/Paged", routeHandler8_2_18_2(registryService))
                route.get("/Filtered", routeHandler8_2_18_3(registryService))
                route.get("/Count", routeHandler8_2_18_4(registryService))
                route.get("/Kode/{kode}", routeHandler8_2_18_5(registryService))
                route.post(routeHandler8_2_18_6(registryService))
                route.post("/Batch", routeHandler8_2_18_7(registryService))
                route.delete("/{id}", routeHandler8_2_18_8(registryService))
}

internal fun Route.jualRoutes(registryService: RegistryService, route: Route = this) {
                route.get(routeHandler8_2_19_1(registryService))
                route.post(routeHandler8_2_19_2(registryService))
                route.post("/Batch", routeHandler8_2_19_3(registryService))
                route.delete("/{id}", routeHandler8_2_19_4(registryService))
}

internal fun Route.jualVoidRoutes(registryService: RegistryService, route: Route = this) {
                                // This route accepts only a POST on the parent path. A GET on it
                                // has no handler here.
                                route.post(routeHandler8_2_20_1(registryService))
}

internal fun Route.beliRoutes(registryService: RegistryService, route: Route = this) {
                route.get(routeHandler8_2_24_1(registryService))
                route.post(routeHandler8_2_24_2(registryService))
                route.post("/Batch", routeHandler8_2_24_3(registryService))
                route.delete("/{id}", routeHandler8_2_24_4(registryService))
}

internal fun Route.userRoutes(registryService: RegistryService, route: Route = this) {
                route.get(routeHandler8_2_28_1(registryService))
                // "/Active" is a literal segment next to the bare GET. Both are reads of the same
                // parent route.
                route.get("/Active", routeHandler8_2_28_2(registryService))
                route.post(routeHandler8_2_28_3(registryService))
                route.post("/Batch", routeHandler8_2_28_4(registryService))
}

internal fun Route.biayaRoutes(registryService: RegistryService, route: Route = this) {
                route.get(routeHandler8_2_29_1(registryService))
                route.get("/Filtered", routeHandler8_2_29_2(registryService))
                route.post(routeHandler8_2_29_3(registryService))
                route.post("/Batch", routeHandler8_2_29_4(registryService))
}

internal fun Route.jenisRoutes(registryService: RegistryService, route: Route = this) {
                route.get(routeHandler8_2_30_1(registryService))
}

internal fun Route.lokasiRoutes(registryService: RegistryService, route: Route = this) {
                route.get(routeHandler8_2_31_1(registryService))
                route.post(routeHandler8_2_31_2(registryService))
                route.delete("/{id}", routeHandler8_2_31_3(registryService))
}

internal fun Route.edcRoutes(registryService: RegistryService, route: Route = this) {
                route.get(routeHandler8_2_32_1(registryService))
}

internal fun Route.biayaOperasionalRoutes(registryService: RegistryService, route: Route = this) {
                route.get("/Paged", routeHandler8_2_33_1(registryService))
                route.post(routeHandler8_2_33_2(registryService))
                route.post("/Batch", routeHandler8_2_33_3(registryService))
}

internal fun Route.stockRoutes(registryService: RegistryService, route: Route = this) {
                route.post(routeHandler8_2_34_1(registryService))
                route.post("/Batch", routeHandler8_2_34_2(registryService))
}

internal fun Route.stockUseRoutes(registryService: RegistryService, route: Route = this) {
                route.get("/Paged", routeHandler8_2_35_1(registryService))
                route.post(routeHandler8_2_35_2(registryService))
                route.post("/Batch", routeHandler8_2_35_3(registryService))
                route.delete("/{id}", routeHandler8_2_35_4(registryService))
                // A DELETE on "/{id}" can be reversed through POST "/Undelete/{id}". Both use the
                // same id, which suggests the record is kept after deletion.
                route.post("/Undelete/{id}", routeHandler8_2_35_5(registryService))
}

internal fun Route.returJualRoutes(registryService: RegistryService, route: Route = this) {
                route.get("/Paged", routeHandler8_2_36_1(registryService))
                // Transaction routes use {noTrx} rather than {id} as their key. The details GET,
                // the DELETE and the undelete all use that same key.
                route.get("/Details/{noTrx}", routeHandler8_2_36_2(registryService))
                // POST "/Details/Batch" does not collide with GET "/Details/{noTrx}" because the
                // methods differ. A GET to "/Details/Batch" would, however, be read as noTrx =
                // "Batch".
                route.post("/Details/Batch", routeHandler8_2_36_3(registryService))
                route.post(routeHandler8_2_36_4(registryService))
                route.post("/Batch", routeHandler8_2_36_5(registryService))
                // The DELETE here is keyed by noTrx, matching "/Undelete/{noTrx}" below, so a
                // removed transaction is restored by the same value.
                route.delete("/{noTrx}", routeHandler8_2_36_6(registryService))
                route.post("/Undelete/{noTrx}", routeHandler8_2_36_7(registryService))
}

internal fun Route.returBeliRoutes(registryService: RegistryService, route: Route = this) {
                route.get("/Paged", routeHandler8_2_37_1(registryService))
                route.get("/Details/{noTrx}", routeHandler8_2_37_2(registryService))
                route.post("/Details/Batch", routeHandler8_2_37_3(registryService))
                route.post(routeHandler8_2_37_4(registryService))
                route.post("/Batch", routeHandler8_2_37_5(registryService))
                route.delete("/{noTrx}", routeHandler8_2_37_6(registryService))
                route.post("/Undelete/{noTrx}", routeHandler8_2_37_7(registryService))
}

internal fun Route.hutangRoutes(registryService: RegistryService, route: Route = this) {
                route.get("/Paged", routeHandler8_2_38_1(registryService))
                route.post(routeHandler8_2_38_2(registryService))
                route.post("/Batch", routeHandler8_2_38_3(registryService))
}

internal fun Route.piutangRoutes(registryService: RegistryService, route: Route = this) {
                route.get("/Paged", routeHandler8_2_39_1(registryService))
                route.post(routeHandler8_2_39_2(registryService))
                route.post("/Batch", routeHandler8_2_39_3(registryService))
}

internal fun Route.transferStockRoutes(registryService: RegistryService, route: Route = this) {
                // This group combines a bare-path GET, "/Paged" and "/Details/{noTrx}", but it
                // deletes and undeletes by {id}. Details are fetched by noTrx, while removal takes
                // the id.
                route.get(routeHandler8_2_40_1(registryService))
                route.get("/Paged", routeHandler8_2_40_2(registryService))
                route.get("/Details/{noTrx}", routeHandler8_2_40_3(registryService))
                route.post(routeHandler8_2_40_4(registryService))
                route.post("/Batch", routeHandler8_2_40_5(registryService))
                route.delete("/{id}", routeHandler8_2_40_6(registryService))
                route.post("/Undelete/{id}", routeHandler8_2_40_7(registryService))
}

fun Application.installRoutes(registryService: RegistryService, otpService: OtpService, renewalService: RenewalService) {
    routing {
        route("/registry") {
            installRoutesLambda2(otpService, registryService, this)
            installRoutesLambda3(registryService, otpService, this)
        }
        route("/admin") { tenantRoutes(registryService) }
        route("/renewal") { renewalRoutes(registryService, renewalService) }
        rootRoutes(registryService)
    }
}

private fun routeHandler6_1(otpService: OtpService): RoutingHandler = { handleOtpPost(otpService) }
private fun routeHandler6_2(registryService: RegistryService): RoutingHandler =
    { call.respond(registryService.getTenants(call.request.queryParameters["since"]?.toLongOrNull() ?: 0)) }
private fun routeHandler6_3(registryService: RegistryService): RoutingHandler =
    { respondOrNotFound(registryService.getTenant(call.parameters["email"].orEmpty())) }
private fun routeHandler6_4(otpService: OtpService): RoutingHandler = { handleVerifyOtp(otpService) }
private fun routeHandler6_5(otpService: OtpService, registryService: RegistryService): RoutingHandler =
    { handleRegisterWithOtp(otpService, registryService) }
private fun routeHandler7_1(registryService: RegistryService): RoutingHandler = { respondBootstrapLogin(call, registryService, call.receive()) }
private fun routeHandler7_2(registryService: RegistryService, otpService: OtpService): RoutingHandler =
    { handleOtpRequest(registryService, otpService) }
private fun routeHandler7_3(otpService: OtpService, registryService: RegistryService): RoutingHandler =
    { handleResetPassword(otpService, registryService) }
private fun routeHandler7_4(registryService: RegistryService) = updateSubscription(registryService)
private fun routeHandler7_5(registryService: RegistryService) = routeHandler6_3(registryService)

private fun getTenants(registryService: RegistryService) = routeHandler6_2(registryService)
private fun updateSubscription(registryService: RegistryService): RoutingHandler = { handleUpdateSubscription(registryService) }
private fun deleteTenant(registryService: RegistryService): RoutingHandler = { handleDeleteTenant(registryService) }
private fun postOcrConfig(registryService: RegistryService): RoutingHandler = { handleOcrConfigPost(registryService) }
private fun getOcrConfig(registryService: RegistryService): RoutingHandler =
    { respondOrNotFound(registryService.getOcrConfig(call.parameters["email"].orEmpty())?.let(jsonFormat::parseToJsonElement)) }

private fun postRenewalRequest(registryService: RegistryService, renewalService: RenewalService): RoutingHandler =
    { handleRenewalRequest(registryService, renewalService) }
private fun renewalStatus(renewalService: RenewalService): RoutingHandler = { respondOrNotFound(renewalService.latest(call.parameters["email"]!!)) }
private fun renewalList(renewalService: RenewalService): RoutingHandler = { call.respond(renewalService.list(call.request.queryParameters["status"])) }
private fun renewalById(renewalService: RenewalService): RoutingHandler =
    { respondOrNotFound(call.parameters["id"]?.toLongOrNull()?.let(renewalService::byId)) }
private fun approveRenewal(renewalService: RenewalService, registryService: RegistryService): RoutingHandler =
    { handleRenewalDecision(renewalService, "APPROVED", registryService::extendSubscription) }
private fun rejectRenewal(renewalService: RenewalService): RoutingHandler = { handleRenewalDecision(renewalService, "REJECTED") }
private fun renewalStats(renewalService: RenewalService): RoutingHandler = { call.respond(renewalService.stats()) }

private fun routeHandler8_2_1_1(registryService: RegistryService) = syncGet(registryService, null)
private fun routeHandler8_2_2_1(registryService: RegistryService) = batchPost(registryService, "Expedisi")
private fun routeHandler8_2_3_1(registryService: RegistryService) = batchPost(registryService, "UangMukaSupplier")
private fun routeHandler8_2_4_1(registryService: RegistryService) = batchPost(registryService, "BilyetGiro")
private fun routeHandler8_2_5_1(registryService: RegistryService) = batchPost(registryService, "HutangExpedisi")
private fun routeHandler8_2_6_1(registryService: RegistryService) = batchPost(registryService, "OcrResolver")

private fun routeHandler8_2_13_1(registryService: RegistryService) = listGet(registryService, "Barang")
private fun routeHandler8_2_13_2(registryService: RegistryService) = barangWithStokGet(registryService)
private fun routeHandler8_2_13_3(registryService: RegistryService) = barangWithStokByKodeGet(registryService)
private fun routeHandler8_2_13_4(registryService: RegistryService) = pagedGet(registryService, "Barang")
private fun routeHandler8_2_13_5(registryService: RegistryService) = filteredGet(registryService, "Barang")
private fun routeHandler8_2_13_6(registryService: RegistryService) = countGet(registryService, "Barang")
private fun routeHandler8_2_13_7(registryService: RegistryService) = totalCountGet(registryService, "Barang")
private fun routeHandler8_2_13_8(registryService: RegistryService) = oneByFieldGet(registryService, "Barang", "kode")
private fun routeHandler8_2_13_9(registryService: RegistryService) = recordPost(registryService, "Barang")
private fun routeHandler8_2_13_10(registryService: RegistryService) = batchPost(registryService, "Barang")
private fun routeHandler8_2_13_11(registryService: RegistryService) = deleteBy(registryService, "Barang", "id")

private fun routeHandler8_2_14_1(registryService: RegistryService) = byFieldGet(registryService, "BarangMultiPrice", "kodeBarang", "kode")
private fun routeHandler8_2_14_2(registryService: RegistryService) = recordPost(registryService, "BarangMultiPrice")
private fun routeHandler8_2_15_1(registryService: RegistryService) = byFieldGet(registryService, "BarangVarian", "kodeBarang", "kode")
private fun routeHandler8_2_15_2(registryService: RegistryService) = batchPost(registryService, "BarangVarian")
private fun routeHandler8_2_16_1(registryService: RegistryService) = byFieldGet(registryService, "BarangUnit", "kodeBarang", "kode")
private fun routeHandler8_2_16_2(registryService: RegistryService) = oneByFieldGet(registryService, "BarangUnit", "barcode")
private fun routeHandler8_2_16_3(registryService: RegistryService) = batchPost(registryService, "BarangUnit")

private fun routeHandler8_2_17_1(registryService: RegistryService) = listGet(registryService, "Customer")
private fun routeHandler8_2_17_2(registryService: RegistryService) = pagedGet(registryService, "Customer")
private fun routeHandler8_2_17_3(registryService: RegistryService) = filteredGet(registryService, "Customer")
private fun routeHandler8_2_17_4(registryService: RegistryService) = countGet(registryService, "Customer")
private fun routeHandler8_2_17_5(registryService: RegistryService): RoutingHandler = { customerByKodeRoute(registryService) }
private fun routeHandler8_2_17_6(registryService: RegistryService): RoutingHandler = { customerUpsertRoute(registryService) }
private fun routeHandler8_2_17_7(registryService: RegistryService) = batchPost(registryService, "Customer")
private fun routeHandler8_2_17_8(registryService: RegistryService) = deleteBy(registryService, "Customer", "id")

private fun routeHandler8_2_18_1(registryService: RegistryService) = listGet(registryService, "Supplier")
private fun routeHandler8_2_18_2(registryService: RegistryService) = pagedGet(registryService, "Supplier")
private fun routeHandler8_2_18_3(registryService: RegistryService) = filteredGet(registryService, "Supplier")
private fun routeHandler8_2_18_4(registryService: RegistryService) = countGet(registryService, "Supplier")
private fun routeHandler8_2_18_5(registryService: RegistryService): RoutingHandler = { getSupplier(registryService) }
private fun routeHandler8_2_18_6(registryService: RegistryService): RoutingHandler = { upsertSupplier(registryService) }
private fun routeHandler8_2_18_7(registryService: RegistryService) = batchPost(registryService, "Supplier")
private fun routeHandler8_2_18_8(registryService: RegistryService) = deleteBy(registryService, "Supplier", "id")

private fun routeHandler8_2_19_1(registryService: RegistryService) = listGet(registryService, "Jual")
private fun routeHandler8_2_19_2(registryService: RegistryService) = recordPost(registryService, "Jual")
private fun routeHandler8_2_19_3(registryService: RegistryService) = batchPost(registryService, "Jual")
private fun routeHandler8_2_19_4(registryService: RegistryService) = deleteBy(registryService, "Jual", "id")
private fun routeHandler8_2_20_1(registryService: RegistryService) = recordPost(registryService, "JualVoid")

private fun routeHandler8_2_24_1(registryService: RegistryService) = listGet(registryService, "Beli")
private fun routeHandler8_2_24_2(registryService: RegistryService) = recordPost(registryService, "Beli")
private fun routeHandler8_2_24_3(registryService: RegistryService) = batchPost(registryService, "Beli")
private fun routeHandler8_2_24_4(registryService: RegistryService) = deleteBy(registryService, "Beli", "id")

private fun routeHandler8_2_28_1(registryService: RegistryService) = listGet(registryService, "User")
private fun routeHandler8_2_28_2(registryService: RegistryService) = section(registryService) { db ->
    call.respond(db.live("User").filter { it.text("isActive") == "true" })
}
private fun routeHandler8_2_28_3(registryService: RegistryService) = recordPost(registryService, "User")
private fun routeHandler8_2_28_4(registryService: RegistryService) = batchPost(registryService, "User")

private fun routeHandler8_2_29_1(registryService: RegistryService) = listGet(registryService, "Biaya")
private fun routeHandler8_2_29_2(registryService: RegistryService) = filteredGet(registryService, "Biaya")
private fun routeHandler8_2_29_3(registryService: RegistryService) = recordPost(registryService, "Biaya")
private fun routeHandler8_2_29_4(registryService: RegistryService) = batchPost(registryService, "Biaya")
private fun routeHandler8_2_30_1(registryService: RegistryService) = listGet(registryService, "jenis")
private fun routeHandler8_2_31_1(registryService: RegistryService) = listGet(registryService, "lokasi")
private fun routeHandler8_2_31_2(registryService: RegistryService) = recordPost(registryService, "lokasi")
private fun routeHandler8_2_31_3(registryService: RegistryService) = deleteBy(registryService, "lokasi", "id")
private fun routeHandler8_2_32_1(registryService: RegistryService) = listGet(registryService, "EDC")
private fun routeHandler8_2_33_1(registryService: RegistryService) = pagedGet(registryService, "BiayaOperasional")
private fun routeHandler8_2_33_2(registryService: RegistryService) = recordPost(registryService, "BiayaOperasional")
private fun routeHandler8_2_33_3(registryService: RegistryService) = batchPost(registryService, "BiayaOperasional")

private fun routeHandler8_2_34_1(registryService: RegistryService) = recordPost(registryService, "Stock")
private fun routeHandler8_2_34_2(registryService: RegistryService) = batchPost(registryService, "Stock")
private fun routeHandler8_2_35_1(registryService: RegistryService) = pagedGet(registryService, "StockUse")
private fun routeHandler8_2_35_2(registryService: RegistryService) = recordPost(registryService, "StockUse")
private fun routeHandler8_2_35_3(registryService: RegistryService) = batchPost(registryService, "StockUse")
private fun routeHandler8_2_35_4(registryService: RegistryService) = deleteBy(registryService, "StockUse", "id")
private fun routeHandler8_2_35_5(registryService: RegistryService) = deleteBy(registryService, "StockUse", "id", deleted = 0)

private fun routeHandler8_2_36_1(registryService: RegistryService) = pagedGet(registryService, "ReturJual")
private fun routeHandler8_2_36_2(registryService: RegistryService) = byFieldGet(registryService, "ReturJualDetail", "noTrx")
private fun routeHandler8_2_36_3(registryService: RegistryService) = batchPost(registryService, "ReturJualDetail")
private fun routeHandler8_2_36_4(registryService: RegistryService) = recordPost(registryService, "ReturJual")
private fun routeHandler8_2_36_5(registryService: RegistryService) = batchPost(registryService, "ReturJual")
private fun routeHandler8_2_36_6(registryService: RegistryService) = deleteBy(registryService, "ReturJual", "noTrx")
private fun routeHandler8_2_36_7(registryService: RegistryService): RoutingHandler = { handleReturJualHead(registryService) }

private fun routeHandler8_2_37_1(registryService: RegistryService) = pagedGet(registryService, "ReturBeli")
private fun routeHandler8_2_37_2(registryService: RegistryService) = byFieldGet(registryService, "ReturBeliDetail", "noTrx")
private fun routeHandler8_2_37_3(registryService: RegistryService) = batchPost(registryService, "ReturBeliDetail")
private fun routeHandler8_2_37_4(registryService: RegistryService) = recordPost(registryService, "ReturBeli")
private fun routeHandler8_2_37_5(registryService: RegistryService) = batchPost(registryService, "ReturBeli")
private fun routeHandler8_2_37_6(registryService: RegistryService) = deleteBy(registryService, "ReturBeli", "noTrx")
private fun routeHandler8_2_37_7(registryService: RegistryService): RoutingHandler = { with(ReturBeliStatusHandler(registryService)) { invoke() } }

private fun routeHandler8_2_38_1(registryService: RegistryService) = pagedGet(registryService, "Hutang")
private fun routeHandler8_2_38_2(registryService: RegistryService) = recordPost(registryService, "Hutang")
private fun routeHandler8_2_38_3(registryService: RegistryService) = batchPost(registryService, "Hutang")
private fun routeHandler8_2_39_1(registryService: RegistryService) = pagedGet(registryService, "Piutang")
private fun routeHandler8_2_39_2(registryService: RegistryService) = recordPost(registryService, "Piutang")
private fun routeHandler8_2_39_3(registryService: RegistryService) = batchPost(registryService, "Piutang")

private fun routeHandler8_2_40_1(registryService: RegistryService) = listGet(registryService, "TransferStock")
private fun routeHandler8_2_40_2(registryService: RegistryService) = pagedGet(registryService, "TransferStock")
private fun routeHandler8_2_40_3(registryService: RegistryService) = byFieldGet(registryService, "TransferStockDetail", "noTrx")
private fun routeHandler8_2_40_4(registryService: RegistryService) = recordPost(registryService, "TransferStock")
private fun routeHandler8_2_40_5(registryService: RegistryService) = batchPost(registryService, "TransferStock")
private fun routeHandler8_2_40_6(registryService: RegistryService): RoutingHandler = { deleteTransferStockHead(registryService) }
private fun routeHandler8_2_40_7(registryService: RegistryService): RoutingHandler = { postTransferStockHead(registryService) }

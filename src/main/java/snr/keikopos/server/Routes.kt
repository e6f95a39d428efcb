/*
 * Builds the Ktor routing table for the whole server and the handlers that sit behind it.
 * installRoutes places registration, OTP, login and password-reset endpoints under /registry,
 * tenant management and OCR configuration under /admin, subscription renewals under /renewal, and
 * the point-of-sale data endpoints through rootRoutes. The Route helpers only attach paths, while
 * the private factories at the bottom return RoutingHandler lambdas that capture the services
 * given to installRoutes, so every request shares those same instances. Most data handlers come
 * from generic factories keyed by an entity-name string, so that string is all that separates, for
 * example, a Barang batch from a Customer batch.
 */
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

/**
 * Handles an OTP send request whose email may arrive in a JSON body or in the query string. Only a
 * JSON content type makes it read the body; any other content type leaves body null, so both the
 * email and the optional code must then come from elsewhere.
 */
internal suspend fun RoutingContext.handleOtpPost(otpService: OtpService) {
    val contentType = call.request.contentType()

    // A JSON request with a null body throws CannotTransformContentToTypeException instead of
    // falling back to the query string, so a client that declares JSON must send a real
    // OtpRequest.
    val body: OtpRequest? = if (contentType.match(ContentType.Application.Json)) {
        // Pastikan body terbaca dengan benar
        call.receiveNullable<OtpRequest>() ?: throw CannotTransformContentToTypeException(
            typeOf<OtpRequest>()
        )
    } else null

    // Prioritas pengambilan Email: 
    // Cek dari Body dulu, kalau tidak ada baru cek URL Query
    val targetEmail = body?.email ?: call.request.queryParameters["email"]

    if (targetEmail != null) {
        // Panggil service dengan 'code' dari body, jika ada.
        otpService.generateAndSendOtp(targetEmail, body?.code)
        call.respond(HttpStatusCode.OK, GenericResponse(true, "OTP Sent"))
    } else {
        // The error reply is a bare string, while the success reply is a GenericResponse, so
        // clients see two different body shapes depending on the outcome.
        call.respond(HttpStatusCode.BadRequest, "Email diperlukan")
    }
}

/**
 * Validates master credentials and, on success, answers in one response with a token plus the
 * tenant's users, company record and access rights. This saves the client from making separate
 * sync calls right after login.
 */
suspend fun respondBootstrapLogin(call: ApplicationCall, registryService: RegistryService, req: LoginRequest) {
    // A null result means the credentials were rejected; only a non-null login is passed on to
    // token creation.
    val registryLogin = registryService.validateLogin(req.email, req.password)
    if (registryLogin != null) {
        // The tenant database can be absent even after a valid login; every query below is chained
        // with ?. and ends in emptyList(), so a missing database gives empty lists instead of an
        // error.
        val tenantDb = registryService.getTenantDb(req.email)
        val users = tenantDb?.userDao()?.getAllUsers()?.map { it.toModel() } ?: emptyList()
        // getPerusahaan yields a single record, which is wrapped in a one-element list so the
        // response field keeps a list shape; no record gives an empty list.
        val perusahaan = tenantDb?.perusahaanDao()?.getPerusahaan()?.let { listOf(it.toModel()) } ?: emptyList()
        val hakAkses = tenantDb?.hakAksesDao()?.getAllHakAkses()?.map { it.toModel() } ?: emptyList()
        // usersSeeded is worked out from the list just loaded, so a tenant whose user table is
        // empty gets false and the client can tell that no users exist yet.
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
        // Returning here matters, because the 401 reply below would otherwise be sent a second
        // time on the same call.
        return
    }

    // The status is set before respond so the failure body goes out with 401 rather than the
    // default 200.
    call.response.status(HttpStatusCode.Unauthorized)
    call.respond(
        LoginBootstrapResponse(
            success = false,
            errorMessage = "Email atau Password salah"
        )
    )
}

/**
 * Returns true only when an Authorization header is present and verifyAuthToken accepts its token
 * for the given email. It does not respond itself, so callers must send their own rejection when
 * it returns false.
 */
fun requireValidAuth(call: ApplicationCall, email: String): Boolean {
    val header = call.request.headers["Authorization"] ?: return false
    // removePrefix is case-sensitive and strips only "Bearer " with one space: "Bearer abc "
    // becomes "abc", but "bearer abc" is passed on whole as "bearer abc".
    val token = header.removePrefix("Bearer ").trim()
    return verifyAuthToken(token, email)
}

/**
 * Mounted under /admin by installRoutes, so these paths become /admin/tenants, /admin/ocr-config
 * and so on.
 */
private fun Route.tenantRoutes(registryService: RegistryService) {
    get("/tenants", getTenants(registryService))
    // The same updateSubscription factory is also registered as /registry/update-subscription in
    // accountRoutes, so both paths run the same handling.
    post("/update-subscription", updateSubscription(registryService))
    post("/delete-tenant", deleteTenant(registryService))
    post("/ocr-config", postOcrConfig(registryService))
    get("/ocr-config", getOcrConfig(registryService))
}

/**
 * Mounted under /renewal. Ktor ranks constant path segments above parameters, so /list and /stats
 * still reach their own handlers even though /{id} could match those segments too.
 */
private fun Route.renewalRoutes(registryService: RegistryService, renewalService: RenewalService) {
    post("/request", postRenewalRequest(registryService, renewalService))
    get("/status/{email}", renewalStatus(renewalService))
    get("/list", renewalList(renewalService))
    get("/{id}", renewalById(renewalService))
    // Approve and reject share handleRenewalDecision; only approve passes the
    // subscription-extension callback, so a rejection never changes the tenant's subscription.
    post("/{id}/approve", approveRenewal(renewalService, registryService))
    post("/{id}/reject", rejectRenewal(renewalService))
    get("/stats", renewalStats(renewalService))
}

// Route-registration helpers for the OTP, registry and POS data endpoints.
// Each helper attaches a group of HTTP handlers to a route; the handler factories
// are declared elsewhere in this file.

private fun registrationRoutes(otpService: OtpService, registryService: RegistryService, route: Route) {
    // installRoutes calls this with the /registry route, so the paths here resolve to
    // /registry/send-otp, /registry/Sync and so on.
    route.post("/send-otp", sendOtpPost(otpService))
    // This /Sync sits on the parent route passed into this helper.
    // entityRoutes registers another /Sync on whatever route it is
    // given, and the two do not clash as long as those parent routes differ.
    route.get("/Sync", getTenants(registryService))
    // The {email} segment feeds tenantByEmailGet, which reads call.parameters["email"].
    route.get("/Email/{email}", tenantByEmailGet(registryService))
    route.post("/verify-otp", verifyOtpPost(otpService))
    // --- REGISTER WITH OTP ---
    route.post("/register-with-otp", registerWithOtpPost(otpService, registryService))
}

/**
 * Shares the /registry route with registrationRoutes; the paths in the two helpers must stay
 * distinct, or Ktor would have two handlers competing for one path.
 */
private fun accountRoutes(registryService: RegistryService, otpService: OtpService, route: Route) {
    // --- LOGIN MASTER ---
    route.post("/login-master", loginMasterPost(registryService))

    // --- PASSWORD RESET ---
    route.post("/reset-password-request", resetPasswordRequestPost(registryService, otpService))
    route.post("/reset-password", resetPasswordPost(otpService, registryService))

    // --- SUBSCRIPTION & LICENSE REFRESH ---
    route.post("/update-subscription", updateSubscription(registryService))
    // Reuses the same handler factory as /registry/Email/{email}, so this POST answers with
    // whatever registryService.getTenant returns for the email parameter.
    route.post("/refresh-license", tenantByEmailGet(registryService))
}

/**
 * Every data-route helper from here on takes an optional route that defaults to the receiver. A
 * caller can run it inside a route { } block or hand it another Route, and the paths attach to
 * that one.
 */
internal fun Route.entityRoutes(registryService: RegistryService, route: Route = this) {
    route.get("/Sync", entitySyncGet(registryService))
}

internal fun Route.expedisiRoutes(registryService: RegistryService, route: Route = this) {
    route.post("/Batch", expedisiBatchPost(registryService))
}

internal fun Route.uangMukaSupplierRoutes(registryService: RegistryService, route: Route = this) {
    route.post("/Batch", uangMukaSupplierBatchPost(registryService))
}

internal fun Route.bilyetGiroRoutes(registryService: RegistryService, route: Route = this) {
    route.post("/Batch", bilyetGiroBatchPost(registryService))
}

internal fun Route.hutangExpedisiRoutes(registryService: RegistryService, route: Route = this) {
    route.post("/Batch", hutangExpedisiBatchPost(registryService))
}

internal fun Route.ocrResolverRoutes(registryService: RegistryService, route: Route = this) {
    route.post("/Batch", ocrResolverBatchPost(registryService))
}

/**
 * A route.get or route.post with no path string registers on the route itself, so the list GET and
 * the single-record POST answer at the group's base path.
 */
internal fun Route.barangRoutes(registryService: RegistryService, route: Route = this) {
    route.get(barangGet(registryService))
    route.get("/VList", barangVListGet(registryService))
    route.get("/VByKode/{kode}", barangVByKodeGet(registryService))
    route.get("/Paged", barangPagedGet(registryService))
    route.get("/Filtered", barangFilteredGet(registryService))
    route.get("/Count", barangCountGet(registryService))
    route.get("/TotalCount", barangTotalCountGet(registryService))
    route.get("/Kode/{kode}", barangKodeGet(registryService))
    route.post(barangPost(registryService))
    route.post("/Batch", barangBatchPost(registryService))
    // Deletes are keyed by the {id} path segment, which deleteBy is told to read through its "id"
    // argument.
    route.delete("/{id}", barangDelete(registryService))
}

internal fun Route.barangMultiPriceRoutes(registryService: RegistryService, route: Route = this) {
    // The segment is named {kode}, while the field string given to byFieldGet is "kodeBarang"; the
    // factory receives both, as the fourth and third arguments.
    route.get("/Barang/{kode}", barangMultiPriceBarangGet(registryService))
    route.post(barangMultiPricePost(registryService))
}

internal fun Route.barangVarianRoutes(registryService: RegistryService, route: Route = this) {
    route.get("/Barang/{kode}", barangVarianBarangGet(registryService))
    route.post("/Batch", barangVarianBatchPost(registryService))
}

internal fun Route.barangUnitRoutes(registryService: RegistryService, route: Route = this) {
    // Neither /ByKode nor /ByBarcode declares a path segment.
    route.get("/ByKode", barangUnitByKodeGet(registryService))
    route.get("/ByBarcode", barangUnitByBarcodeGet(registryService))
    route.post("/Batch", barangUnitBatchPost(registryService))
}

/**
 * Customer and supplier groups have the same shape as Barang, but their Kode lookup and
 * single-record POST go to dedicated handlers instead of the generic factories.
 */
internal fun Route.customerRoutes(registryService: RegistryService, route: Route = this) {
    route.get(customerGet(registryService))
    route.get("/Paged", customerPagedGet(registryService))
    route.get("/Filtered", customerFilteredGet(registryService))
    route.get("/Count", customerCountGet(registryService))
    route.get("/Kode/{kode}", customerKodeGet(registryService))
    route.post(customerPost(registryService))
    route.post("/Batch", customerBatchPost(registryService))
    route.delete("/{id}", customerDelete(registryService))
}

internal fun Route.supplierRoutes(registryService: RegistryService, route: Route = this) {
    route.get(supplierGet(registryService))
    route.get("/Paged", supplierPagedGet(registryService))
    route.get("/Filtered", supplierFilteredGet(registryService))
    route.get("/Count", supplierCountGet(registryService))
    route.get("/Kode/{kode}", supplierKodeGet(registryService))
    route.post(supplierPost(registryService))
    route.post("/Batch", supplierBatchPost(registryService))
    route.delete("/{id}", supplierDelete(registryService))
}

/**
 * Voids use a separate group (jualVoidRoutes) that posts to the "JualVoid" entity, not the "Jual"
 * entity that this group handles.
 */
internal fun Route.jualRoutes(registryService: RegistryService, route: Route = this) {
    route.get(jualGet(registryService))
    route.post(jualPost(registryService))
    route.post("/Batch", jualBatchPost(registryService))
    route.delete("/{id}", jualDelete(registryService))
}

internal fun Route.jualVoidRoutes(registryService: RegistryService, route: Route = this) {
    route.post(jualVoidPost(registryService))
}

internal fun Route.beliRoutes(registryService: RegistryService, route: Route = this) {
    route.get(beliGet(registryService))
    route.post(beliPost(registryService))
    route.post("/Batch", beliBatchPost(registryService))
    route.delete("/{id}", beliDelete(registryService))
}

/**
 * /Active filters rows in memory (see userActiveGet); the plain GET goes through listGet.
 */
internal fun Route.userRoutes(registryService: RegistryService, route: Route = this) {
    route.get(userGet(registryService))
    route.get("/Active", userActiveGet(registryService))
    route.post(userPost(registryService))
    route.post("/Batch", userBatchPost(registryService))
}

internal fun Route.biayaRoutes(registryService: RegistryService, route: Route = this) {
    route.get(biayaGet(registryService))
    route.get("/Filtered", biayaFilteredGet(registryService))
    route.post(biayaPost(registryService))
    route.post("/Batch", biayaBatchPost(registryService))
}

internal fun Route.jenisRoutes(registryService: RegistryService, route: Route = this) {
    route.get(jenisGet(registryService))
}

internal fun Route.lokasiRoutes(registryService: RegistryService, route: Route = this) {
    route.get(lokasiGet(registryService))
    route.post(lokasiPost(registryService))
    route.delete("/{id}", lokasiDelete(registryService))
}

internal fun Route.edcRoutes(registryService: RegistryService, route: Route = this) {
    route.get(edcGet(registryService))
}

/**
 * Only paged reading is exposed for this entity; it has no plain list GET and no delete.
 */
internal fun Route.biayaOperasionalRoutes(registryService: RegistryService, route: Route = this) {
    route.get("/Paged", biayaOperasionalPagedGet(registryService))
    route.post(biayaOperasionalPost(registryService))
    route.post("/Batch", biayaOperasionalBatchPost(registryService))
}

internal fun Route.stockRoutes(registryService: RegistryService, route: Route = this) {
    route.post(stockPost(registryService))
    route.post("/Batch", stockBatchPost(registryService))
}

/**
 * Delete and Undelete use the same {id} key; their handlers differ only in the deleted argument
 * given to deleteBy.
 */
internal fun Route.stockUseRoutes(registryService: RegistryService, route: Route = this) {
    route.get("/Paged", stockUsePagedGet(registryService))
    route.post(stockUsePost(registryService))
    route.post("/Batch", stockUseBatchPost(registryService))
    route.delete("/{id}", stockUseDelete(registryService))
    route.post("/Undelete/{id}", stockUseUndeletePost(registryService))
}

/**
 * Return records are keyed by {noTrx} rather than {id}, and their detail lines have their own
 * /Details paths for reading and batch upload.
 */
internal fun Route.returJualRoutes(registryService: RegistryService, route: Route = this) {
    route.get("/Paged", returJualPagedGet(registryService))
    route.get("/Details/{noTrx}", returJualDetailsGet(registryService))
    route.post("/Details/Batch", returJualDetailsBatchPost(registryService))
    route.post(returJualPost(registryService))
    route.post("/Batch", returJualBatchPost(registryService))
    route.delete("/{noTrx}", returJualDelete(registryService))
    // Unlike StockUse, undeleting a sales return goes to a dedicated handler, not to deleteBy.
    route.post("/Undelete/{noTrx}", returJualUndeletePost(registryService))
}

/**
 * Has the same layout as returJualRoutes, with ReturBeli entity names, and Undelete goes to a
 * dedicated handler too.
 */
internal fun Route.returBeliRoutes(registryService: RegistryService, route: Route = this) {
    route.get("/Paged", returBeliPagedGet(registryService))
    route.get("/Details/{noTrx}", returBeliDetailsGet(registryService))
    route.post("/Details/Batch", returBeliDetailsBatchPost(registryService))
    route.post(returBeliPost(registryService))
    route.post("/Batch", returBeliBatchPost(registryService))
    route.delete("/{noTrx}", returBeliDelete(registryService))
    route.post("/Undelete/{noTrx}", returBeliUndeletePost(registryService))
}

internal fun Route.hutangRoutes(registryService: RegistryService, route: Route = this) {
    route.get("/Paged", hutangPagedGet(registryService))
    route.post(hutangPost(registryService))
    route.post("/Batch", hutangBatchPost(registryService))
}

internal fun Route.piutangRoutes(registryService: RegistryService, route: Route = this) {
    route.get("/Paged", piutangPagedGet(registryService))
    route.post(piutangPost(registryService))
    route.post("/Batch", piutangBatchPost(registryService))
}

/**
 * Transfers are deleted and undeleted by {id}, yet their details are fetched by {noTrx}.
 */
internal fun Route.transferStockRoutes(registryService: RegistryService, route: Route = this) {
    route.get(transferStockGet(registryService))
    route.get("/Paged", transferStockPagedGet(registryService))
    route.get("/Details/{noTrx}", transferStockDetailsGet(registryService))
    route.post(transferStockPost(registryService))
    route.post("/Batch", transferStockBatchPost(registryService))
    // Delete and Undelete both go to dedicated head handlers, not to deleteBy.
    route.delete("/{id}", transferStockDelete(registryService))
    route.post("/Undelete/{id}", transferStockUndeletePost(registryService))
}

/**
 * Entry point that builds the whole routing tree once. The three services are captured by the
 * handler lambdas at this point, so they must be fully built before the call.
 */
fun Application.installRoutes(registryService: RegistryService, otpService: OtpService, renewalService: RenewalService) {
    routing {
        // Both registrationRoutes and accountRoutes get the same /registry Route object as this.
        route("/registry") {
            registrationRoutes(otpService, registryService, this)
            accountRoutes(registryService, otpService, this)
        }
        route("/admin") { tenantRoutes(registryService) }
        route("/renewal") { renewalRoutes(registryService, renewalService) }
        // Routes registered by rootRoutes sit at the server root, beside the three prefixed
        // groups.
        rootRoutes(registryService)
    }
}

/**
 * RoutingHandler is a suspend lambda with RoutingContext as its receiver; each factory below
 * returns one, capturing its service, and the lambda runs once per matching request.
 */
private fun sendOtpPost(otpService: OtpService): RoutingHandler = { handleOtpPost(otpService) }
/**
 * A missing or non-numeric since parameter falls back to 0; for example ?since=abc and no
 * parameter at all both call getTenants(0).
 */
private fun getTenants(registryService: RegistryService): RoutingHandler =
    { call.respond(registryService.getTenants(call.request.queryParameters["since"]?.toLongOrNull() ?: 0)) }
/**
 * orEmpty turns a missing email parameter into "" before the lookup, so getTenant always receives
 * a non-null String.
 */
private fun tenantByEmailGet(registryService: RegistryService): RoutingHandler =
    { respondOrNotFound(registryService.getTenant(call.parameters["email"].orEmpty())) }
private fun verifyOtpPost(otpService: OtpService): RoutingHandler = { handleVerifyOtp(otpService) }
private fun registerWithOtpPost(otpService: OtpService, registryService: RegistryService): RoutingHandler =
    { handleRegisterWithOtp(otpService, registryService) }
/**
 * call.receive() takes LoginRequest as its type from respondBootstrapLogin's parameter, so the
 * body is deserialized as that type.
 */
private fun loginMasterPost(registryService: RegistryService): RoutingHandler = { respondBootstrapLogin(call, registryService, call.receive()) }
private fun resetPasswordRequestPost(registryService: RegistryService, otpService: OtpService): RoutingHandler =
    { handleOtpRequest(registryService, otpService) }
private fun resetPasswordPost(otpService: OtpService, registryService: RegistryService): RoutingHandler =
    { handleResetPassword(otpService, registryService) }

private fun updateSubscription(registryService: RegistryService): RoutingHandler = { handleUpdateSubscription(registryService) }
private fun deleteTenant(registryService: RegistryService): RoutingHandler = { handleDeleteTenant(registryService) }
private fun postOcrConfig(registryService: RegistryService): RoutingHandler = { handleOcrConfigPost(registryService) }
/**
 * The stored config string is parsed with jsonFormat so it goes out as a JSON structure rather
 * than a quoted string. A null config skips parsing, and stored text that isn't valid JSON makes
 * parseToJsonElement throw.
 */
private fun getOcrConfig(registryService: RegistryService): RoutingHandler =
    { respondOrNotFound(registryService.getOcrConfig(call.parameters["email"].orEmpty())?.let(jsonFormat::parseToJsonElement)) }

private fun postRenewalRequest(registryService: RegistryService, renewalService: RenewalService): RoutingHandler =
    { handleRenewalRequest(registryService, renewalService) }
/**
 * The !! relies on the route shape: this factory is only mounted on /status/{email}, where the
 * matched route has an email segment.
 */
private fun renewalStatus(renewalService: RenewalService): RoutingHandler = { respondOrNotFound(renewalService.latest(call.parameters["email"]!!)) }
/**
 * The status query parameter is optional; when absent, list receives null.
 */
private fun renewalList(renewalService: RenewalService): RoutingHandler = { call.respond(renewalService.list(call.request.queryParameters["status"])) }
/**
 * A non-numeric id such as "abc" gives null from toLongOrNull, so byId is never called and
 * respondOrNotFound receives null.
 */
private fun renewalById(renewalService: RenewalService): RoutingHandler =
    { respondOrNotFound(call.parameters["id"]?.toLongOrNull()?.let(renewalService::byId)) }
/**
 * The status strings "APPROVED" and "REJECTED" are passed verbatim, so they must match whatever
 * values RenewalService stores and filters on.
 */
private fun approveRenewal(renewalService: RenewalService, registryService: RegistryService): RoutingHandler =
    { handleRenewalDecision(renewalService, "APPROVED", registryService::extendSubscription) }
private fun rejectRenewal(renewalService: RenewalService): RoutingHandler = { handleRenewalDecision(renewalService, "REJECTED") }
private fun renewalStats(renewalService: RenewalService): RoutingHandler = { call.respond(renewalService.stats()) }

/**
 * Passes null as the entity name to syncGet, where every other generic factory below gets a
 * concrete name.
 */
private fun entitySyncGet(registryService: RegistryService) = syncGet(registryService, null)
/**
 * These batch endpoints differ only in the entity-name string; renaming one of these strings
 * changes which entity the endpoint writes.
 */
private fun expedisiBatchPost(registryService: RegistryService) = batchPost(registryService, "Expedisi")
private fun uangMukaSupplierBatchPost(registryService: RegistryService) = batchPost(registryService, "UangMukaSupplier")
private fun bilyetGiroBatchPost(registryService: RegistryService) = batchPost(registryService, "BilyetGiro")
private fun hutangExpedisiBatchPost(registryService: RegistryService) = batchPost(registryService, "HutangExpedisi")
private fun ocrResolverBatchPost(registryService: RegistryService) = batchPost(registryService, "OcrResolver")

private fun barangGet(registryService: RegistryService) = listGet(registryService, "Barang")
/**
 * The V endpoints use dedicated barangWithStok factories rather than the generic ones, so they are
 * built differently from the plain Barang list.
 */
private fun barangVListGet(registryService: RegistryService) = barangWithStokGet(registryService)
private fun barangVByKodeGet(registryService: RegistryService) = barangWithStokByKodeGet(registryService)
private fun barangPagedGet(registryService: RegistryService) = pagedGet(registryService, "Barang")
private fun barangFilteredGet(registryService: RegistryService) = filteredGet(registryService, "Barang")
private fun barangCountGet(registryService: RegistryService) = countGet(registryService, "Barang")
private fun barangTotalCountGet(registryService: RegistryService) = totalCountGet(registryService, "Barang")
/**
 * oneByFieldGet gets the field "kode", which is also the name of the {kode} segment on
 * /Kode/{kode}.
 */
private fun barangKodeGet(registryService: RegistryService) = oneByFieldGet(registryService, "Barang", "kode")
private fun barangPost(registryService: RegistryService) = recordPost(registryService, "Barang")
private fun barangBatchPost(registryService: RegistryService) = batchPost(registryService, "Barang")
private fun barangDelete(registryService: RegistryService) = deleteBy(registryService, "Barang", "id")

private fun barangMultiPriceBarangGet(registryService: RegistryService) = byFieldGet(registryService, "BarangMultiPrice", "kodeBarang", "kode")
private fun barangMultiPricePost(registryService: RegistryService) = recordPost(registryService, "BarangMultiPrice")
private fun barangVarianBarangGet(registryService: RegistryService) = byFieldGet(registryService, "BarangVarian", "kodeBarang", "kode")
private fun barangVarianBatchPost(registryService: RegistryService) = batchPost(registryService, "BarangVarian")
private fun barangUnitByKodeGet(registryService: RegistryService) = byFieldGet(registryService, "BarangUnit", "kodeBarang", "kode")
/**
 * Barcode lookup uses the single-result factory, while /ByKode on the same group uses byFieldGet.
 */
private fun barangUnitByBarcodeGet(registryService: RegistryService) = oneByFieldGet(registryService, "BarangUnit", "barcode")
private fun barangUnitBatchPost(registryService: RegistryService) = batchPost(registryService, "BarangUnit")

private fun customerGet(registryService: RegistryService) = listGet(registryService, "Customer")
private fun customerPagedGet(registryService: RegistryService) = pagedGet(registryService, "Customer")
private fun customerFilteredGet(registryService: RegistryService) = filteredGet(registryService, "Customer")
private fun customerCountGet(registryService: RegistryService) = countGet(registryService, "Customer")
/**
 * Customer and supplier Kode lookups and upserts are written by hand instead of going through
 * oneByFieldGet and recordPost as Barang does.
 */
private fun customerKodeGet(registryService: RegistryService): RoutingHandler = { customerByKodeRoute(registryService) }
private fun customerPost(registryService: RegistryService): RoutingHandler = { customerUpsertRoute(registryService) }
private fun customerBatchPost(registryService: RegistryService) = batchPost(registryService, "Customer")
private fun customerDelete(registryService: RegistryService) = deleteBy(registryService, "Customer", "id")

private fun supplierGet(registryService: RegistryService) = listGet(registryService, "Supplier")
private fun supplierPagedGet(registryService: RegistryService) = pagedGet(registryService, "Supplier")
private fun supplierFilteredGet(registryService: RegistryService) = filteredGet(registryService, "Supplier")
private fun supplierCountGet(registryService: RegistryService) = countGet(registryService, "Supplier")
private fun supplierKodeGet(registryService: RegistryService): RoutingHandler = { getSupplier(registryService) }
private fun supplierPost(registryService: RegistryService): RoutingHandler = { upsertSupplier(registryService) }
private fun supplierBatchPost(registryService: RegistryService) = batchPost(registryService, "Supplier")
private fun supplierDelete(registryService: RegistryService) = deleteBy(registryService, "Supplier", "id")

private fun jualGet(registryService: RegistryService) = listGet(registryService, "Jual")
private fun jualPost(registryService: RegistryService) = recordPost(registryService, "Jual")
private fun jualBatchPost(registryService: RegistryService) = batchPost(registryService, "Jual")
private fun jualDelete(registryService: RegistryService) = deleteBy(registryService, "Jual", "id")
private fun jualVoidPost(registryService: RegistryService) = recordPost(registryService, "JualVoid")

private fun beliGet(registryService: RegistryService) = listGet(registryService, "Beli")
private fun beliPost(registryService: RegistryService) = recordPost(registryService, "Beli")
private fun beliBatchPost(registryService: RegistryService) = batchPost(registryService, "Beli")
private fun beliDelete(registryService: RegistryService) = deleteBy(registryService, "Beli", "id")

private fun userGet(registryService: RegistryService) = listGet(registryService, "User")
/**
 * The comparison is exact and case-sensitive on the string form, so a row whose isActive text is
 * "True" or "1" is left out; only "true" passes.
 */
private fun userActiveGet(registryService: RegistryService) = section(registryService) { db ->
    call.respond(db.live("User").filter { it.text("isActive") == "true" })
}
private fun userPost(registryService: RegistryService) = recordPost(registryService, "User")
private fun userBatchPost(registryService: RegistryService) = batchPost(registryService, "User")

private fun biayaGet(registryService: RegistryService) = listGet(registryService, "Biaya")
private fun biayaFilteredGet(registryService: RegistryService) = filteredGet(registryService, "Biaya")
private fun biayaPost(registryService: RegistryService) = recordPost(registryService, "Biaya")
private fun biayaBatchPost(registryService: RegistryService) = batchPost(registryService, "Biaya")
/**
 * Entity names are passed exactly as written; "jenis" and "lokasi" are lowercase unlike the
 * others, so any change must keep the exact spelling.
 */
private fun jenisGet(registryService: RegistryService) = listGet(registryService, "jenis")
private fun lokasiGet(registryService: RegistryService) = listGet(registryService, "lokasi")
private fun lokasiPost(registryService: RegistryService) = recordPost(registryService, "lokasi")
private fun lokasiDelete(registryService: RegistryService) = deleteBy(registryService, "lokasi", "id")
private fun edcGet(registryService: RegistryService) = listGet(registryService, "EDC")
private fun biayaOperasionalPagedGet(registryService: RegistryService) = pagedGet(registryService, "BiayaOperasional")
private fun biayaOperasionalPost(registryService: RegistryService) = recordPost(registryService, "BiayaOperasional")
private fun biayaOperasionalBatchPost(registryService: RegistryService) = batchPost(registryService, "BiayaOperasional")

private fun stockPost(registryService: RegistryService) = recordPost(registryService, "Stock")
private fun stockBatchPost(registryService: RegistryService) = batchPost(registryService, "Stock")
private fun stockUsePagedGet(registryService: RegistryService) = pagedGet(registryService, "StockUse")
private fun stockUsePost(registryService: RegistryService) = recordPost(registryService, "StockUse")
private fun stockUseBatchPost(registryService: RegistryService) = batchPost(registryService, "StockUse")
private fun stockUseDelete(registryService: RegistryService) = deleteBy(registryService, "StockUse", "id")
/**
 * Undelete reuses deleteBy with deleted = 0, so it finds the row by the same "id" key as the
 * delete and differs only in that value.
 */
private fun stockUseUndeletePost(registryService: RegistryService) = deleteBy(registryService, "StockUse", "id", deleted = 0)

private fun returJualPagedGet(registryService: RegistryService) = pagedGet(registryService, "ReturJual")
/**
 * The three-argument byFieldGet is used where the field and the route segment share one name,
 * noTrx.
 */
private fun returJualDetailsGet(registryService: RegistryService) = byFieldGet(registryService, "ReturJualDetail", "noTrx")
private fun returJualDetailsBatchPost(registryService: RegistryService) = batchPost(registryService, "ReturJualDetail")
private fun returJualPost(registryService: RegistryService) = recordPost(registryService, "ReturJual")
private fun returJualBatchPost(registryService: RegistryService) = batchPost(registryService, "ReturJual")
/**
 * Sales-return deletes are keyed by noTrx, matching the {noTrx} segment in returJualRoutes.
 */
private fun returJualDelete(registryService: RegistryService) = deleteBy(registryService, "ReturJual", "noTrx")
private fun returJualUndeletePost(registryService: RegistryService): RoutingHandler = { handleReturJualHead(registryService) }

private fun returBeliPagedGet(registryService: RegistryService) = pagedGet(registryService, "ReturBeli")
private fun returBeliDetailsGet(registryService: RegistryService) = byFieldGet(registryService, "ReturBeliDetail", "noTrx")
private fun returBeliDetailsBatchPost(registryService: RegistryService) = batchPost(registryService, "ReturBeliDetail")
private fun returBeliPost(registryService: RegistryService) = recordPost(registryService, "ReturBeli")
private fun returBeliBatchPost(registryService: RegistryService) = batchPost(registryService, "ReturBeli")
private fun returBeliDelete(registryService: RegistryService) = deleteBy(registryService, "ReturBeli", "noTrx")
/**
 * A new ReturBeliStatusHandler is built for each request, and with() makes it the receiver of
 * invoke() while the RoutingContext stays in scope as the outer receiver.
 */
private fun returBeliUndeletePost(registryService: RegistryService): RoutingHandler = { with(ReturBeliStatusHandler(registryService)) { invoke() } }

private fun hutangPagedGet(registryService: RegistryService) = pagedGet(registryService, "Hutang")
private fun hutangPost(registryService: RegistryService) = recordPost(registryService, "Hutang")
private fun hutangBatchPost(registryService: RegistryService) = batchPost(registryService, "Hutang")
private fun piutangPagedGet(registryService: RegistryService) = pagedGet(registryService, "Piutang")
private fun piutangPost(registryService: RegistryService) = recordPost(registryService, "Piutang")
private fun piutangBatchPost(registryService: RegistryService) = batchPost(registryService, "Piutang")

private fun transferStockGet(registryService: RegistryService) = listGet(registryService, "TransferStock")
private fun transferStockPagedGet(registryService: RegistryService) = pagedGet(registryService, "TransferStock")
private fun transferStockDetailsGet(registryService: RegistryService) = byFieldGet(registryService, "TransferStockDetail", "noTrx")
private fun transferStockPost(registryService: RegistryService) = recordPost(registryService, "TransferStock")
private fun transferStockBatchPost(registryService: RegistryService) = batchPost(registryService, "TransferStock")
/**
 * Both transfer head operations go to dedicated functions instead of deleteBy, unlike StockUse,
 * whose delete and undelete share one factory.
 */
private fun transferStockDelete(registryService: RegistryService): RoutingHandler = { deleteTransferStockHead(registryService) }
private fun transferStockUndeletePost(registryService: RegistryService): RoutingHandler = { undeleteTransferStockHead(registryService) }

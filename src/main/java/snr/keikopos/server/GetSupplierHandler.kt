/*
 * Finds one supplier by kode in the tenant database chosen by email, and replies with its model or
 * 404 NotFound.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.toModel

suspend fun RoutingContext.getSupplier(registryService: RegistryService) {
    // The !! throws if the route does not define both email and kode.
    val email: String = call.parameters["email"]!!
    val kode: String = call.parameters["kode"]!!
    val db = registryService.getTenantDb(email)
    if (db == null) { call.respond(HttpStatusCode.NotFound); return }
    val s = db.supplierDao().selectByKode(kode)
    if (s != null) call.respond(s.toModel())
    else call.respond(HttpStatusCode.NotFound)
}

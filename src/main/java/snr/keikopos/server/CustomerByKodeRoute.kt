/*
 * Resolves a tenant database from the email path parameter and answers with the customer matching
 * kode, converted to its model, or with 404 when none exists.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.toModel

suspend fun RoutingContext.customerByKodeRoute(registryService: RegistryService) {
    val email = call.parameters["email"]!!
    val kode = call.parameters["kode"]!!
    // An unknown tenant ends the handler with 404 before any query runs.
    val db = registryService.getTenantDb(email) ?: run {
        call.respond(HttpStatusCode.NotFound)
        return
    }
    val dao = db.customerDao()
    val c = dao.selectByKode(kode)
    if (c != null) call.respond(toModel(c))
    else call.respond(HttpStatusCode.NotFound)
}

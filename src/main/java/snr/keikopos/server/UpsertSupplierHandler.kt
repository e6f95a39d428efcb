/*
 * Saves a supplier from the request body into the tenant database chosen by email, replying 200
 * OK, or 404 when the tenant is unknown.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.SupplierModel
import snr.keikopos.models.toEntity

suspend fun RoutingContext.upsertSupplier(registryService: RegistryService) {
    val email: String = call.parameters["email"]!!
    val db = registryService.getTenantDb(email)
    if (db == null) { call.respond(HttpStatusCode.NotFound); return }
    // The body is read only after the tenant check, so a 404 reply leaves it unparsed.
    val model = call.receive<SupplierModel>()
    // Stamp the update time and mark the record as changed
    val entity = model.toEntity().copy(updatedAt = System.currentTimeMillis(), dirty = 1)
    db.supplierDao().upsert(entity)
    call.respond(HttpStatusCode.OK)
}

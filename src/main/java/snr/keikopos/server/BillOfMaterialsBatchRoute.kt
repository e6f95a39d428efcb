/*
 * Saves a batch of bill-of-materials formulas for one tenant: the email path parameter selects the
 * tenant database, a missing database answers 404, and every received formula is upserted in one
 * call.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.BillOfMaterialsModel
import snr.keikopos.models.toEntity

suspend fun RoutingContext.saveBillOfMaterialsBatch(registryService: RegistryService) {
    val email = call.parameters["email"]!!
    val db = registryService.getTenantDb(email)
    if (db == null) {
        call.respond(HttpStatusCode.NotFound)
        return
    }
    try {
        val formulas = call.receive<List<BillOfMaterialsModel>>()
        val dao = db.billOfMaterialsDao()
        dao.upsert(formulas.map {
            // Each row's updatedAt is replaced by the server clock as it is mapped, so any
            // client-sent value is discarded.
            it.toEntity().copy(
                updatedAt = System.currentTimeMillis()
            )
        })
        call.response.status(HttpStatusCode.OK)
        call.respond(mapOf("status" to "success"))
    } catch (e: Exception) {
        // Failures while parsing the body or upserting land here, returning the exception message
        // as text.
        call.response.status(HttpStatusCode.InternalServerError)
        call.respond("Error saving BillOfMaterials Batch: ${e.message}")
    }
}

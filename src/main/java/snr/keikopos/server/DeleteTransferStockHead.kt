/*
 * Marks one transfer stock head as deleted in the tenant database found by email, and replies 404
 * when no such database exists.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

suspend fun RoutingContext.deleteTransferStockHead(
    registryService: RegistryService
) {
    val email = call.parameters["email"]!!
    val id = call.parameters["id"]!!
    val database = registryService.getTenantDb(email)

    if (database == null) {
        call.respond(HttpStatusCode.NotFound)
        return
    }

    // Soft delete: mark the head as deleted instead of removing it
    val existing = database.transferStockDao().selectHeadById(id)
    if (existing != null) {
        database.transferStockDao().upsertHead(
            existing.copy(isDeleted = 1)
        )
    }

    // OK is returned even when no head matches the id, so repeating the call also succeeds.
    call.respond(HttpStatusCode.OK)
}

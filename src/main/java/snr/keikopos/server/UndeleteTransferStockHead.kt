/*
 * Clears the flag that deleteTransferStockHead sets on one transfer stock head in the tenant
 * database found by email, and replies 404 when no such database exists.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

suspend fun RoutingContext.undeleteTransferStockHead(
    registryService: RegistryService
) {
    val email = call.parameters["email"]!!
    val id = call.parameters["id"]!!
    val database = registryService.getTenantDb(email)

    if (database == null) {
        call.respond(HttpStatusCode.NotFound)
        return
    }

    // Restore: clear the deleted mark on the head
    val existing = database.transferStockDao().selectHeadById(id)
    if (existing != null) {
        database.transferStockDao().upsertHead(
            existing.copy(isDeleted = 0)
        )
    }

    // OK is returned even if the id matches no head.
    call.respond(HttpStatusCode.OK)
}

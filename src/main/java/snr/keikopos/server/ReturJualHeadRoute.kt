/*
 * Re-marks one ReturJual head, found by tenant email and transaction number, as unsynced and
 * stamps it with the current time. Replies 404 if the tenant database or the head is missing, and
 * a success map otherwise.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

suspend fun RoutingContext.handleReturJualHead(registryService: RegistryService) {
    val email = call.parameters["email"]!!
    val noTrx = call.parameters["noTrx"]!!
    val db = registryService.getTenantDb(email)
    if (db == null) {
        call.respond(HttpStatusCode.NotFound)
        return
    }
    val head = db.returJualDao().selectHeadByNoTrx(noTrx)
    if (head == null) {
        // Unlike the missing-tenant case, this 404 carries a text body naming the transaction
        // number.
        call.response.status(HttpStatusCode.NotFound)
        call.respond("ReturJual head not found: $noTrx")
        return
    }
    // Touch the timestamp and reset the flag so the head is picked up again
    val entity = head.copy(updatedAt = System.currentTimeMillis(), isSynced = 0)
    db.returJualDao().upsertHead(entity)
    call.response.status(HttpStatusCode.OK)
    call.respond(mapOf("status" to "success"))
}

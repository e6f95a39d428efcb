/*
 * Looks up a purchase-return head by transaction number in the tenant database picked by email,
 * stamps it with the current time and syncStatus 0, saves it, and answers with a success map.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

class ReturBeliStatusHandler(
    private val registryService: RegistryService
) {
    suspend operator fun RoutingContext.invoke() {
        // Both parameters are taken as present, and a missing one throws from the !! operator.
        val email = call.parameters["email"]!!
        val noTrx = call.parameters["noTrx"]!!

        val db = registryService.getTenantDb(email)
        // An unknown tenant gets a bare 404, unlike the missing-head case below, which adds a text
        // body.
        if (db == null) {
            call.respond(HttpStatusCode.NotFound)
            return
        }

        val dao = db.returBeliDao()
        val head = dao.selectHeadByNoTrx(noTrx)
        if (head == null) {
            call.response.status(HttpStatusCode.NotFound)
            call.respond("ReturBeli head not found: $noTrx")
            return
        }

        // Touch the timestamp and reset the status flag that follows it
        val updated = head.copy(updatedAt = System.currentTimeMillis(), syncStatus = 0)
        dao.upsertHead(updated)

        call.response.status(HttpStatusCode.OK)
        call.respond(mapOf("status" to "success"))
    }
}

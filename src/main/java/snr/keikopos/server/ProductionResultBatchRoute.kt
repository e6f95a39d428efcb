/*
 * Reads a JSON list of production results for the tenant named by the email parameter, stamps each
 * row with the server time and upserts the batch. A missing tenant database gives 404; otherwise
 * the reply is a success map or a 500 with the exception message.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.ProductionResultModel
import snr.keikopos.models.toEntity

suspend fun RoutingContext.saveProductionResultBatch(registryService: RegistryService) {
    val email = call.parameters["email"]!!
    val db = registryService.getTenantDb(email)

    if (db == null) {
        call.respond(HttpStatusCode.NotFound)
        return
    }

    try {
        val models = call.receive<List<ProductionResultModel>>()
        // Stamp every received row with the server time before storing it.
        val entities = models.map {
            it.toEntity().copy(
                updatedAt = System.currentTimeMillis()
            )
        }
        // The whole list goes to the DAO in one call.
        db.productionResultDao().upsert(entities)
        call.response.status(HttpStatusCode.OK)
        call.respond(mapOf("status" to "success"))
    } catch (e: Exception) {
        call.response.status(HttpStatusCode.InternalServerError)
        call.respond("Error saving ProductionResult Batch: ${e.message}")
    }
}

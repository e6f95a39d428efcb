/*
 * Receives a CustomerModel body, converts it to an entity and upserts it into the tenant database
 * chosen by the email parameter, replying 200 once stored.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.toEntity

suspend fun RoutingContext.customerUpsertRoute(registryService: RegistryService) {
    val email = call.parameters["email"]!!
    val db = registryService.getTenantDb(email) ?: run {
        call.respond(HttpStatusCode.NotFound)
        return
    }
    val model = call.receive<CustomerModel>()
    val dao = db.customerDao()
    // These values replace whatever updatedAt and syncStatus the client sent; updatedAt is the
    // server clock in epoch milliseconds.
    val entity = toEntity(model).copy(updatedAt = System.currentTimeMillis(), syncStatus = 1)
    dao.upsert(entity)
    call.respond(HttpStatusCode.OK)
}

/*
 * Returns every production order of the tenant named by the email path parameter, converted to
 * models, or 404 when no tenant database is found.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.toModel

suspend fun RoutingContext.listProductionOrders(registryService: RegistryService) {
    val email = call.parameters["email"]!!
    val db = registryService.getTenantDb(email)
    if (db == null) {
        call.respond(HttpStatusCode.NotFound)
        return
    }
    val dao = db.productionOrderDao()
    val orders = dao.selectAllList().map { it.toModel() }
    call.respond(orders)
}

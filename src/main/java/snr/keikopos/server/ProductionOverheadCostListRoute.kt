/*
 * Looks up the tenant database from the email parameter and replies 404 if there is none;
 * otherwise it returns every production overhead cost row for noSpk as a model.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.toModel

suspend fun RoutingContext.listProductionOverheadCosts(registryService: RegistryService) {
    // The !! throws if the route supplies no such parameter.
    val email = call.parameters["email"]!!
    val noSpk = call.parameters["noSpk"]!!
    val db = registryService.getTenantDb(email)

    if (db == null) {
        call.respond(HttpStatusCode.NotFound)
        return
    }

    val entities = db.productionOverheadCostDao().selectByNoSpk(noSpk)
    val models = entities.map { it.toModel() }
    call.respond(models)
}

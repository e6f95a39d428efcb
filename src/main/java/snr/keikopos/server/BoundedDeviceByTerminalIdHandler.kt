/*
 * Resolves the tenant database from the email path parameter, then responds with the bound device
 * for the terminal id as a model, or 404 when either lookup finds nothing.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.db.entities.toModel

internal suspend fun RoutingContext.boundedDeviceByTerminalId(
    registryService: RegistryService,
) {
    // The route must declare both parameters; otherwise !! throws instead of responding.
    val email = call.parameters["email"]!!
    val terminalId = call.parameters["terminalId"]!!

    val tenantDb = registryService.getTenantDb(email)
    if (tenantDb == null) {
        call.respond(HttpStatusCode.NotFound)
        return
    }

    val device = tenantDb.boundedDeviceDao().selectByTerminalId(terminalId)
    if (device != null) {
        call.respond(device.toModel())
    } else {
        call.respond(HttpStatusCode.NotFound)
    }
}

/*
 * Reports whether the email's tenant database holds any bound device with the given hardware id,
 * or responds 404 when no tenant database exists.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

internal suspend fun RoutingContext.boundedDeviceHardwareCount(
    registryService: RegistryService,
) {
    val email = call.parameters["email"]!!
    val hardwareId = call.parameters["hardwareId"]!!

    val tenantDb = registryService.getTenantDb(email)
    if (tenantDb == null) {
        call.respond(HttpStatusCode.NotFound)
        return
    }

    val count = tenantDb.boundedDeviceDao().countByHardwareId(hardwareId)
    // A count of 3 sends true; a count of 0 sends false.
    call.respond(count > 0)
}

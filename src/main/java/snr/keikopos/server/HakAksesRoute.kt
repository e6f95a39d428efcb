/*
 * Returns one tenant's access-right records: it checks the caller against the email path
 * parameter, opens that tenant's database, and responds with every record mapped to its model.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.toModel

internal suspend fun RoutingContext.hakAksesRoute(registryService: RegistryService) {
    val email = call.parameters["email"]!!
    if (!requireValidAuth(call, email)) {
        call.respond(HttpStatusCode.Unauthorized)
        return
    }
    // A null database means getTenantDb found none for this email, so the reply is 404 after auth
    // has already passed.
    val database = registryService.getTenantDb(email)
    if (database == null) {
        call.respond(HttpStatusCode.NotFound)
        return
    }
    val list = database.hakAksesDao().getAllHakAkses().map { it.toModel() }
    call.respond(list)
}

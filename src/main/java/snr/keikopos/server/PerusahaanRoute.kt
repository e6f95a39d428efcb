/*
 * Returns a tenant's company record using the same auth check and tenant-database lookup order as
 * the access-rights route.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.models.PerusahaanModel
import snr.keikopos.models.toModel

internal suspend fun RoutingContext.perusahaanRoute(registryService: RegistryService) {
    val email = call.parameters["email"]!!
    if (!requireValidAuth(call, email)) {
        call.respond(HttpStatusCode.Unauthorized)
        return
    }
    val database = registryService.getTenantDb(email)
    if (database == null) {
        call.respond(HttpStatusCode.NotFound)
        return
    }
    val p = database.perusahaanDao().getPerusahaan()
    // The company comes back as a list in both cases: one element when getPerusahaan finds a
    // record, or an empty list when it returns null.
    call.respond(if (p != null) listOf(p.toModel()) else emptyList<PerusahaanModel>())
}

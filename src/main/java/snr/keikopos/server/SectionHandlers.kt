/*
 * Builds Ktor route handlers over a tenant's record sections. section finds the tenant database
 * from the email parameter, and each builder wraps one kind of read or write around it. Reads
 * return live records as raw JSON, optionally paged or filtered by query parameters. Writes go
 * through TenantDatabase.put, so they merge with the stored record and stamp updatedAt. A few
 * handlers compute views instead: stock per item, items with their stock, and sales and purchase
 * totals.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import io.ktor.server.routing.RoutingHandler
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import snr.keikopos.db.TenantDatabase
import snr.keikopos.db.number
import snr.keikopos.db.text

// The kinds of /api section route, each over the records of the section it is given.

internal suspend inline fun <reified T : Any> RoutingContext.respondOrNotFound(value: T?) =
    if (value == null) call.respond(HttpStatusCode.NotFound) else call.respond(value)

/** Runs [body] on the database of the tenant named by ?email: 401 without its token where [auth] is set, 404 for an unknown tenant. */
internal fun section(
    registryService: RegistryService,
    auth: Boolean = false,
    body: suspend RoutingContext.(TenantDatabase) -> Unit,
): RoutingHandler = {
    val email = call.parameters["email"].orEmpty()
    val db = registryService.getTenantDb(email)
    when {
        // With auth set, a false result from requireValidAuth answers 401, and this is checked
        // before the 404 for an unknown tenant.
        auth && !requireValidAuth(call, email) -> call.respond(HttpStatusCode.Unauthorized)
        db == null -> call.respond(HttpStatusCode.NotFound)
        else -> body(db)
    }
}

/**
 * Query parameters that filtered skips when matching fields.
 */
private val pagingParameters = setOf("email", "page", "pageSize")

private fun RoutingContext.query(name: String, default: Int) = call.request.queryParameters[name]?.toIntOrNull() ?: default

/**
 * page is 1-based. Page 3 with pageSize 20 drops 40 records and returns the next 20, and a page
 * past the end gives an empty list. The defaults are page 1 and 50 records.
 */
private fun RoutingContext.page(records: List<JsonObject>) =
    query("pageSize", 50).let { size -> records.drop((query("page", 1) - 1) * size).take(size) }

/**
 * Every other query parameter must equal the record's field as text, using its first value only.
 * With ?email=a&jenis=1, only records whose jenis reads "1" are kept; a record without the field
 * never matches.
 */
private fun RoutingContext.filtered(records: List<JsonObject>) = records.filter { record ->
    call.request.queryParameters.entries().all { (name, values) -> name in pagingParameters || record.text(name) == values.first() }
}

internal fun listGet(registryService: RegistryService, entity: String) = section(registryService) { call.respond(it.live(entity)) }

internal fun pagedGet(registryService: RegistryService, entity: String) = section(registryService) { call.respond(page(it.live(entity))) }

internal fun filteredGet(registryService: RegistryService, entity: String) =
    section(registryService) { call.respond(filtered(it.live(entity))) }

/**
 * Counts after the same filtering as filteredGet. totalCountGet counts all live records.
 */
internal fun countGet(registryService: RegistryService, entity: String) =
    section(registryService) { call.respond(filtered(it.live(entity)).size) }

internal fun totalCountGet(registryService: RegistryService, entity: String) = section(registryService) { call.respond(it.live(entity).size) }

/** The live records whose [field] is the request's parameter [parameter]. */
internal fun byFieldGet(registryService: RegistryService, entity: String, field: String, parameter: String = field) =
    section(registryService) { call.respond(it.where(entity, field, call.parameters[parameter].orEmpty())) }

/**
 * A missing parameter matches records whose field is empty text. Returns the first match in key
 * order, else 404.
 */
internal fun oneByFieldGet(registryService: RegistryService, entity: String, field: String) =
    section(registryService) { respondOrNotFound(it.where(entity, field, call.parameters[field].orEmpty()).firstOrNull()) }

/**
 * The body goes to put as sent and is keyed by its id, noTrx or kode.
 */
internal fun recordPost(registryService: RegistryService, entity: String, auth: Boolean = false) =
    section(registryService, auth) { it.put(entity, call.receive()); call.respond(HttpStatusCode.OK) }

/**
 * Each record is put separately. If one fails, the rest are skipped and the earlier ones stay
 * written.
 */
internal fun batchPost(registryService: RegistryService, entity: String, auth: Boolean = false) = section(registryService, auth) { db ->
    call.receive<List<JsonObject>>().forEach { db.put(entity, it) }
    call.respond(mapOf("status" to "success"))
}

/** Soft delete (or, with [deleted] 0, undelete) of the records whose [field] is that path parameter. */
internal fun deleteBy(registryService: RegistryService, entity: String, field: String, deleted: Int = 1) =
    section(registryService) { it.setDeleted(entity, field, call.parameters[field]!!, deleted); call.respond(HttpStatusCode.OK) }

/** All records changed after ?since, deleted ones included; [entity] null takes it from the path. */
internal fun syncGet(registryService: RegistryService, entity: String?) = section(registryService) {
    // A missing or non-numeric since means 0, which returns every record that put has stamped.
    call.respond(it.sync(entity ?: call.parameters["entity"]!!, call.request.queryParameters["since"]?.toLongOrNull() ?: 0))
}

/**
 * The body maps section names to record arrays, e.g. {"Jual":[…],"Beli":[…]}. Each record is put
 * into the section named by its key.
 */
internal fun syncBatch(registryService: RegistryService) = section(registryService) { db ->
    call.receive<JsonObject>().forEach { (entity, records) -> records.jsonArray.forEach { db.put(entity, it.jsonObject) } }
    call.respond(mapOf("status" to "success"))
}

internal fun recordByIdPost(registryService: RegistryService, entity: String) = section(registryService) {
    // The path id replaces any id in the body, so put keys the record by it.
    it.put(entity, JsonObject(call.receive<JsonObject>() + ("id" to JsonPrimitive(call.parameters["id"]))))
    call.respond(HttpStatusCode.OK)
}

/** Ending stock per kodeBarang: the sum of the qty of its live Stock lines. */
private fun stok(db: TenantDatabase) =
    db.live("Stock").groupBy { it.text("kodeBarang").orEmpty() }.mapValues { (_, lines) -> lines.sumOf { it.number("qty") } }.toSortedMap()

/**
 * Adds stok to a Barang record, or 0.0 when no Stock line carries its kode.
 */
private fun withStok(barang: JsonObject, stok: Map<String, Double>) = JsonObject(barang + ("stok" to JsonPrimitive(stok[barang.text("kode")] ?: 0.0)))

internal fun barangWithStokGet(registryService: RegistryService) = section(registryService) { db ->
    val stok = stok(db)
    // Stock is summed once for the whole list, not once per item.
    call.respond(db.live("Barang").map { withStok(it, stok) })
}

/**
 * The item is looked up first, and stock is summed only when it exists.
 */
internal fun barangWithStokByKodeGet(registryService: RegistryService) = section(registryService) { db ->
    respondOrNotFound(db.where("Barang", "kode", call.parameters["kode"].orEmpty()).firstOrNull()?.let { withStok(it, stok(db)) })
}

/**
 * Paging runs over the map sorted by kodeBarang, so pages follow that order.
 */
internal fun stokAkhirPagedGet(registryService: RegistryService) = section(registryService) { db ->
    call.respond(page(stok(db).map { (kode, stok) -> buildJsonObject { put("kodeBarang", kode); put("stok", stok) } }))
}

internal fun dashboard(registryService: RegistryService) = section(registryService) { db ->
    call.respond(buildJsonObject {
        // Example: two live Jual records with totals 100 and 250 give jumlahJual 2 and totalJual
        // 350.0. A section with no records gives 0 and 0.0.
        for (entity in listOf("Jual", "Beli")) db.live(entity).let { put("jumlah$entity", it.size); put("total$entity", it.sumOf { r -> r.number("total") }) }
    })
}

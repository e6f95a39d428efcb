/*
 * Stores every section of a tenant in one SQLite table, with one JSON text per (entity, id) row.
 * It offers reads by section, by field value and by change time, plus a merging write. Reads parse
 * all rows of a section and filter in memory on the isDeleted and updatedAt fields that put always
 * stamps. setDeleted goes through put, so a deletion also bumps updatedAt and shows up in sync.
 * The database also hands out the typed Dao of each section.
 */
package snr.keikopos.db

import java.io.File
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject

/** The one Json format of the server, for requests, responses and stored records. */
val jsonFormat = Json { ignoreUnknownKeys = true; explicitNulls = false; encodeDefaults = true }

/**
 * Null for a missing field, a non-primitive value or JSON null. Numbers come back as their text,
 * so 1 and "1" both read "1".
 */
fun JsonObject.text(field: String) = (this[field] as? JsonPrimitive)?.contentOrNull

/**
 * A missing or non-numeric field counts as 0.0, so a qty of "abc" adds nothing to a sum.
 */
fun JsonObject.number(field: String) = text(field)?.toDoubleOrNull() ?: 0.0

/** A tenant's records, each kept as JSON under its section (entity) and key. */
class TenantDatabase(file: File) : AutoCloseable {
    private val sql = Sqlite(file)

    init {
        sql.update("CREATE TABLE IF NOT EXISTS records(entity TEXT, id TEXT, data TEXT, PRIMARY KEY(entity, id))")
    }

    /**
     * ORDER BY id sorts keys as text, so "10" comes before "9".
     */
    private fun read(where: String, vararg args: Any?) =
        sql.query("SELECT data FROM records WHERE $where ORDER BY id", *args) { jsonFormat.parseToJsonElement(it.getString(1)).jsonObject }

    /** Every record of [entity], deleted ones included, in key order. */
    fun all(entity: String) = read("entity = ?", entity)

    /**
     * A record counts as deleted only when isDeleted reads "1". put stores 0 unless the record
     * sends a value.
     */
    fun live(entity: String) = all(entity).filter { it.text("isDeleted") != "1" }

    fun where(entity: String, field: String, value: String, deletedToo: Boolean = false) =
        (if (deletedToo) all(entity) else live(entity)).filter { it.text(field) == value }

    /**
     * The comparison is strictly after since: with since 1000, a record stamped 1000 is left out.
     */
    fun sync(entity: String, since: Long) = all(entity).filter { (it.text("updatedAt")?.toLongOrNull() ?: 0) > since }

    /** Merges [record] over the stored record of its key (id, else noTrx, else kode, else a new id). */
    @Synchronized
    fun put(entity: String, record: JsonObject) {
        // The row key is the id, else noTrx, else kode. A record with noTrx "T1" and no id is
        // stored under "T1".
        val key = record.text("id") ?: record.text("noTrx") ?: record.text("kode")
        val id = key ?: UUID.randomUUID().toString()
        // A missing row gives an empty map, so a first put stores the record as sent. put is
        // synchronized, so this read and the write below run as one step per database.
        val stored = read("entity = ? AND id = ?", entity, id).firstOrNull().orEmpty()
        // Later maps win on clashes. Sent fields replace stored ones, unsent fields stay, and
        // updatedAt is always now. isDeleted is the sent value or 0, so re-putting a deleted
        // record without isDeleted makes it live again. An id field is added only when one was
        // generated.
        val data = stored + record + mapOf(
            "updatedAt" to JsonPrimitive(System.currentTimeMillis()),
            "isDeleted" to (record["isDeleted"] ?: JsonPrimitive(0)),
        ) + (if (key == null) mapOf("id" to JsonPrimitive(id)) else emptyMap())
        // INSERT OR REPLACE rewrites the whole row with the merged JSON.
        sql.update("INSERT OR REPLACE INTO records(entity, id, data) VALUES (?, ?, ?)", entity, id, JsonObject(data).toString())
    }

    /**
     * Every match, deleted or not, is put again with the new flag. put derives the same key, so
     * each record rewrites its own row and gets a new updatedAt.
     */
    fun setDeleted(entity: String, field: String, value: String, deleted: Int) =
        where(entity, field, value, deletedToo = true).forEach { put(entity, JsonObject(it + ("isDeleted" to JsonPrimitive(deleted)))) }

    /**
     * Each call makes a new Dao over this database. Daos keep no state beyond the database,
     * section and serializer.
     */
    fun customerDao() = CustomerDao(this)
    fun supplierDao() = SupplierDao(this)
    fun billOfMaterialsDao() = BillOfMaterialsDao(this)
    fun productionResultDao() = ProductionResultDao(this)
    fun productionOrderDao() = ProductionOrderDao(this)
    fun productionOverheadCostDao() = ProductionOverheadCostDao(this)
    fun boundedDeviceDao() = BoundedDeviceDao(this)
    fun transferStockDao() = TransferStockDao(this)
    fun returBeliDao() = ReturBeliDao(this)
    fun returJualDao() = ReturJualDao(this)
    fun hakAksesDao() = HakAksesDao(this)
    fun perusahaanDao() = PerusahaanDao(this)
    fun userDao() = UserDao(this)

    override fun close() = sql.close()
}

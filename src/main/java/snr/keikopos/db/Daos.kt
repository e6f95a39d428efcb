/*
 * Gives each record section of a tenant database a typed access class. The generic Dao decodes the
 * JsonObject records that TenantDatabase returns into entity objects with the section's
 * serializer, and encodes entities back into JsonObject for TenantDatabase.put. Each subclass
 * fixes the section name and serializer. It then adds the lookups its callers need, either by one
 * field's value through where or over all live records through live. Reads skip records marked
 * deleted unless deletedToo is passed. Writes go through put, so they merge over the stored record
 * of the same key.
 */
package snr.keikopos.db

import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import snr.keikopos.db.entities.BillOfMaterials
import snr.keikopos.db.entities.BoundedDevice
import snr.keikopos.db.entities.Customer
import snr.keikopos.db.entities.HakAkses
import snr.keikopos.db.entities.Perusahaan
import snr.keikopos.db.entities.ProductionOrder
import snr.keikopos.db.entities.ProductionOverheadCost
import snr.keikopos.db.entities.ProductionResult
import snr.keikopos.db.entities.ReturBeliHead
import snr.keikopos.db.entities.ReturJualHead
import snr.keikopos.db.entities.Supplier
import snr.keikopos.db.entities.TransferStockHead
import snr.keikopos.db.entities.User

/** Typed access to one section of the records table. */
open class Dao<T>(private val db: TenantDatabase, private val entity: String, private val serializer: KSerializer<T>) {
    /**
     * jsonFormat ignores unknown keys, so a stored record may carry more fields than T declares
     * and still decode.
     */
    private fun decode(records: List<JsonObject>) = records.map { jsonFormat.decodeFromJsonElement(serializer, it) }

    protected fun live() = decode(db.live(entity))

    protected fun where(field: String, value: String, deletedToo: Boolean = false) = decode(db.where(entity, field, value, deletedToo))

    /**
     * explicitNulls is off, so a null id is left out of the JSON. A Customer with id null and kode
     * "C1" is therefore keyed by put under "C1".
     */
    fun upsert(record: T) = db.put(entity, jsonFormat.encodeToJsonElement(serializer, record).jsonObject)

    /**
     * Each record is a separate put. If one fails, the records before it stay written.
     */
    fun upsert(records: List<T>) = records.forEach { upsert(it) }
}

class CustomerDao(db: TenantDatabase) : Dao<Customer>(db, "Customer", Customer.serializer()) {
    /**
     * The first live match in key order, or null when there is none.
     */
    fun selectByKode(kode: String) = where("kode", kode).firstOrNull()
}

class SupplierDao(db: TenantDatabase) : Dao<Supplier>(db, "Supplier", Supplier.serializer()) {
    fun selectByKode(kode: String) = where("kode", kode).firstOrNull()
}

class BillOfMaterialsDao(db: TenantDatabase) : Dao<BillOfMaterials>(db, "BillOfMaterials", BillOfMaterials.serializer())

class ProductionResultDao(db: TenantDatabase) : Dao<ProductionResult>(db, "ProductionResult", ProductionResult.serializer())

class ProductionOrderDao(db: TenantDatabase) : Dao<ProductionOrder>(db, "ProductionOrder", ProductionOrder.serializer()) {
    fun selectAllList() = live()
}

class ProductionOverheadCostDao(db: TenantDatabase) :
    Dao<ProductionOverheadCost>(db, "ProductionOverheadCost", ProductionOverheadCost.serializer()) {
    fun selectByNoSpk(noSpk: String) = where("noSpk", noSpk)
}

class BoundedDeviceDao(db: TenantDatabase) : Dao<BoundedDevice>(db, "BoundedDevice", BoundedDevice.serializer()) {
    fun selectByTerminalId(terminalId: String) = where("terminalId", terminalId).firstOrNull()

    /**
     * Deleted records count too, so a device that was bound and then removed still counts for its
     * hardwareId.
     */
    fun countByHardwareId(hardwareId: String) = where("hardwareId", hardwareId, deletedToo = true).size
}

class TransferStockDao(db: TenantDatabase) : Dao<TransferStockHead>(db, "TransferStock", TransferStockHead.serializer()) {
    /**
     * deletedToo means a head marked isDeleted 1 is still returned.
     */
    fun selectHeadById(id: String) = where("id", id, deletedToo = true).firstOrNull()

    fun upsertHead(head: TransferStockHead) = upsert(head)
}

class ReturBeliDao(db: TenantDatabase) : Dao<ReturBeliHead>(db, "ReturBeli", ReturBeliHead.serializer()) {
    fun selectHeadByNoTrx(noTrx: String) = where("noTrx", noTrx, deletedToo = true).firstOrNull()

    fun upsertHead(head: ReturBeliHead) = upsert(head)
}

class ReturJualDao(db: TenantDatabase) : Dao<ReturJualHead>(db, "ReturJual", ReturJualHead.serializer()) {
    fun selectHeadByNoTrx(noTrx: String) = where("noTrx", noTrx, deletedToo = true).firstOrNull()

    fun upsertHead(head: ReturJualHead) = upsert(head)
}

class HakAksesDao(db: TenantDatabase) : Dao<HakAkses>(db, "HakAkses", HakAkses.serializer()) {
    fun getAllHakAkses() = live()
}

class PerusahaanDao(db: TenantDatabase) : Dao<Perusahaan>(db, "Perusahaan", Perusahaan.serializer()) {
    /**
     * The first live record in key order. register stores one at sign-up.
     */
    fun getPerusahaan() = live().firstOrNull()
}

class UserDao(db: TenantDatabase) : Dao<User>(db, "User", User.serializer()) {
    fun getAllUsers() = live()
}

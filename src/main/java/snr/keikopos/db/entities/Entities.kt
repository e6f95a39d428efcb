/*
 * Declares the serializable entity classes that the Daos decode records into and encode records
 * from, one per section. Every field has a default, so a record missing a field still decodes.
 */
package snr.keikopos.db.entities

import kotlinx.serialization.Serializable
import snr.keikopos.models.BoundedDeviceModel

// The typed views of the records that the handlers read and write; a record's other fields stay stored.

@Serializable
data class Customer(val id: String? = null, val kode: String? = null, val nama: String = "", val syncStatus: Int = 0, val updatedAt: Long = 0)

@Serializable
data class Supplier(val id: String? = null, val kode: String? = null, val nama: String = "", val dirty: Int = 0, val updatedAt: Long = 0)

@Serializable
data class BillOfMaterials(
    val id: String? = null, val kodeBarang: String = "", val kodeBahan: String = "", val qty: Double = 0.0, val updatedAt: Long = 0,
)

/**
 * Has no updatedAt field. The stamp that put adds stays in the stored JSON and is dropped on
 * decode.
 */
@Serializable
data class ProductionOrder(val id: String? = null, val noSpk: String = "", val kodeBarang: String = "", val qty: Double = 0.0)

@Serializable
data class ProductionResult(
    val id: String? = null, val noSpk: String = "", val kodeBarang: String = "", val qty: Double = 0.0, val updatedAt: Long = 0,
)

@Serializable
data class ProductionOverheadCost(val id: String? = null, val noSpk: String = "", val keterangan: String = "", val biaya: Double = 0.0)

@Serializable
data class BoundedDevice(val id: String? = null, val deviceId: String = "", val terminalId: String = "", val hardwareId: String = "")

fun BoundedDevice.toModel() = BoundedDeviceModel(id, deviceId, terminalId, hardwareId)

/**
 * encodeDefaults is on, so upserting a head always sends isDeleted, and put stores that value
 * rather than keeping the stored one.
 */
@Serializable
data class TransferStockHead(val id: String? = null, val noTrx: String? = null, val isDeleted: Int = 0)

@Serializable
data class ReturJualHead(val id: String? = null, val noTrx: String? = null, val isSynced: Int = 0, val updatedAt: Long = 0)

@Serializable
data class ReturBeliHead(val id: String? = null, val noTrx: String? = null, val syncStatus: Int = 0, val updatedAt: Long = 0)

/**
 * isActive is a JSON boolean, unlike the 0/1 Int flags of the other entities.
 */
@Serializable
data class User(val id: String? = null, val username: String = "", val nama: String = "", val isActive: Boolean = true)

/**
 * Encoded in full, so upserting a Perusahaan built with only nama also writes alamat as empty
 * text.
 */
@Serializable
data class Perusahaan(val id: String? = null, val nama: String = "", val alamat: String = "")

@Serializable
data class HakAkses(val id: String? = null, val userId: String = "", val menu: String = "", val izin: String = "")

/*
 * Declares the request and response bodies of the server's routes and the API models of tenant
 * records, with functions that convert between entities and models. The converters copy only the
 * fields both sides share. A round trip through a model therefore drops entity fields such as
 * updatedAt or the sync flags, which return to their defaults.
 */
package snr.keikopos.models

import kotlinx.serialization.Serializable
import snr.keikopos.db.entities.BillOfMaterials
import snr.keikopos.db.entities.Customer
import snr.keikopos.db.entities.HakAkses
import snr.keikopos.db.entities.Perusahaan
import snr.keikopos.db.entities.ProductionOrder
import snr.keikopos.db.entities.ProductionOverheadCost
import snr.keikopos.db.entities.ProductionResult
import snr.keikopos.db.entities.Supplier
import snr.keikopos.db.entities.User

@Serializable
data class GenericResponse(val success: Boolean, val message: String)

/**
 * One body shape serves verify, register and reset. Each route reads different fields, so all are
 * optional and the handlers turn null into empty text.
 */
@Serializable
data class OtpRequest(val email: String? = null, val code: String? = null, val password: String? = null, val nama: String? = null)

@Serializable
data class LoginRequest(val email: String, val password: String)

/**
 * subscriptionUntil is in epoch milliseconds. register stores 0 for a new tenant.
 */
@Serializable
data class TenantModel(val email: String, val nama: String = "", val subscriptionUntil: Long = 0)

/**
 * status starts as PENDING. RenewalService.decide changes it once, to whatever status its caller
 * passes.
 */
@Serializable
data class RenewalModel(val id: Long = 0, val email: String, val months: Int = 1, val status: String = "PENDING", val createdAt: Long = 0)

/**
 * explicitNulls is off in jsonFormat, so a null token, user or errorMessage is left out of the
 * response instead of being sent as null.
 */
@Serializable
data class LoginBootstrapResponse(
    val success: Boolean,
    val token: String? = null,
    val user: TenantModel? = null,
    val users: List<UserModel> = emptyList(),
    val perusahaan: List<PerusahaanModel> = emptyList(),
    val hakAkses: List<HakAksesModel> = emptyList(),
    val usersSeeded: Boolean = false,
    val perusahaanSeeded: Boolean = false,
    val errorMessage: String? = null,
)

@Serializable
data class CustomerModel(val id: String? = null, val kode: String? = null, val nama: String = "")

/**
 * Copies id, kode and nama only. syncStatus and updatedAt stay behind in the entity.
 */
fun toModel(customer: Customer) = CustomerModel(customer.id, customer.kode, customer.nama)

/**
 * The entity gets syncStatus 0 and updatedAt 0. Once upserted, put replaces updatedAt with the
 * write time, but the encoded syncStatus 0 overwrites the stored value.
 */
fun toEntity(model: CustomerModel) = Customer(model.id, model.kode, model.nama)

@Serializable
data class SupplierModel(val id: String? = null, val kode: String? = null, val nama: String = "")

fun Supplier.toModel() = SupplierModel(id, kode, nama)

/**
 * The entity gets dirty 0 and updatedAt 0.
 */
fun SupplierModel.toEntity() = Supplier(id, kode, nama)

@Serializable
data class BillOfMaterialsModel(val id: String? = null, val kodeBarang: String = "", val kodeBahan: String = "", val qty: Double = 0.0)

/**
 * updatedAt is left at 0; put stamps the write time when it stores the record.
 */
fun BillOfMaterialsModel.toEntity() = BillOfMaterials(id, kodeBarang, kodeBahan, qty)

@Serializable
data class ProductionOrderModel(val id: String? = null, val noSpk: String = "", val kodeBarang: String = "", val qty: Double = 0.0)

fun ProductionOrder.toModel() = ProductionOrderModel(id, noSpk, kodeBarang, qty)

@Serializable
data class ProductionResultModel(val id: String? = null, val noSpk: String = "", val kodeBarang: String = "", val qty: Double = 0.0)

/**
 * updatedAt is left at 0; put stamps the write time when it stores the record.
 */
fun ProductionResultModel.toEntity() = ProductionResult(id, noSpk, kodeBarang, qty)

@Serializable
data class ProductionOverheadCostModel(val id: String? = null, val noSpk: String = "", val keterangan: String = "", val biaya: Double = 0.0)

fun ProductionOverheadCost.toModel() = ProductionOverheadCostModel(id, noSpk, keterangan, biaya)

/**
 * Has the same four fields as BoundedDevice; its converter sits with the entities.
 */
@Serializable
data class BoundedDeviceModel(val id: String? = null, val deviceId: String = "", val terminalId: String = "", val hardwareId: String = "")

@Serializable
data class UserModel(val id: String? = null, val username: String = "", val nama: String = "", val isActive: Boolean = true)

fun User.toModel() = UserModel(id, username, nama, isActive)

@Serializable
data class PerusahaanModel(val id: String? = null, val nama: String = "", val alamat: String = "")

fun Perusahaan.toModel() = PerusahaanModel(id, nama, alamat)

@Serializable
data class HakAksesModel(val id: String? = null, val userId: String = "", val menu: String = "", val izin: String = "")

fun HakAkses.toModel() = HakAksesModel(id, userId, menu, izin)

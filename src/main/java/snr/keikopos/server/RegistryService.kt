/*
 * Keeps one row per tenant in registry.db, holding the hashed password, name, subscription end and
 * OCR configuration. It also opens each tenant's own database file on first use. getTenantDb opens
 * a database only for e-mails in the table and caches it, so every request for a tenant shares one
 * TenantDatabase. deleteTenant closes and drops that database before deleting the row and the
 * file.
 */
package snr.keikopos.server

import java.io.File
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import snr.keikopos.db.Sqlite
import snr.keikopos.db.TenantDatabase
import snr.keikopos.db.entities.Perusahaan
import snr.keikopos.models.TenantModel

/** The registry of tenants (registry.db) and the open database of each tenant. */
class RegistryService(private val dataDir: File) {
    /**
     * mkdirs creates the data directory before SQLite opens the file inside it.
     */
    private val sql = Sqlite(File(dataDir.apply { mkdirs() }, "registry.db"))
    private val databases = ConcurrentHashMap<String, TenantDatabase>()

    init {
        sql.update(
            "CREATE TABLE IF NOT EXISTS tenants(email TEXT PRIMARY KEY, password TEXT, nama TEXT, " +
                "subscriptionUntil INTEGER, ocrConfig TEXT, updatedAt INTEGER)"
        )
    }

    /**
     * SHA-256 of the UTF-8 bytes, written as 64 lowercase hex digits. validateLogin compares this
     * text in SQL.
     */
    private fun hash(password: String) =
        MessageDigest.getInstance("SHA-256").digest(password.toByteArray()).joinToString("") { "%02x".format(it) }

    /**
     * Selects only email, nama and subscriptionUntil, so password and ocrConfig never reach a
     * TenantModel.
     */
    private fun tenants(where: String, vararg args: Any?) =
        sql.query("SELECT email, nama, subscriptionUntil FROM tenants $where ORDER BY email", *args) {
            TenantModel(it.getString(1), it.getString(2), it.getLong(3))
        }

    /**
     * The values of the set clause come first, then updatedAt, then email, matching the
     * placeholders in order. updatedAt is stamped so getTenants(since) picks up the change.
     * Returns true when a row with that e-mail existed.
     */
    private fun change(set: String, email: String, vararg args: Any?) =
        sql.update("UPDATE tenants SET $set, updatedAt = ? WHERE email = ?", *args, System.currentTimeMillis(), email) > 0

    private fun file(email: String) = File(dataDir, "$email.db")

    fun getTenants(since: Long = 0) = tenants("WHERE updatedAt > ?", since)

    fun getTenant(email: String) = tenants("WHERE email = ?", email).firstOrNull()

    fun isEmailExists(email: String) = getTenant(email) != null

    fun validateLogin(email: String, password: String) = tenants("WHERE email = ? AND password = ?", email, hash(password)).firstOrNull()

    /**
     * computeIfAbsent opens the file at most once per e-mail while the database stays in the map.
     */
    fun getTenantDb(email: String): TenantDatabase? =
        if (isEmailExists(email)) databases.computeIfAbsent(email) { TenantDatabase(file(it)) } else null

    fun register(email: String, password: String, nama: String): TenantModel {
        // subscriptionUntil starts at 0. The handler checks isEmailExists before calling this.
        sql.update(
            "INSERT INTO tenants(email, password, nama, subscriptionUntil, updatedAt) VALUES (?, ?, ?, 0, ?)",
            email, hash(password), nama, System.currentTimeMillis()
        )
        // Seeds the tenant's Perusahaan record with the sign-up name. It has no id, noTrx or kode,
        // so put gives it a random id.
        getTenantDb(email)!!.perusahaanDao().upsert(Perusahaan(nama = nama))
        return getTenant(email)!!
    }

    fun setPassword(email: String, password: String) = change("password = ?", email, hash(password))

    fun updateSubscription(email: String, subscriptionUntil: Long) = change("subscriptionUntil = ?", email, subscriptionUntil)

    fun setOcrConfig(email: String, config: String) = change("ocrConfig = ?", email, config)

    fun getOcrConfig(email: String) = sql.query("SELECT ocrConfig FROM tenants WHERE email = ?", email) { it.getString(1) }.firstOrNull()

    fun deleteTenant(email: String): Boolean {
        // Closed before the file is deleted, so this service holds no open connection to it.
        databases.remove(email)?.close()
        // The file is deleted only when a row was removed.
        return (sql.update("DELETE FROM tenants WHERE email = ?", email) > 0).also { if (it) file(email).delete() }
    }
}

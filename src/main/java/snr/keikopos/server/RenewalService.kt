/*
 * Stores renewal requests in renewal.db, each with an auto-increment id, a month count and a
 * status text. It answers lookups by id, by e-mail and by status, and counts requests per status.
 */
package snr.keikopos.server

import java.io.File
import snr.keikopos.db.Sqlite
import snr.keikopos.models.RenewalModel

/** Subscription renewal requests (renewal.db): PENDING until approved or rejected. */
class RenewalService(dataDir: File) {
    private val sql = Sqlite(File(dataDir.apply { mkdirs() }, "renewal.db"))

    init {
        sql.update(
            "CREATE TABLE IF NOT EXISTS renewals(id INTEGER PRIMARY KEY AUTOINCREMENT, email TEXT, months INTEGER, " +
                "status TEXT, createdAt INTEGER)"
        )
    }

    private fun select(where: String, vararg args: Any?) =
        sql.query("SELECT id, email, months, status, createdAt FROM renewals $where ORDER BY id", *args) {
            RenewalModel(it.getLong(1), it.getString(2), it.getInt(3), it.getString(4), it.getLong(5))
        }

    /**
     * Only request inserts rows, and it is synchronized, so MAX(id) read right after the insert is
     * the row just written.
     */
    @Synchronized
    fun request(email: String, months: Int): RenewalModel {
        sql.update(
            "INSERT INTO renewals(email, months, status, createdAt) VALUES (?, ?, 'PENDING', ?)",
            email, months, System.currentTimeMillis()
        )
        return select("WHERE id = (SELECT MAX(id) FROM renewals)").single()
    }

    fun byId(id: Long) = select("WHERE id = ?", id).firstOrNull()

    /**
     * Rows come ordered by id, so the last one is the newest request of that e-mail; null when
     * there is none.
     */
    fun latest(email: String) = select("WHERE email = ?", email).lastOrNull()

    /**
     * A null status lists every request.
     */
    fun list(status: String?) = if (status == null) select("") else select("WHERE status = ?", status)

    /** Sets [status] on a PENDING request; false when there is none of that id. */
    fun decide(id: Long, status: String) = sql.update("UPDATE renewals SET status = ? WHERE id = ? AND status = 'PENDING'", status, id) > 0

    /**
     * Example: rows with statuses A, A and B give {A=2, B=1}. Statuses with no rows are absent.
     */
    fun stats() = select("").groupingBy { it.status }.eachCount()
}

/*
 * Wraps one JDBC connection to a SQLite file, which the registry, renewal and tenant stores each
 * open. Values are bound as statement parameters. The two statement methods are synchronized, so
 * calls from several request threads take turns on the connection.
 */
package snr.keikopos.db

import java.io.File
import java.sql.DriverManager
import java.sql.ResultSet

/** One connection to a SQLite file; every statement takes its values as parameters. */
class Sqlite(file: File) : AutoCloseable {
    private val connection = DriverManager.getConnection("jdbc:sqlite:${file.path}")

    /**
     * Binds args in order to the 1-based ? placeholders.
     */
    private fun statement(sql: String, args: Array<out Any?>) =
        connection.prepareStatement(sql).apply { args.forEachIndexed { i, arg -> setObject(i + 1, arg) } }

    @Synchronized
    fun update(sql: String, vararg args: Any?): Int = statement(sql, args).use { it.executeUpdate() }

    @Synchronized
    fun <T> query(sql: String, vararg args: Any?, row: (ResultSet) -> T): List<T> =
        statement(sql, args).use { st -> st.executeQuery().use { rs -> buildList { while (rs.next()) add(row(rs)) } } }

    override fun close() = connection.close()
}

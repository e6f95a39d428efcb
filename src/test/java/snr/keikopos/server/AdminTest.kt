/*
 * Drives the admin and renewal endpoints through the shared ServerTest harness, each test starting
 * from one freshly registered tenant. The first test covers the tenant list, subscription edits,
 * OCR settings and tenant deletion; the second follows renewal requests from PENDING to a single
 * final state and checks how approved months move the subscription date.
 */
package snr.keikopos.server

import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class AdminTest : ServerTest() {
    @Test
    fun `tenant admin and ocr settings`() = serve {
        register()
        assertEquals(listOf(EMAIL), get("/admin/tenants").fields("email"))
        assertEquals("7", post("/admin/update-subscription", """{"email":"$EMAIL","subscriptionUntil":7}""").field("subscriptionUntil"))
        // A tenant with no OCR settings yet is expected to answer 404, not an empty object.
        assertEquals(HttpStatusCode.NotFound, get("/admin/ocr-config?email=$EMAIL").status)
        post("/admin/ocr-config?email=$EMAIL", """{"engine":"tesseract"}""")
        assertEquals("""{"engine":"tesseract"}""", get("/admin/ocr-config?email=$EMAIL").bodyAsText())
        assertEquals(HttpStatusCode.OK, post("/admin/delete-tenant", """{"email":"$EMAIL"}""").status)
        // Once the tenant is deleted, login, its data and a second delete all fail, and no file in
        // the temp data folder may still begin with the tenant's e-mail.
        assertEquals(HttpStatusCode.Unauthorized, login().status)
        assertEquals(HttpStatusCode.NotFound, get(api("Barang")).status)
        assertEquals(HttpStatusCode.NotFound, post("/admin/delete-tenant", """{"email":"$EMAIL"}""").status)
        assertTrue(dataDir.list()!!.none { it.startsWith(EMAIL) })
    }

    @Test
    fun `renewal requests are approved or rejected once`() = serve {
        register()
        assertEquals(HttpStatusCode.NotFound, post("/renewal/request", """{"email":"no@x.id","months":1}""").status)
        val id = post("/renewal/request", """{"email":"$EMAIL","months":2}""").field("id")
        assertEquals("PENDING", get("/renewal/status/$EMAIL").field("status"))
        assertEquals(listOf(id), get("/renewal/list?status=PENDING").fields("id"))
        assertEquals("""{"PENDING":1}""", get("/renewal/stats").bodyAsText())
        val before = System.currentTimeMillis()
        assertEquals("APPROVED", post("/renewal/$id/approve").field("status"))
        val until = get("/registry/Email/$EMAIL").field("subscriptionUntil").toLong()
        // Two months count as 60 days of 86,400,000 ms added to the approval time, so subtracting
        // them must land between the moments before and after the call.
        assertTrue(until - 60 * 86_400_000L in before..System.currentTimeMillis())
        post("/renewal/${post("/renewal/request", """{"email":"$EMAIL","months":1}""").field("id")}/approve")
        // A second one-month approval extends the stored date by exactly 30 days from the previous
        // end, not from now.
        assertEquals(until + 30 * 86_400_000L, get("/registry/Email/$EMAIL").field("subscriptionUntil").toLong())
        // An already approved request can be neither approved nor rejected again.
        assertEquals(HttpStatusCode.Conflict, post("/renewal/$id/approve").status)
        assertEquals(HttpStatusCode.Conflict, post("/renewal/$id/reject").status)
        val second = post("/renewal/request", """{"email":"$EMAIL","months":1}""").field("id")
        assertEquals("REJECTED", post("/renewal/$second/reject").field("status"))
        assertEquals("REJECTED", get("/renewal/$second").field("status"))
        assertEquals(HttpStatusCode.NotFound, get("/renewal/99").status)
    }
}

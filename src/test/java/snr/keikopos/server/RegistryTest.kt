/*
 * Checks the registry routes for sign-up, login, password reset, lookups and subscriptions,
 * reading mailed OTP codes from the GreenMail inbox through lastOtp. Each test starts on an empty
 * server, and most call register first, which uses a code chosen by the test instead of a mailed
 * one.
 */
package snr.keikopos.server

import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import kotlin.test.Test
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlin.test.assertEquals

class RegistryTest : ServerTest() {
    @Test
    fun `status counts the tenants`() = serve {
        // A fresh data folder starts with zero tenants.
        assertEquals("""{"status":"ok","tenants":0}""", get("/status").bodyAsText())
        register()
        assertEquals("1", get("/status").field("tenants"))
    }

    @Test
    fun `register with an e-mailed otp`() = serve {
        post("/registry/send-otp", """{"email":"$EMAIL"}""")
        val code = lastOtp()
        val verify = """{"email":"$EMAIL","code":"$code"}"""
        assertEquals(HttpStatusCode.OK, post("/registry/verify-otp", verify).status)
        // A code verifies only once, and the same body sent again gets 400.
        assertEquals(HttpStatusCode.BadRequest, post("/registry/verify-otp", verify).status)
        // A new code is requested here because verify-otp spent the first one.
        post("/registry/send-otp", """{"email":"$EMAIL"}""")
        val body = """{"email":"$EMAIL","code":"${lastOtp()}","password":"p","nama":"Toko X"}"""
        assertEquals("Toko X", post("/registry/register-with-otp", body).field("nama"))
        // Sending the same registration body again fails with 400 because its code is already
        // spent.
        assertEquals(HttpStatusCode.BadRequest, post("/registry/register-with-otp", body).status)
        // With a fresh code chosen by the test for an e-mail that is already registered, the
        // answer becomes 409 instead.
        post("/registry/send-otp", """{"email":"$EMAIL","code":"222222"}""")
        assertEquals(HttpStatusCode.Conflict, post("/registry/register-with-otp", body.replace(Regex("\\d{6}"), "222222")).status)
    }

    @Test
    fun `login answers the bootstrap data`() = serve {
        register()
        // Users and HakAkses are seeded before login so that the login answer can carry them.
        post(api("SyncBatch"), """{"User":[{"id":"u1","username":"kasir"}],"HakAkses":[{"id":"h1","menu":"Jual"}]}""")
        val login = login().json().jsonObject
        // The flags are JSON booleans, so their text form is compared with "true".
        assertEquals(listOf("true", "true"), listOf("usersSeeded", "perusahaanSeeded").map { login[it].toString() })
        assertEquals(EMAIL, login["user"]!!.jsonObject["email"]!!.jsonPrimitive.content)
        // Each bootstrap list holds exactly one record: the seeded user, the Perusahaan created at
        // registration and the seeded access entry.
        assertEquals(listOf("kasir", "Toko X", "Jual"), listOf("users" to "username", "perusahaan" to "nama", "hakAkses" to "menu").map { (list, field) ->
            login[list]!!.jsonArray.single().jsonObject[field]!!.jsonPrimitive.content
        })
        assertEquals(HttpStatusCode.OK, get(api("Users"), login["token"]!!.jsonPrimitive.content).status)
        assertEquals(HttpStatusCode.Unauthorized, login("salah").status)
        // A wrong password gives 401 with an errorMessage in the body.
        assertEquals("Email atau Password salah", login("salah").field("errorMessage"))
    }

    @Test
    fun `password reset replaces the password`() = serve {
        register()
        assertEquals(HttpStatusCode.NotFound, post("/registry/reset-password-request", """{"email":"no@x.id"}""").status)
        // The default "{}" body has no email, which gives 400 rather than 404.
        assertEquals(HttpStatusCode.BadRequest, post("/registry/reset-password-request").status)
        assertEquals(HttpStatusCode.OK, post("/registry/reset-password-request", """{"email":"$EMAIL"}""").status)
        val reset = """{"email":"$EMAIL","code":"${lastOtp()}","password":"baru"}"""
        // Prefixing the code with x makes it wrong and gives 400 without spending the real code,
        // since the unchanged body succeeds right after.
        assertEquals(HttpStatusCode.BadRequest, post("/registry/reset-password", reset.replace("\"code\":\"", "\"code\":\"x")).status)
        assertEquals(HttpStatusCode.OK, post("/registry/reset-password", reset).status)
        assertEquals(HttpStatusCode.OK, login("baru").status)
        assertEquals(HttpStatusCode.Unauthorized, login().status)
    }

    @Test
    fun `registry lookups by e-mail and by change`() = serve {
        register()
        assertEquals("Toko X", get("/registry/Email/$EMAIL").field("nama"))
        assertEquals(HttpStatusCode.NotFound, get("/registry/Email/no@x.id").status)
        assertEquals(listOf(EMAIL), get("/registry/Sync?since=0").fields("email"))
        // A since equal to the current time returns no tenants, because the registration happened
        // before it.
        assertEquals(emptyList(), get("/registry/Sync?since=${System.currentTimeMillis()}").fields("email"))
    }

    @Test
    fun `subscription is set and the licence refreshed`() = serve {
        register()
        post("/registry/update-subscription", """{"email":"$EMAIL","subscriptionUntil":42}""")
        // refresh-license answers with the value that update-subscription just stored.
        assertEquals("42", post("/registry/refresh-license?email=$EMAIL").field("subscriptionUntil"))
        assertEquals(HttpStatusCode.NotFound, post("/registry/refresh-license?email=no@x.id").status)
        assertEquals(HttpStatusCode.NotFound, post("/registry/update-subscription", """{"email":"no@x.id","subscriptionUntil":1}""").status)
    }
}

/*
 * Base harness for the server tests: serve starts the application module in Ktor's test host on a
 * per-test temp folder, with its OtpService sending to GreenMail's SMTP port, and hands the test a
 * Server wrapper around the test client. Server posts JSON and adds a bearer header whenever a
 * token is given. The top-level helpers append the tenant e-mail to /api paths and read fields out
 * of JSON answers.
 */
package snr.keikopos.server

import com.icegreen.greenmail.junit5.GreenMailExtension
import com.icegreen.greenmail.util.GreenMailUtil
import com.icegreen.greenmail.util.ServerSetupTest
import io.ktor.client.HttpClient
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.server.testing.testApplication
import java.io.File
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.jupiter.api.extension.RegisterExtension
import org.junit.jupiter.api.io.TempDir

/** Runs the real module on a temp folder, with OTP mails going to a GreenMail SMTP server. */
abstract class ServerTest {
    companion object {
        @JvmField
        @RegisterExtension
        val mail: GreenMailExtension = GreenMailExtension(ServerSetupTest.SMTP)

        const val EMAIL = "toko@x.id"
    }

    /**
     * JUnit fills this with a new folder before each test, so tests never share stored data.
     */
    @TempDir
    lateinit var dataDir: File

    fun serve(block: suspend Server.() -> Unit) = testApplication {
        application { module(dataDir, OtpService("localhost", mail.smtp.port, "pos@localhost")) }
        Server(client).block()
    }

    class Server(private val client: HttpClient) {
        suspend fun get(path: String, token: String? = null) = client.get(path) { token?.let { header("Authorization", "Bearer $it") } }

        suspend fun post(path: String, body: String = "{}", token: String? = null) = client.post(path) {
            contentType(ContentType.Application.Json)
            token?.let { header("Authorization", "Bearer $it") }
            setBody(body)
        }

        suspend fun delete(path: String) = client.delete(path)

        /** The code in the newest OTP mail. */
        fun lastOtp() = Regex("\\d{6}").find(GreenMailUtil.getBody(mail.receivedMessages.last()))!!.value

        /**
         * send-otp is given code 111111 and registration reuses it, so no mail has to be read
         * here.
         */
        suspend fun register(email: String = EMAIL, password: String = "rahasia") {
            post("/registry/send-otp", """{"email":"$email","code":"111111"}""")
            post("/registry/register-with-otp", """{"email":"$email","code":"111111","password":"$password","nama":"Toko X"}""")
        }

        /**
         * Always logs in as EMAIL; only the password varies.
         */
        suspend fun login(password: String = "rahasia") = post("/registry/login-master", """{"email":"$EMAIL","password":"$password"}""")
    }
}

/** An /api path for the test tenant. */
fun api(path: String) = "/api/$path${if ('?' in path) '&' else '?'}email=${ServerTest.EMAIL}"

suspend fun HttpResponse.json(): JsonElement = Json.parseToJsonElement(bodyAsText())

/**
 * Throws if the field is missing and returns the primitive's text, so numbers come back as strings
 * such as "7".
 */
suspend fun HttpResponse.field(name: String) = json().jsonObject[name]!!.jsonPrimitive.content

/** The [name] field of each record in a list answer. */
suspend fun HttpResponse.fields(name: String) = json().jsonArray.map { it.jsonObject[name]?.jsonPrimitive?.content }

/*
 * Starts a Netty server, then installs JSON content negotiation and the routes over the registry,
 * OTP and renewal services. Everything is configured from environment variables, with local
 * defaults.
 */
package snr.keikopos.server

import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.Application
import io.ktor.server.application.install
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import java.io.File
import snr.keikopos.db.jsonFormat

fun main() {
    // wait = true keeps main blocked until the server stops.
    embeddedServer(Netty, port = System.getenv("PORT")?.toInt() ?: 8080) { module() }.start(wait = true)
}

/**
 * Called with no arguments, module reads DATA_DIR and the SMTP settings; callers may pass their
 * own directory and OtpService.
 */
fun Application.module(
    dataDir: File = File(System.getenv("DATA_DIR") ?: "data"),
    otpService: OtpService = OtpService(
        System.getenv("SMTP_HOST") ?: "localhost",
        System.getenv("SMTP_PORT")?.toInt() ?: 2525,
        System.getenv("SMTP_FROM") ?: "noreply@localhost",
    ),
) {
    // Uses the same jsonFormat as the stores, so unknown keys in request bodies are ignored.
    install(ContentNegotiation) { json(jsonFormat) }
    installRoutes(RegistryService(dataDir), otpService, RenewalService(dataDir))
}

package snr.keikopos.server

import jakarta.mail.Message
import jakarta.mail.Session
import jakarta.mail.Transport
import jakarta.mail.internet.MimeMessage
import java.security.SecureRandom
import java.util.Properties
import java.util.concurrent.ConcurrentHashMap

/** Keeps one OTP an e-mail address for five minutes and mails it through the SMTP server at [smtpHost]. */
class OtpService(private val smtpHost: String, private val smtpPort: Int, private val from: String) {
    /**
     * expiresAt is in epoch milliseconds.
     */
    private class Otp(val code: String, val expiresAt: Long)

    private val codes = ConcurrentHashMap<String, Otp>()
    private val random = SecureRandom()

    fun generateAndSendOtp(email: String, code: String?) {
        /**
         * A null [code] draws a random one zero-padded to six digits, e.g. 42 becomes "000042". A
         * new send replaces any earlier code for that address.
         */
        val otp = Otp(code ?: "%06d".format(random.nextInt(1_000_000)), System.currentTimeMillis() + 5 * 60_000)
        /**
         * The code is stored before sending, so it stays valid even if Transport.send then throws.
         */
        codes[email] = otp
        val session = Session.getInstance(Properties().apply {
            put("mail.smtp.host", smtpHost)
            put("mail.smtp.port", smtpPort.toString())
        })
        Transport.send(MimeMessage(session).apply {
            setFrom(this@OtpService.from)
            setRecipients(Message.RecipientType.TO, email)
            subject = "Kode OTP"
            setText("Kode OTP Anda: ${otp.code}. Berlaku 5 menit.")
        })
    }

    /** True once for the code last sent to [email], while it has not expired. */
    fun verifyOtp(email: String, code: String?): Boolean {
        val otp = codes[email] ?: return false
        // remove(email, otp) succeeds only for this exact entry, so two concurrent checks cannot
        // both pass, and a code sent meanwhile is kept.
        return otp.code == code && otp.expiresAt > System.currentTimeMillis() && codes.remove(email, otp)
    }
}

package app.billing4

import android.util.Base64
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Checks that a purchase's data was signed by the store: the signature must verify against the
 * app's billing public key (Base64 of the X.509 key). With no key, or a missing signature, nothing
 * verifies.
 */
object PurchaseVerifier {
    private const val TAG = "PurchaseVerifier"
    private const val KEY_ALGORITHM = "RSA"
    private const val SIGNATURE_ALGORITHM = "SHA1withRSA"

    @JvmStatic
    fun verify(key: String, signedData: String, signature: String, logger: Logger): Boolean {
        if (key.isEmpty()) {
            logger.error(TAG, "No billing key: purchase not verified")
            return false
        }
        if (signedData.isEmpty() || signature.isEmpty()) {
            logger.error(TAG, "Purchase data or signature missing: purchase not verified")
            return false
        }
        return try {
            val verifier = Signature.getInstance(SIGNATURE_ALGORITHM)
            verifier.initVerify(publicKey(key))
            verifier.update(signedData.toByteArray(Charsets.UTF_8))
            val valid = verifier.verify(Base64.decode(signature, Base64.DEFAULT))
            if (!valid) {
                logger.warn(TAG, "Signature does not match the purchase data")
            }
            valid
        } catch (e: Exception) {
            logger.error(TAG, "Purchase signature could not be checked", e)
            false
        }
    }

    private fun publicKey(key: String): PublicKey {
        val decoded = Base64.decode(key, Base64.DEFAULT)
        return KeyFactory.getInstance(KEY_ALGORITHM).generatePublic(X509EncodedKeySpec(decoded))
    }
}

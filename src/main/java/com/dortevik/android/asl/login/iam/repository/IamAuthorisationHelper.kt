/*
 * Builds the PKCE pieces for an OAuth2 authorization-code login. getCodeVerifier makes a random
 * secret, getCodeChallenge hashes it with SHA-256, and createIdpRedirectUri puts that challenge
 * into the authorize URL. Callers keep the verifier for the later token exchange.
 */
package com.dortevik.android.asl.login.iam.repository

import android.net.Uri
import android.util.Base64
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import kotlin.text.Charsets

class IamAuthorisationHelper {


    companion object {
        fun createIdpRedirectUri(idpId: String, email: String, codeChallenge: String): String {
            val configuration = (ServiceManager.getInstance()
                .getManager("configuration") as IConfigurationManager).configuration

            // Only the email goes through Uri.encode; the configuration values, idpId and
            // challenge are inserted as given.
            return "${configuration.iamServer}/oauth2/authorize?client_id=${configuration.iamClientId}&scope=offline_access&response_type=code&redirect_uri=${configuration.iamRedirectUri}&idp_hint=${idpId}&login_hint=${Uri.encode(email)}&code_challenge_method=S256&code_challenge=${codeChallenge}"
        }

        fun getCodeVerifier(): String {
            val secureRandom = SecureRandom()
            // Encoding 64 random bytes unpadded gives 86 base64url characters, since 64 × 4 / 3 is
            // about 85.3, rounded up.
            val bytes = ByteArray(64)
            secureRandom.nextBytes(bytes)
            return Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        }

        @Throws(NoSuchAlgorithmException::class)
        fun getCodeChallenge(verifier: String): String {
            val bytes: ByteArray = verifier.toByteArray(Charsets.UTF_8)
            val messageDigest: MessageDigest = MessageDigest.getInstance("SHA-256")
            messageDigest.update(bytes, 0, bytes.size)
            // A SHA-256 digest is 32 bytes, which encodes to 43 characters once padding is
            // dropped.
            val digest: ByteArray = messageDigest.digest()
            // URL_SAFE, NO_PADDING and NO_WRAP together give the base64url form that the S256
            // method in the URL expects.
            return Base64.encodeToString(digest, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        }
    }
}

/*
 * Contract for login repositories: authenticateUser trades credentials for an AuthenticateResult,
 * and updateUrl retargets the server used by later calls.
 */
package com.dortevik.android.asl.repository.login

import com.dortevik.android.asl.models.webapi.AuthenticateResult
import com.dortevik.android.asl.network.exceptions.NetworkException
import java.io.IOException

interface LoginRepository {
    @Throws(IOException::class, NetworkException::class)
    fun authenticateUser(userName: String, extension: String, password: String): AuthenticateResult
    fun updateUrl(url: String)
}

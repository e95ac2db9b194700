package com.dortevik.android.asl.login.iam.repository

import com.dortevik.android.asl.login.iam.impl.IamLoginDataSourceImpl

/**
 * Builds the IAM login repository on the IAM web API.
 */
class IamLoginRepositoryFactory {
    fun create(): IamLoginRepository = IamLoginRepositoryImpl(IamLoginDataSourceImpl())
}

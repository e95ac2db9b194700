package com.dortevik.android.asl.managers.kazoocdrs

/**
 * Picks where call history comes from. The app reads it from the Kazoo CDR API (the "enterprise"
 * product, which this build is), so the enterprise repository is used.
 */
class CdrRepositoryFactory {

    fun getRepository(): CdrRepository = EnterpriseCdrRepository()
}

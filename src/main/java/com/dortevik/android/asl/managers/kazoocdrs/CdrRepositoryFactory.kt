package com.dortevik.android.asl.managers.kazoocdrs

/**
 * Picks where call history comes from: the main API's office call records
 * (ooma_cdrs/interaction, through the "web_api" manager).
 */
class CdrRepositoryFactory {

    fun getRepository(): CdrRepository = OfficeCdrRepository()
}

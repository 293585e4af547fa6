package jp.co.valvilio.point.data.repository.database

import jp.co.valvilio.point.model.compatibility.CompatibilityInfo

/**
 * The `compatibilityInfo` table: the last compatibility answer, id 1.
 */
interface CompatibilityDao {
    suspend fun getCompatibilityInfo(): CompatibilityInfo?

    suspend fun insertCompatibilityInfo(compatibilityInfo: CompatibilityInfo): Long

    suspend fun clearCompatibilityInfo()
}

package jp.co.valvilio.point.data.repository.database

import jp.co.valvilio.point.model.beginnerlimit.BeginnerLimitJson

/**
 * The `beginnerLimitInfo` table: the last downloaded beginner-limit JSON, id 1.
 */
interface BeginnerLimitDao {
    suspend fun getBeginnerLimitJson(): BeginnerLimitJson?

    suspend fun insertBeginnerLimitJson(beginnerLimitJson: BeginnerLimitJson): Long
}

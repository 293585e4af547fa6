/*
 * Declares how beginner-limit JSON is obtained: a fetch keyed by a string that returns a Deferred
 * to await, and a Flow over a cached copy.
 */
package jp.co.valvilio.point.data.repository;

import jp.co.valvilio.point.model.beginnerlimit.BeginnerLimitJson;

import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.flow.Flow;

public interface BeginnerLimitRepository {

    Deferred<BeginnerLimitJson> fetchBeginnerLimitJsonAsync(String value);

    Flow<BeginnerLimitJson> fetchCacheBeginnerLimit();
}

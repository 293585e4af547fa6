/*
 * Collects cached beginner-limit JSON and posts the section for the current level, read from the
 * shared level reference, to the view model.
 */
package jp.co.valvilio.point.view.barcode

import jp.co.valvilio.point.model.beginnerlimit.BeginnerLimitJson
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONObject

internal class BeginnerLimitCollector(
    private val viewModel: BarcodeViewModel,
    private val levelRef: Ref.ObjectRef<String>
) : FlowCollector<BeginnerLimitJson?> {

    override suspend fun emit(value: BeginnerLimitJson?) {
        val jsonLevel = value?.json?.let { jsonText ->
            JSONObject(jsonText).optJSONObject("data")?.optJSONObject(levelRef.element)
        }
        // JSON present but lacking the level's object yields an empty object. No JSON at all
        // yields null.
        val selectedJson = if (jsonLevel == null && value?.json != null) {
            JSONObject()
        } else {
            jsonLevel
        }
        viewModel.postLevelInfo(levelRef.element, selectedJson)
    }
}

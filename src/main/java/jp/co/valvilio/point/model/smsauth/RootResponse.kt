/*
 * Maps the XML answer of the v1 SMS check. result_status and result_detail are read into small
 * holder classes, while auth_status and lock_type map straight to strings. Every field starts
 * null, so a missing element stays null.
 */
package jp.co.valvilio.point.model.smsauth

import com.tickaroo.tikxml.annotation.Element
import com.tickaroo.tikxml.annotation.PropertyElement
import com.tickaroo.tikxml.annotation.TextContent
import com.tickaroo.tikxml.annotation.Xml

/**
 * XML answer of the v1 SMS check:
 * `<root><result_status>…</result_status><result_detail>…</result_detail><auth_status>…</auth_status><lock_type>…</lock_type></root>`.
 * Read by RootResponseTypeAdapter.
 */
@Xml(name = "root")
class RootResponse {
    @Element(name = "result_status")
    var resultStatus: ResultStatus? = null

    @Element(name = "result_detail")
    var resultDetail: ResultDetail? = null

    @PropertyElement(name = "auth_status")
    var authStatus: String? = null

    @PropertyElement(name = "lock_type")
    var lockType: String? = null
}

/**
 * Holds the element's text; ResultDetail has the same shape.
 */
@Xml(name = "result_status")
class ResultStatus {
    @TextContent
    var value: String? = null
}

@Xml(name = "result_detail")
class ResultDetail {
    @TextContent
    var value: String? = null
}

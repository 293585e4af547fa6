/*
 * Builds a RootResponse from the SMS check's XML with TikXml's XmlReader. fromXml drains the
 * root's attributes, then loops over its children and dispatches each element by name. readText
 * gathers an element's text and skips anything nested in it. Writing is refused.
 */
package jp.co.valvilio.point.model.smsauth

import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.XmlWriter
import com.tickaroo.tikxml.typeadapter.TypeAdapter

/**
 * TikXml reader of RootResponse (the part TikXml's annotation processor would generate). Unknown
 * attributes and elements are skipped.
 */
class RootResponseTypeAdapter : TypeAdapter<RootResponse> {

    override fun fromXml(reader: XmlReader, config: TikXmlConfig): RootResponse {
        val response = RootResponse()
        skipAttributes(reader)
        while (true) {
            if (reader.hasElement()) {
                reader.beginElement()
                when (reader.nextElementName()) {
                    "result_status" -> response.resultStatus = ResultStatus().apply { value = readText(reader) }
                    "result_detail" -> response.resultDetail = ResultDetail().apply { value = readText(reader) }
                    "auth_status" -> response.authStatus = readText(reader)
                    "lock_type" -> response.lockType = readText(reader)
                    else -> {
                        // skipRemainingElement consumes the element through its end tag, so
                        // continue bypasses the endElement below.
                        reader.skipRemainingElement()
                        continue
                    }
                }
                reader.endElement()
            } else if (reader.hasTextContent()) {
                // Loose text under the root, such as whitespace between elements, is dropped.
                reader.skipTextContent()
            } else {
                // Nothing is left under the root. A repeated element keeps its last value, since
                // each match assigns anew.
                return response
            }
        }
    }

    private fun skipAttributes(reader: XmlReader) {
        while (reader.hasAttribute()) {
            reader.nextAttributeName()
            reader.skipAttributeValue()
        }
    }

    /** The element's text, with nested elements skipped. */
    private fun readText(reader: XmlReader): String {
        skipAttributes(reader)
        val text = StringBuilder()
        while (true) {
            if (reader.hasTextContent()) {
                // Text split by a nested element is joined: <a>x<b/>y</a> yields "xy".
                text.append(reader.nextTextContent())
            } else if (reader.hasElement()) {
                reader.beginElement()
                reader.nextElementName()
                reader.skipRemainingElement()
            } else {
                return text.toString()
            }
        }
    }

    override fun toXml(writer: XmlWriter, config: TikXmlConfig, value: RootResponse?, overridingXmlElementTagName: String?) {
        throw UnsupportedOperationException("RootResponse is only read")
    }
}

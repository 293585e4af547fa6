/*
 * Retrofit converter factory that parses a plain-text body into a PointInfoResponse. It handles
 * only that type and returns null for every other type, so Retrofit moves on to other converters.
 * Malformed or empty input yields a null result instead of an exception.
 */
package jp.co.valvilio.pointpartner.partnersdk.api.points

import java.io.BufferedReader
import java.io.InputStreamReader
import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

class CsvPointConverterFactory : Converter.Factory() {

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        // Check if the response type matches the CSV wrapper class
        if (type == PointInfoResponse::class.java) {
            // use closes the body once parsing returns or throws.
            return Converter<ResponseBody, PointInfoResponse> { responseBody ->
                responseBody.use { parseCsvBody(it) }
            }
        }
        return null
    }

    private fun parseCsvBody(responseBody: ResponseBody): PointInfoResponse? {
        val reader = BufferedReader(InputStreamReader(responseBody.byteStream()))
        // Only the first line is read, and an empty body gives null.
        val line = reader.readLine() ?: return null

        // CSV contains separate columns fixed_point | unfixed_point ｜ term_point | r-cash
        val values = line.split(",")

        // Ensure there are at least 4 values, one for each; otherwise, handle accordingly
        if (values.size < 4) {
            println("Invalid CSV format: Not enough values")
            return null
        }

        return try {
            // For example "100,20,5,0" gives fixed 100, unfixed 20, term 5 and rCash 0. Values are
            // not trimmed, so " 20" fails toInt and ends in the catch.
            PointInfoResponse(
                _fixedPoint = values[0].toInt(),
                _unfixedPoint = values[1].toInt(),
                _termPoint = values[2].toInt(),
                _rCash = values[3].toInt(),
                httpErrorCode = 0,
            )
        } catch (exception: NumberFormatException) {
            println("Invalid CSV format: NumberFormatException")
            return null
        }
    }
}

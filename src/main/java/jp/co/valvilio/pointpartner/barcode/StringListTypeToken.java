package jp.co.valvilio.pointpartner.barcode;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/*
 * Type token/type reference to a List of String objects
 */
class StringListTypeToken extends TypeToken<List<String>> {
    /**
     * The subclass lets Gson read List<String> from its generic superclass.
     */
    public StringListTypeToken() {}
}

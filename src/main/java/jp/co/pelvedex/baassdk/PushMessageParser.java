/*
 * Turns push extras into a ModelPush, either by decoding a JSON copy of the whole model stored
 * under NBSDK_MODEL_PUSH or by reading individual nb_ string extras. The result is accepted only
 * when it has a non-empty nb_mid; otherwise the caller gets null and reports a parse error.
 */
package jp.co.pelvedex.baassdk;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

/**
 * PushMessageParser.java
 * プッシュ受信Intentを分析するクラス
 */
final class PushMessageParser {

    /**
     * プッシュ受信Intentを分析し、ModelPushを返す。
     * パース成功条件はnb_midが空でないこと
     * @param extras プッシュ受信Bundle
     * @return プッシュモデルクラスインスタンス。nullのときはパース失敗
     */
    static ModelPush parse(Bundle extras)
    {
        if(extras == null) return null;

        ModelPush push = new ModelPush();

        // A JSON model takes precedence; the individual nb_ extras are then ignored.
        String jsonStr = extras.getString("NBSDK_MODEL_PUSH");
        if(jsonStr != null)
        {
            String iso8601 = "yyyy/MM/dd HH:mm:ss";
            // Dates in the JSON must use the yyyy/MM/dd HH:mm:ss pattern that PushIntentService
            // also writes.
            Gson gson = new GsonBuilder().setDateFormat(iso8601).create();
            try
            {
                push = gson.fromJson(jsonStr, ModelPush.class);
            }
            catch(JsonSyntaxException e)
            {
                // Malformed JSON yields null rather than a partly filled model.
                return null;
            }
        }
        else
        {
            push.nb_mid = extras.getString("nb_mid");
            push.nb_url = extras.getString("nb_url");
            push.nb_title = extras.getString("nb_title");
            push.nb_msg = extras.getString("nb_msg");
            // Numeric fields arrive as strings and are parsed one by one. A missing or malformed
            // value leaves that field at the model's default, so a bad nb_rad, for example, does
            // not reject the whole push.
            String nb_rpt = extras.getString("nb_rpt");
            String nb_lat = extras.getString("nb_lat");
            String nb_lon = extras.getString("nb_lon");
            String nb_rad = extras.getString("nb_rad");

            if(nb_rpt != null)
            {
                try
                {
                    push.nb_rpt = Integer.parseInt(nb_rpt);
                }
                catch(NumberFormatException ne)
                {
                }
            }
            if(nb_lat != null)
            {
                try
                {
                    push.nb_lat = Double.parseDouble(nb_lat);
                }
                catch(NumberFormatException ne)
                {
                }
            }
            if(nb_lon != null)
            {
                try
                {
                    push.nb_lon = Double.parseDouble(nb_lon);
                }
                catch(NumberFormatException ne)
                {
                }
            }
            if(nb_rad != null)
            {
                try
                {
                    push.nb_rad = Integer.parseInt(nb_rad);
                }
                catch(NumberFormatException ne)
                {
                }
            }
        }

        // push can be null here when Gson returns null for empty JSON input. The isEmpty check
        // also rejects an empty id.
        return push != null && push.nb_mid != null && !TextUtils.isEmpty(push.nb_mid) ? push : null;
    }

}

/*
 * Converts server data into entities: a JSONObject is read key by key into a TopResponse, and a
 * JSON file is mapped by Gson onto LandmarkDetail. Each method returns null on its main failure
 * case.
 */
package jp.co.zalvelio.android.app.jsonutil;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import jp.co.zalvelio.android.app.data.LandmarkDetail;
import jp.co.zalvelio.android.app.response.TopResponse;
import jp.co.zalvelio.android.app.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON Util Helper.
 */
public class JSONUtils {

    private static final String TAG = "JSONUtils";

    /**
     * JSONObject to TopResponse.
     * 
     * @param jsonObject
     *            json Object
     * @return entity, or null if jsonObject is null
     */
    public static TopResponse Json2TopData(final JSONObject jsonObject) {
        TopResponse topResponse = null;
        // A missing key or wrong type throws JSONException at the failing getter; the stack trace
        // is printed and the partly filled object is still returned, so with "divination" missing
        // the logo and notice titles are set and no tweets are added.
        if (jsonObject != null) {
            topResponse = new TopResponse();
            try {
                topResponse.setMainLogoPath1(jsonObject.getString("mainLogo1"));
                topResponse.setNoticeTitle(jsonObject.getString("notice"));
                topResponse.setDivinationTitle(jsonObject.getString("divination"));
                JSONArray topJSONArray = jsonObject.getJSONArray("tweets");
                // Each element of "tweets" is read as a string and appended in array order.
                for (int i = 0; i < topJSONArray.length(); i++) {
                    String result = topJSONArray.getString(i);
                    topResponse.addTweetsList(result);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return topResponse;
    }

    /**
     * JSONFile to LandmarkDetail Entity.
     * 
     * @param jsonFile
     *            json file
     * @return entity, or null if the file is not found
     */
    public static LandmarkDetail JsonFile2LandmarkDetail(final File jsonFile) {
        Gson gson = new Gson();
        LandmarkDetail detail = null;
        FileReader reader = null;
        try {
            reader = new FileReader(jsonFile);
            // Only FileNotFoundException is caught; a Gson parse exception propagates to the
            // caller after the finally block has closed the reader.
            detail = gson.fromJson(reader, LandmarkDetail.class);
        } catch (FileNotFoundException e) {
            LogUtil.w(TAG, e.toString());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    LogUtil.w(TAG, e.toString());
                }
            }
        }

        return detail;
    }
}

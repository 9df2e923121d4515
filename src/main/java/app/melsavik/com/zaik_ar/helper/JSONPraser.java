/*
 * JSON helpers behind a lazily built shared instance: parse a string as a top-level array, read
 * one field from one of its objects, and shorten long display names.
 */
package app.melsavik.com.zaik_ar.helper;

import org.json.JSONArray;
import org.json.JSONException;

public class JSONPraser {

    /**
     * Shared field on the singleton: getString clears it first, so a failed parse returns null.
     */
    private String value;
    private static volatile JSONPraser Instance = null;

    public static JSONPraser getInstance() {
        JSONPraser localInstance = Instance;
        if (localInstance == null) {
            synchronized (JSONPraser.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new JSONPraser();
                }
            }
        }
        return localInstance;
    }

    public String getString(String json, String key, int index) {
        value = null;
        try {
            JSONArray array = new JSONArray(json);
            // A missing key, an out-of-range index or an element that is not an object throws
            // JSONException, which leaves value null.
            value = array.getJSONObject(index).getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    public JSONArray getArray(String json){
        JSONArray array = null;
        try {
            array = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    public String getWellFormedName(String value,int max, int min){
        if(value.trim().length() >= max){
            // With max 10 and min 7, "Hello World Foo" trims to 15 chars and becomes "Hello W...";
            // a min above the trimmed length makes substring throw, and shorter names come back
            // untrimmed.
            value = value.trim().substring(0,min) + "...";
        }
        return value;
    }
}

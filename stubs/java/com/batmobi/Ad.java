// Stand-in for the Batmobi ad SDK's Ad: a small working replacement, one ad of the stub server's
// inventory (camp_id, name, description, icon, creatives by size, store_rating, rate) with its
// image paths made absolute against the server address.
package com.batmobi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Ad {
    private final String campId;
    private final String name;
    private final String description;
    private final String icon;
    private final float storeRating;
    private final float rate;
    private final Map<String, List<Object>> creatives = new HashMap<String, List<Object>>();

    /** sizes: the creative sizes to keep; null keeps all. */
    Ad(JSONObject json, String server, String[] sizes) {
        campId = json.optString("camp_id");
        name = json.optString("name");
        description = json.optString("description");
        icon = absolute(server, json.optString("icon"));
        storeRating = (float) json.optDouble("store_rating", 0);
        rate = (float) json.optDouble("rate", 0);
        JSONObject sizeMap = json.optJSONObject("creatives");
        if (sizeMap == null) {
            return;
        }
        List<String> wanted = sizes == null ? null : java.util.Arrays.asList(sizes);
        for (Iterator<String> it = sizeMap.keys(); it.hasNext(); ) {
            String size = it.next();
            if (wanted != null && !wanted.contains(size)) {
                continue;
            }
            List<Object> urls = new ArrayList<Object>();
            JSONArray array = sizeMap.optJSONArray(size);
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    urls.add(absolute(server, array.optString(i)));
                }
            } else {
                urls.add(absolute(server, sizeMap.optString(size)));
            }
            creatives.put(size, urls);
        }
    }

    private static String absolute(String server, String path) {
        if (path == null || path.length() == 0 || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return server + (path.startsWith("/") ? path : "/" + path);
    }

    public String getCampId() {
        return campId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /** The icon's absolute URL, empty when the ad has none. */
    public String getIcon() {
        return icon;
    }

    /** The creative URLs of that size (e.g. "1200x627"); empty when the ad has none of it. */
    public List<Object> getCreatives(String size) {
        List<Object> urls = creatives.get(size);
        return urls != null ? urls : new ArrayList<Object>();
    }

    public float getStoreRating() {
        return storeRating;
    }

    public float getRate() {
        return rate;
    }
}

/*
 * Flattens a Gson JSON tree into Segment Properties keyed by dotted paths. It recurses through
 * objects and arrays and stores each leaf as a string or null.
 */
package com.calvidor.littlehome.helper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.segment.analytics.Properties;

import java.util.Map;

public class CustomProperties extends Properties {

    public void load(JsonElement jsonElement) {
        addJson("", jsonElement);
    }
    /**
     * For example, {"a":{"b":1},"c":[true,null]} gives "a.b"="1", "c.0"="true" and "c.1"=null. An
     * empty key adds no leading dot, so top-level names stay unprefixed.
     */
    public void addJson(String key, JsonElement jsonElement) {
        if (jsonElement instanceof JsonObject) {
            if (!key.equals("")) {
                key += ".";
            }
            JsonObject obj = jsonElement.getAsJsonObject();
            for (Map.Entry<String, JsonElement> item : obj.entrySet()) {
                addJson(key + item.getKey(), item.getValue());
            }
        }
        // Json Array
        else if (jsonElement instanceof JsonArray) {
            JsonArray array = jsonElement.getAsJsonArray();

            if (!key.equals("")) {
                key += ".";
            }
            int count = 0;
            for (JsonElement arrayItem : array) {
                addJson(key + count, arrayItem);
                count ++;
            }
        }
        else {
            // At a leaf, JSON null becomes a null value and any other primitive is stored through
            // getAsString.
            putValue(key, jsonElement.isJsonNull() ? null : jsonElement.getAsString());
        }
    }
}

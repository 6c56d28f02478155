/*
 * Sends an analytics event built from a JSON string, adding id, name and title fields from earlier
 * view events kept in a shared singleton history list. Each event whose name ends in "_view" is
 * then added to that list, with the oldest entry dropped at the limit, and popSegmentHistory drops
 * the newest.
 */
package com.calvidor.littlehome.utils;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.segment.analytics.Analytics;
import com.calvidor.littlehome.helper.CustomProperties;
import com.calvidor.littlehome.modules.SegmentEventHistoryManager;

import java.util.Iterator;
import java.util.Map;

public class BaseUtil{
    public static void logEvent(String event, String propertyJSONStr,Activity mActivity) {
        Gson gson = new Gson();
        CustomProperties properties = new CustomProperties();

        JsonElement el = gson.fromJson(propertyJSONStr, JsonElement.class);
        properties.load(el);


        int historyLength = SegmentEventHistoryManager.getInstance().segmentEventHistory.size();
        for(int i=0; i<historyLength; i++) {
            Map<String, Object> history = SegmentEventHistoryManager.getInstance().segmentEventHistory.get(i);

            Iterator it = history.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();

                String key = (String)pair.getKey();
                Object value = pair.getValue();

                // The "history" key is never copied forward.
                if(key.matches("history")) {
                    continue;
                }

                // The whole key must match, so "product_id" qualifies while "id" and "item2_name"
                // do not. With three entries, the oldest (i=0) gets the prefix "history3_" and the
                // newest gets "history1_", so "history1_product_id" comes from the latest view.
                if(key.matches("([a-zA-Z_-]+)(_id|_name|_title)")) {
                    properties.putValue("history"+(historyLength-i)+"_"+key, value);
                }
            }
        }

        Analytics.with(mActivity).track(event, properties);

        //If view event, then add this to history
        if(event.matches("([a-zA-Z_-]+)(_view)")) {
            properties.putValue("event_name", event);
            // historyLength was read before this event was added, so removing index 0 first keeps
            // the list from growing past MAX_HISTORY_COUNT.
            if(SegmentEventHistoryManager.MAX_HISTORY_COUNT <= historyLength) {
                SegmentEventHistoryManager.getInstance().segmentEventHistory.remove(0);
            }

            SegmentEventHistoryManager.getInstance().segmentEventHistory.add(properties);
        }
    }

    /**
     * Removes the most recent history entry and leaves an empty list as it is.
     */
    public void popSegmentHistory() {
        if(0 < SegmentEventHistoryManager.getInstance().segmentEventHistory.size()) {
            SegmentEventHistoryManager.getInstance().segmentEventHistory.remove(SegmentEventHistoryManager.getInstance().segmentEventHistory.size()-1);
        }
    }

}

/*
 * Message posted on GtmBus: an event key plus its parameters as JSON text.
 */
package com.calvidor.littlehome.analytics.gtm;

public class GtmPushEvent {
    public String key;
    public String jsonString;
    public GtmPushEvent(String key, String jsonString) {
        this.key = key;
        this.jsonString = jsonString;
    }
}

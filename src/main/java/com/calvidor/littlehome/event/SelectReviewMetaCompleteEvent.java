/*
 * Carries a JSON string as raw text; nothing here parses it.
 */
package com.calvidor.littlehome.event;

public class SelectReviewMetaCompleteEvent {
    public String jsonString;

    public SelectReviewMetaCompleteEvent(String jsonString) {
        this.jsonString = jsonString;
    }
}

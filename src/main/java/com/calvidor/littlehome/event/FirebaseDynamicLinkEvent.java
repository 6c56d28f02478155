/*
 * Carries one URL string, stored as given without parsing or checks.
 */
package com.calvidor.littlehome.event;

public class FirebaseDynamicLinkEvent {
    public String url;

    public FirebaseDynamicLinkEvent(String url) {
        this.url = url;
    }
}

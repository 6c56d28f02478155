/*
 * A field-less event type; only its class carries meaning.
 */
package com.calvidor.littlehome.event;

public class CloseImageEvent {

    public CloseImageEvent() {

    }
}

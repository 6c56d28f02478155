/*
 * Empty event type; its class is the only information carried.
 */
package com.calvidor.littlehome.event;

public class SelectTagForInputCompleteEvent {

    public SelectTagForInputCompleteEvent() {
    }
}

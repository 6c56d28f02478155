/*
 * An event class with no fields, identified by its type alone.
 */
package com.calvidor.littlehome.event;

public class CloseInputActivityEvent {

    public CloseInputActivityEvent() {

    }
}

/*
 * Holds no data; an instance's type is itself the whole message.
 */
package com.calvidor.littlehome.event;

public class ClosePrevInputPageEvent {

    public ClosePrevInputPageEvent() {

    }
}

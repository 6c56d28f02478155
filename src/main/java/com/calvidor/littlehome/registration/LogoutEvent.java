package com.calvidor.littlehome.registration;

/**
 * Posted on LoginBus after the user and tokens were cleared.
 */
public class LogoutEvent {
}

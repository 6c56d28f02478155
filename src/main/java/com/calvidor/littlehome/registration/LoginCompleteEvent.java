package com.calvidor.littlehome.registration;

/**
 * Posted on LoginBus when JavaScript reports a finished login; jsonString holds user, jwt_access
 * and jwt_refresh.
 */
public class LoginCompleteEvent {
    public String jsonString;

    public LoginCompleteEvent(String jsonString) {
        this.jsonString = jsonString;
    }
}

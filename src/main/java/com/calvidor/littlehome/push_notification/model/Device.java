package com.calvidor.littlehome.push_notification.model;

/**
 * The server's device record for a push registration id, read by Gson.
 */
public class Device {
    public int id;
    public int user;
    public String registration_id;
}

/*
 * Plain user record that the user module serializes with Gson, so its field names are the JSON
 * keys. An id equal to INVALID_USER_ID (0) marks a user without an id, which is what hasId checks.
 */
package com.calvidor.littlehome.ann_user.model;

import java.util.Date;

public class User {

    public static final int INVALID_USER_ID = 0;
    public int id = INVALID_USER_ID;

    public String username;
    String avatar_url;
    boolean is_authenticated = false;
    boolean is_staff = false;
    boolean is_editor = false;
    boolean is_fake_editor = false;
    /**
     * Starts true, and setIsExistUserInfo only ever sets it to true; isExistUserInfo and
     * getIsExistUserInfo both return this same field.
     */
    boolean is_exist_userinfo = true;
    public int review_count;
    public boolean is_new = false;
    public Date created_at;

    public User() {
        review_count = 0;
    }

    public boolean isAuthenticated() {
        return is_authenticated;
    }

    public void setAvatarUrl(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getAvatarUrl() {
        return avatar_url;
    }

    public String getUsername() { return username; }

    public boolean isExistUserInfo() {
        return is_exist_userinfo;
    }

    public void setIsExistUserInfo() { this.is_exist_userinfo = true; }

    public boolean getIsExistUserInfo() {
        return is_exist_userinfo;
    }

    public int getId() {
        return id;
    }

    public boolean hasId() { return id != INVALID_USER_ID; }

    public int getReviewCount() { return review_count; }

}

/*
 * Holds the server's switches as booleans, with defaults until a setter runs: Google and
 * third-party charging on, user info and picture upload off, display type "0". Each boolean setter
 * turns the server string into on or off through isOn.
 */
package com.lannorio.sdk.base.entity;

/**
 * The server's feature switches. The setters take the server's strings ("1"/"true" is on), as
 * JsonBinder fills the object.
 */
public class ControlInfo {
    private boolean charge_game_google_control = true;
    private boolean charge_game_third_control = true;
    private boolean userinfo_onoff_control;
    private boolean picture_upload_control;
    /** "0": pay channels with a group picker, "1": the reward row. */
    private String charge_display_type = "0";

    /**
     * Only "1" or "true" in any case is on, so null, "0", "yes" and "false" are all off.
     */
    static boolean isOn(String value) {
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    public boolean getCharge_game_google_control() {
        return charge_game_google_control;
    }

    public boolean getCharge_game_third_control() {
        return charge_game_third_control;
    }

    public boolean getUserinfo_onoff_control() {
        return userinfo_onoff_control;
    }

    public boolean getPicture_upload_control() {
        return picture_upload_control;
    }

    public String getCharge_display_type() {
        return charge_display_type;
    }

    /**
     * Any value other than "1" or "true", null included, turns this default-on switch off.
     */
    public void setCharge_game_google_control(String value) {
        charge_game_google_control = isOn(value);
    }

    public void setCharge_game_third_control(String value) {
        charge_game_third_control = isOn(value);
    }

    public void setUserinfo_onoff_control(String value) {
        userinfo_onoff_control = isOn(value);
    }

    public void setPicture_upload_control(String value) {
        picture_upload_control = isOn(value);
    }

    public void setCharge_display_type(String value) {
        // Kept as given, with no check, so null or any other string is stored.
        charge_display_type = value;
    }
}

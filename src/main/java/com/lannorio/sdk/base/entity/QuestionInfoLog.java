package com.lannorio.sdk.base.entity;

/**
 * One message of a question's conversation. content_type: "-1"/"0" notice, "1" text, "2" image;
 * usertype: "1" the player, "2" customer service. status is the send state of a player's message.
 */
public class QuestionInfoLog {
    public static final String status_ok = "ok";
    public static final String status_fail = "fail";
    public static final String status_sending = "sending";

    public String content_type;
    public String content;
    public String usertype;
    public String local_img_url;
    public String img_url;
    public String status = status_ok;

    public String getImg_url() {
        return img_url;
    }
}

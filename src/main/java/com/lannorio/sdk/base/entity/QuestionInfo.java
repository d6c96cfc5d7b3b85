package com.lannorio.sdk.base.entity;

/**
 * One customer-service question as listed; create_time is in epoch seconds.
 */
public class QuestionInfo {
    public String qid;
    public String question_type_name;
    public String content;
    public String create_time;
    public String reply_unread_count;
}

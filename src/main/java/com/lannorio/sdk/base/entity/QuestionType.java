package com.lannorio.sdk.base.entity;

/**
 * One question type the player can pick when asking a new question.
 */
public class QuestionType {
    public String id;
    public String name;
}

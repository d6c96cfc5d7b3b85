package com.lannorio.sdk.base.entity;

import java.util.List;

/**
 * One page of questions and the number of pages there are.
 */
public class QuestionList {
    public List<QuestionInfo> question_list;
    public int TotalPage;
}

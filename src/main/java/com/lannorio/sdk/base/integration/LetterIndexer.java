/*
 * Picks the index letter for a name: the uppercased first character of the trimmed name if it is
 * A–Z, "#" otherwise, and null for a null or blank name.
 */
package com.lannorio.sdk.base.integration;

import java.util.Locale;

/**
 * 字母indexer，为列表构建索引
 */
public class LetterIndexer {

    DataManager dataManager;

    public LetterIndexer() {
        dataManager = DataManager.getInstance();
    }

    String chineseRegex = "[\\u4E00-\\u9FA5]+";

    public String getSortLetter(String name) {
        if (name == null || "".equals(name.trim())) {
            return null;
        }
        // For example, " apple" gives "A" and "7up" gives "#".
        String sortString = name.trim().substring(0, 1).toUpperCase(Locale.CHINESE);

        if (sortString.matches
                ("[A-Z]")) // 正则表达式，判断首字母是否是英文字母
        {
            return sortString.toUpperCase(Locale.CHINESE);
        } else {
            return "#";
        }

    }

}

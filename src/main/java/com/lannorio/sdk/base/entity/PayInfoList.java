/*
 * Groups one country's payment options, keyed by string in payWaysMap, which starts empty rather
 * than null.
 */
package com.lannorio.sdk.base.entity;

import java.util.HashMap;
import java.util.Map;

public class PayInfoList {
    public String country;
    public String country_name;
    public String country_flag;
    public String country_code2;
    public int sort;
    //支付类型列表
    public Map<String,PayWays> payWaysMap = new HashMap<>();

}

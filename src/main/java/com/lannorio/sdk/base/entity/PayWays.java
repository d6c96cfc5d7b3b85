/*
 * Describes one payment type with its config, plus a map from string keys to lists of channel
 * details that starts empty.
 */
package com.lannorio.sdk.base.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayWays implements Serializable{
    //支付类型名称
    public String payWays;
    public int sort;
    //支付类型配置
    public PayConfigInfo configInfo;
    //支付类型下的支付渠道列表
    public Map<String, List<PayInfoDetail>> payInfoDetail = new HashMap<>();

}

package com.lannorio.sdk;

import java.util.Map;

/**
 * Callbacks the payment side calls into the game: purchase result, product visibility and extra
 * order values.
 */
public interface OASISPlatformInterfaceForPayment {
	/**
	 * 充值结果回调接口
	 * @param transactionId 交易号
	 * @param resultCode 充值结果
	 * @param msg extra 信息
	 */
	public void paymentCallback(String transactionId, int resultCode, String msg);
	
	/**
	 * 
	 * @param productIds 商品列表
	 * @param callback 可见性回调（ key:productId , value:boolean）
	 */
	public void decideProductsVisibility(Map<String, Boolean> productIds, OasisCallback callback);


	/**
	 * 充值扩展
	 * @param payWay 支付方式
	 * @param id 支付信息ID
	 * @param productId 商品ID
	 * @param packageType 商品包类型
	 * @param callback 结果回调
	 */
	public void getExtendValue(String payWay, String id, String productId, String packageType, OasisCallback callback);
}

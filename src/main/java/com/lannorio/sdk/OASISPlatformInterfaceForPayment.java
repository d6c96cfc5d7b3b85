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
	 * @param pid 平台pid
	 * @param skuId 商品ID
	 * @param orderId 订单ID
	 * @param extra 扩展信息
	 * @param callback 结果回调
	 */
	public void getExtendValue(String pid, String skuId, String orderId, String extra, OasisCallback callback);
}

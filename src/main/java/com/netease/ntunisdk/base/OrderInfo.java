/*
 * Keeps one static product table keyed by pid, shared by every OrderInfo, plus per-order fields
 * that callers set. The product getters look the pid up on each call, so they answer null or 0
 * until regProduct registers it, and they reflect any later re-registration. getPayChannel passes
 * the product's channel-to-pid map to the current SdkMgr instance, which chooses the channel.
 */
package com.netease.ntunisdk.base;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's product table, and one order of a product.
 */
public class OrderInfo {
	private static class Product {
		String name;
		float price;
		int exchangeRatio;
		Map<String, String> sdkPids;
	}

	/**
	 * Registering a pid again replaces its entry.
	 */
	private static Map<String, Product> products = new HashMap<String, Product>();

	private String productId;
	private String orderId;
	private String orderChannel;
	/**
	 * An order starts at one unit and status 0 until the setters change them.
	 */
	private int count = 1;
	private int orderStatus = 0;
	private String orderErrReason;

	/**
	 * Registers a product: price per unit, and the pid each pay channel knows it by (may be null).
	 */
	public static void regProduct(String pid, String name, float price, int exchangeRatio, Map<String, String> sdkPids) {
		Product p = new Product();
		p.name = name;
		p.price = price;
		p.exchangeRatio = exchangeRatio;
		p.sdkPids = sdkPids;
		products.put(pid, p);
	}

	public static boolean hasProduct(String pid) {
		// The null check answers false for a null pid rather than looking it up.
		return pid != null && products.containsKey(pid);
	}

	public OrderInfo(String pid) {
		productId = pid;
	}

	/**
	 * The channel that the login instance picks for this product.
	 */
	public String getPayChannel() {
		SdkBase inst = SdkMgr.getInst();
		// Returns "" when there is no SdkMgr instance or the pid is unregistered; otherwise the
		// instance chooses, possibly from a null map.
		if (inst == null || !hasProduct(productId))
			return "";
		return inst.choosePayChannel(products.get(productId).sdkPids);
	}

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return hasProduct(productId) ? products.get(productId).name : null;
	}

	public float getProductCurrentPrice() {
		return hasProduct(productId) ? products.get(productId).price : 0f;
	}

	public int getProductExchangeRatio() {
		return hasProduct(productId) ? products.get(productId).exchangeRatio : 0;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderChannel() {
		return orderChannel;
	}

	public void setOrderChannel(String orderChannel) {
		this.orderChannel = orderChannel;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getOrderErrReason() {
		return orderErrReason;
	}

	public void setOrderErrReason(String orderErrReason) {
		this.orderErrReason = orderErrReason;
	}
}

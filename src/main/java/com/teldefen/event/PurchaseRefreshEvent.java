package com.teldefen.event;

/**
 * 采购列表需要刷新
 */
public class PurchaseRefreshEvent {
}

package com.garsatro.photomaster.bean;

/**
 * The data of the Alipay order calls (/api/repayOrder, /api/shopOrder, /api/v1/order); no caller
 * reads its fields.
 */
public class AliPayBean {
}

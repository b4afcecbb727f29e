package com.garsatro.photomaster.net.bean;

/**
 * The JSON body of /api/v1/order; no caller builds one yet.
 */
public class PayParams {
}

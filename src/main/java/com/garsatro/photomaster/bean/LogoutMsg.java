package com.garsatro.photomaster.bean;

/**
 * 退出登陆广播
 */

public class LogoutMsg {
}

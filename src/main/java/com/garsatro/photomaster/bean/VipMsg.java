/*
 * Declares no fields or methods; an instance carries nothing beyond its type.
 */
package com.garsatro.photomaster.bean;

public class VipMsg {
}

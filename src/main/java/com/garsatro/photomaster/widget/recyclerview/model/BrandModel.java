package com.garsatro.photomaster.widget.recyclerview.model;

/**
 * Model of the VIP package list; the packages themselves are built by the screens as Brand items.
 */
public class BrandModel {
}

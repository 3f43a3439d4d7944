/*
 * Pairs a title with the int id of an icon resource for one grid cell, and has no setters, so an
 * item does not change after it is built.
 */
package com.dalrera.dt.pojo;

/**
 * 功能格子的一格：标题和图标
 */
public class GridItem {

	private String title;
	private int iconResId;

	public GridItem(String title, int iconResId) {
		this.title = title;
		this.iconResId = iconResId;
	}

	public String getTitle() {
		return title;
	}

	public int getIconResId() {
		return iconResId;
	}
}

package com.syrotix.slidingmenu.model;

/**
 * One option of the side menu: its text, its icon and the screen code it opens.
 */
public class NavDrawerItem {

	private String title;
	private int icon;
	/**
	 * The screen code is matched against the main-menu codes to pick the option. It has no setter,
	 * so it is fixed at construction.
	 */
	private int target;

	public NavDrawerItem(String title, int icon, int target) {
		this.title = title;
		this.icon = icon;
		this.target = target;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public int getTarget() {
		return target;
	}
}

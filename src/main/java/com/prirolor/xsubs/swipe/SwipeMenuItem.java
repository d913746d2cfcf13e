package com.prirolor.xsubs.swipe;

import android.content.Context;

/**
 * One button of a SwipeMenu: its background and icon (drawable ids) and its width in dp.
 */
public class SwipeMenuItem {

	private final Context context;
	private int background;
	private int width;
	private int icon;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public void setBackground(int drawable_id) {
		background = drawable_id;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setIcon(int drawable_id) {
		icon = drawable_id;
	}

	int get_background() {
		return background;
	}

	int get_icon() {
		return icon;
	}

	int get_width_px() {
		return Math.round(width * context.getResources().getDisplayMetrics().density);
	}
}

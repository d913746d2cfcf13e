package com.prirolor.xsubs.swipe;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons that a row of a SwipeMenuListView shows when it is swiped, in the order they were
 * added; a button's index in this order is the index given to the click listener.
 */
public class SwipeMenu {

	private final List<SwipeMenuItem> menu_items = new ArrayList<>();

	public void addMenuItem(SwipeMenuItem item) {
		menu_items.add(item);
	}

	List<SwipeMenuItem> get_menu_items() {
		return menu_items;
	}
}

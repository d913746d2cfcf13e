/*
 * Declares one callback, create, which receives a SwipeMenu to work on.
 */
package com.prirolor.xsubs.swipe;

public interface SwipeMenuCreator {
	public void create(SwipeMenu menu);
}

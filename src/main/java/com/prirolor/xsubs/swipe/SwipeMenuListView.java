/*
 * Wraps each adapter row in a SwipeRow whose content can be dragged left over a strip of menu
 * buttons. A touch-down records the row under the finger and shuts any other open row. A mostly
 * horizontal move past the touch slop becomes a swipe, which the list takes from its children and
 * turns into slides of that row. On release the row snaps open or shut, and open_row remembers an
 * open one, so that a touch elsewhere, a button tap or a rebind shuts it.
 */
package com.prirolor.xsubs.swipe;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose rows, swiped to the left, slide aside to show their menu: the buttons that the
 * SwipeMenuCreator puts in a SwipeMenu. A tap on a button goes to the OnMenuItemClickListener with
 * the row's position and the button's index, and closes the row unless the listener returns true.
 * Every other tap and long press is the ListView's as usual.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator menu_creator;
	private OnMenuItemClickListener on_menu_item_click_listener;
	private final int touch_slop;
	/**
	 * start_offset is the row's translation at touch-down, so a drag on an open row continues from
	 * its open place.
	 */
	private float down_x, down_y, start_offset;
	private SwipeRow touched_row, open_row;
	private boolean swiping;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touch_slop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menu_creator) {
		this.menu_creator = menu_creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		on_menu_item_click_listener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new SwipeAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// A DOWN is recorded here as well, because a child that takes it keeps it from
		// onTouchEvent; a MOVE that is a swipe makes the list take the rest of the gesture.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			touch_down(event);
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && is_swipe(event)) {
			return true;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				touch_down(event);
				break;
			case MotionEvent.ACTION_MOVE:
				if (!swiping && is_swipe(event)) {
					swiping = true;
					// The list stops scrolling and does not take the gesture as a tap.
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				if (swiping) {
					// With a menu 200 px wide and the row open at -200, a finger moved 50 px right
					// gives -150; slide clamps the result.
					touched_row.slide(start_offset + event.getX() - down_x);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (swiping) {
					swiping = false;
					touched_row.settle();
					open_row = touched_row.is_open() ? touched_row : null;
					return true;
				}
				break;
		}
		return super.onTouchEvent(event);
	}

	private void touch_down(MotionEvent event) {
		down_x = event.getX();
		down_y = event.getY();
		swiping = false;
		// pointToPosition gives -1 off any row, and getChildAt returns null for an index out of
		// range, so touched_row is then null; views that are not SwipeRows give null too.
		View child = getChildAt(pointToPosition((int) down_x, (int) down_y) - getFirstVisiblePosition());
		touched_row = child instanceof SwipeRow ? (SwipeRow) child : null;
		// Touching anywhere but the open row shuts it, so it does not stay open while another row
		// is swiped.
		if (open_row != null && open_row != touched_row) {
			open_row.slide(0);
			open_row = null;
		}
		start_offset = touched_row == null ? 0 : touched_row.content.getTranslationX();
	}

	private boolean is_swipe(MotionEvent event) {
		float dx = Math.abs(event.getX() - down_x);
		// A swipe needs a row with buttons, horizontal travel past the system touch slop, and more
		// horizontal than vertical travel, so vertical scrolling still goes to the list.
		return touched_row != null && touched_row.menu_width > 0 && dx > touch_slop
				&& dx > Math.abs(event.getY() - down_y);
	}

	/**
	 * A row: the adapter's view, with the menu's buttons behind its right end.
	 */
	private class SwipeRow extends FrameLayout {

		private final View content;
		private final SwipeMenu menu = new SwipeMenu();
		private final LinearLayout menu_view;
		private int menu_width;
		private int position;

		SwipeRow(Context context, View content) {
			super(context);
			this.content = content;
			menu_view = new LinearLayout(context);
			// The menu is added first so the content, added after it, draws on top; END gravity
			// pins the buttons to the right edge, and they stay invisible until the content moves.
			addView(menu_view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
			addView(content);
			menu_view.setVisibility(INVISIBLE);
			if (menu_creator != null) {
				menu_creator.create(menu);
				for (int i = 0; i < menu.get_menu_items().size(); i++) {
					add_button(menu.get_menu_items().get(i), i);
				}
			}
		}

		private void add_button(SwipeMenuItem item, final int index) {
			ImageView button = new ImageView(getContext());
			button.setBackgroundResource(item.get_background());
			if (item.get_icon() != 0) {
				button.setImageResource(item.get_icon());
			}
			button.setScaleType(ImageView.ScaleType.CENTER);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// position is read at click time, so it is the row's current binding; a
					// listener returning true leaves the row open.
					if (on_menu_item_click_listener == null
							|| !on_menu_item_click_listener.onMenuItemClick(position, menu, index)) {
						slide(0);
						if (open_row == SwipeRow.this) {
							open_row = null;
						}
					}
				}
			});
			menu_view.addView(button, new LinearLayout.LayoutParams(item.get_width_px(), LayoutParams.MATCH_PARENT));
			menu_width += item.get_width_px();
		}

		void slide(float offset) {
			float x = Math.max(-menu_width, Math.min(0, offset));
			content.setTranslationX(x);
			menu_view.setVisibility(x < 0 ? VISIBLE : INVISIBLE);
		}

		void settle() {
			// Past half the menu width the row snaps fully open, else shut: with menu_width 200,
			// -120 opens to -200 and -80 closes to 0.
			slide(content.getTranslationX() < -menu_width / 2f ? -menu_width : 0);
		}

		boolean is_open() {
			return content.getTranslationX() < 0;
		}
	}

	/**
	 * Hands the list the given adapter's data, each view inside a SwipeRow.
	 */
	private class SwipeAdapter implements WrapperListAdapter {

		private final ListAdapter adapter;

		SwipeAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convert_view, ViewGroup parent) {
			SwipeRow row = convert_view instanceof SwipeRow ? (SwipeRow) convert_view : null;
			// The wrapped adapter gets the row's inner content as its convertView; if it returns
			// that same view the row is reused, otherwise a new row wraps the new view.
			View content = adapter.getView(position, row == null ? null : row.content, parent);
			if (row == null || row.content != content) {
				// A view may have only one parent, so the content leaves any earlier one before
				// the new row adds it.
				if (content.getParent() instanceof ViewGroup) {
					((ViewGroup) content.getParent()).removeView(content);
				}
				row = new SwipeRow(getContext(), content);
			}
			// A rebound row may now show another item, so it is shut and no longer counts as open.
			if (open_row == row) {
				open_row = null;
			}
			row.slide(0);
			row.position = position;
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}
	}
}

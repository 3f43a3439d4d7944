/*
 * Runs a name search from page 1 when the keyboard's search or done action fires, or on an Enter
 * key-down.
 */
package com.dalrera.dt.fragment;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The search key of ParkFragment's name field: lists the parks whose name matches, from page 1.
 */
public class EditorActionListener implements TextView.OnEditorActionListener {

	private final ParkFragment fragment;

	public EditorActionListener(ParkFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Enter counts only on ACTION_DOWN, so one key press does not search twice.
		if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
				|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN)) {
			// The text is trimmed, so a query of only spaces becomes an empty name.
			fragment.parkName = v.getText().toString().trim();
			ParkFragment.pageNum = 1;
			fragment.fetchParks(fragment.new ReloadCallback());
			return true;
		}
		// Other actions are not consumed and get their default handling.
		return false;
	}
}

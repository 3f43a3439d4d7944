/*
 * Refreshes ReplyOrderActivity's remaining-character counter through updateCountView after every
 * change to the note.
 */
package com.dalrera.dt.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps ReplyOrderActivity's remaining-characters counter in step with the note.
 */
public class ReplyTextWatcher implements TextWatcher {

	private final ReplyOrderActivity activity;

	public ReplyTextWatcher(ReplyOrderActivity activity) {
		this.activity = activity;
	}

	/**
	 * Only the after-change hook does work, so the counter is updated once per edit with the text
	 * as it stands afterwards.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		activity.updateCountView();
	}
}

/*
 * Turns key presses on the custom keyboard into edits of MyKeyBoardView's text field; only onKey
 * does anything.
 */
package com.dalrera.dt.view;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;

/**
 * 省份键盘的按键：删除键删光标前一个字，其他键把它的字（按键码）插在光标处
 */
class KeyboardActionListener implements KeyboardView.OnKeyboardActionListener {

	private final MyKeyBoardView view;

	KeyboardActionListener(MyKeyBoardView view) {
		this.view = view;
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		Editable text = view.editText.getText();
		// Selection start is -1 when the field has no cursor, so it is clamped to 0 and the text
		// goes at the front. At position 0, delete has nothing before it and does nothing.
		int start = Math.max(view.editText.getSelectionStart(), 0);
		if (primaryCode == Keyboard.KEYCODE_DELETE) {
			if (start > 0) {
				text.delete(start - 1, start);
			}
		} else {
			// The key code is used as the character itself, so code 65 inserts "A"; a selected
			// range is not replaced.
			text.insert(start, String.valueOf((char) primaryCode));
		}
	}

	@Override
	public void onPress(int primaryCode) {
	}

	@Override
	public void onRelease(int primaryCode) {
	}

	@Override
	public void onText(CharSequence text) {
	}

	@Override
	public void swipeLeft() {
	}

	@Override
	public void swipeRight() {
	}

	@Override
	public void swipeDown() {
	}

	@Override
	public void swipeUp() {
	}
}

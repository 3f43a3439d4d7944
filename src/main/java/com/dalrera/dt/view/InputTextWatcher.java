/*
 * Switches the plate field's keyboard from the text length after every change.
 */
package com.dalrera.dt.view;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 车牌输入：省份简称输好后收起省份键盘，改用系统键盘输后面的字母数字；删空了再显示省份键盘
 */
class InputTextWatcher implements TextWatcher {

	private final MyKeyBoardView view;

	InputTextWatcher(MyKeyBoardView view) {
		this.view = view;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Emptying the field shows the custom keyboard again. A one-character text hides it only
		// while the field's input type is TYPE_NULL, so reaching one character under another input
		// type does nothing.
		if (s.length() == 0) {
			view.showKeyboard();
		} else if (s.length() == 1 && view.editText.getInputType() == android.text.InputType.TYPE_NULL) {
			view.hideKeyboard();
		}
	}
}

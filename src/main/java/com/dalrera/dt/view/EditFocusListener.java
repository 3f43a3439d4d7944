/*
 * Focus on an empty field shows the MyKeyBoardView keyboard, focus on a field that has text leaves
 * it alone, and any loss of focus hides it.
 */
package com.dalrera.dt.view;

import android.view.View;

/**
 * 车牌框得到焦点且还是空的时显示省份键盘，失去焦点时收起
 */
class EditFocusListener implements View.OnFocusChangeListener {

	private final MyKeyBoardView view;

	EditFocusListener(MyKeyBoardView view) {
		this.view = view;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus && view.editText.length() == 0) {
			view.showKeyboard();
		} else if (!hasFocus) {
			view.hideKeyboard();
		}
	}
}

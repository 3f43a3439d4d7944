/*
 * Click handler that calls hideAll on the AnimationView it was given, whichever view was clicked.
 */
package com.dalrera.dt.view;

import android.view.View;

/**
 * 点加载中的文字：收起加载动画
 */
class AnimationClickListener implements View.OnClickListener {

	private final AnimationView view;

	AnimationClickListener(AnimationView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		view.hideAll();
	}
}

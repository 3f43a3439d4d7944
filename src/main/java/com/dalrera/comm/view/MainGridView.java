/*
 * GridView that always measures its height with AT_MOST and a very large bound, so it reports the
 * full height of all its rows instead of a scrolling window.
 */
package com.dalrera.comm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MainGridView extends GridView {

	public MainGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MainGridView(Context context) {
		super(context);
	}

	public MainGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 keeps the size inside the bits MeasureSpec keeps for size,
		// because its top two bits hold the mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);

		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}

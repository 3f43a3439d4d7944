package com.dalrera.comm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ScrollInListView extends ListView {
	//使用父类构造函数初始化
	public ScrollInListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ScrollInListView(Context context) {
		super(context);
	}	
	
	/**  
	 * 计算控件的大小(原控件是滚动的),scrollview中有list、grid等控件时, 
	 * 计算控件的实际高度、宽度，避免控件显示不全。
	 */  
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)  
	{  
		// (1 << 29) - 1 is the largest size a MeasureSpec can carry; with AT_MOST the list
		// measures every row at full height.
		int mHeight = (1 << 29) - 1;   
		int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.AT_MOST);  
		super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
	}	
}

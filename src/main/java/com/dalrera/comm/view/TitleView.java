/*
 * Compound title bar that inflates R.layout.title into itself, holding a left button, a right
 * button and a title text. The constructor reads the title and two button flags from the
 * title_view attributes, then shows or hides each button; the public setters later change the
 * title, button texts, click listeners and left-button visibility.
 */
package com.dalrera.comm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrera.dt.R;

public class TitleView extends LinearLayout{

	private Button btnLeft;
	private Button btnRight;
	private TextView txtTitle;
	private String title;
	private Boolean isShowLeftBtn;
	private Boolean isShowRightBtn;
	
	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// 获取自定义的属性
		TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.title_view);
		// Attributes are read by index: 0 is the title, 1 the right-button flag and 2 the
		// left-button flag; both flags default to true, so an omitted attribute leaves that button
		// visible.
		title = typeArray.getString(0);
		isShowRightBtn = typeArray.getBoolean(1, true);
		isShowLeftBtn = typeArray.getBoolean(2, true);
		typeArray.recycle();
		
		// attachToRoot true makes this LinearLayout the parent, so the findViewById calls below
		// find the inflated children.
		LayoutInflater.from(context).inflate(R.layout.title, this, true);
		// 设置左侧按钮
		btnLeft = (Button) findViewById(R.id.btn_back);
		// 设置右侧按钮
		btnRight = (Button) findViewById(R.id.btn_more);
		// 设置标题文字
		txtTitle = (TextView) findViewById(R.id.txt_context);
		// 测试环境时在标题后加标记
		if ("http://api.example".indexOf("test") != -1) {
			title = title + "(测试)";
		}
		txtTitle.setText(title);
		
		if (!isShowRightBtn) btnRight.setVisibility(View.GONE);
		else btnRight.setVisibility(View.VISIBLE);
		
		if (!isShowLeftBtn) btnLeft.setVisibility(View.GONE);
		else btnLeft.setVisibility(View.VISIBLE);
	}
	
	public void setText(String str){
		txtTitle.setText(str);
	}
	
	public void setOnLeftClickListener(OnClickListener listenter){
		btnLeft.setOnClickListener(listenter);
	}
	
	public void setOnRightClickListener(OnClickListener listenter){
		btnRight.setOnClickListener(listenter);
	}
	
	/**
	 * 设置右侧按钮文字
	 * @param str
	 */
	public void setRightButtonText(String str){
		btnRight.setText(str);
	}
	
	/**
	 * 设置“左侧按钮”文字
	 * @param str
	 */
	public void setLeftButtonText(String str){
		btnLeft.setText(str);
	}
	
	/**
	 * 是否显示“返回按钮”
	 * @param visibility
	 */
	public void setLeftVisibility(int visibility){
		btnLeft.setVisibility(visibility);
	}
}

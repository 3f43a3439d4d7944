/*
 * Hosts a bottom bar of four tabs and swaps the matching fragment into the bottom_tab_ll_view
 * container. onCreate reads a starting tab key and two route endpoints (codes and names) from the
 * launching Intent. initViews then binds the tab views, and updateTabs opens the tab named by that
 * key. Each show method repaints all four tabs' text, background and icon, sets the title and the
 * right-hand icon, and commits a replace with a new fragment; only the goods source fragment
 * receives the route arguments. onClick tracks the current key in tabType so that tapping the tab
 * already open does nothing.
 */
package com.dalrera.dt.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseActivity;
import com.dalrera.dt.fragment.GoodsSourceFragment;
import com.dalrera.dt.fragment.MoreSetFragment;
import com.dalrera.dt.fragment.ParkFragment;

public class MainTabActivity extends BaseActivity implements
		View.OnClickListener {
	
	
	/**
	 * Tab containers, labels and icons, declared in the same order: goods source, truck, park,
	 * more.
	 */
	private LinearLayout goodsSourceTab,truckTab,parkTab,moreTab;
	private TextView goodsSourceText,truckText,parkText,moreText;
	private ImageView goodsSourceIcon,truckIcon,parkIcon,moreIcon;
	/**
	 * Key of the open tab: "goodSourse", "truck", "park" or "my". onCreate overwrites the empty
	 * default with the Intent's "type" extra, which is null when that extra is absent.
	 */
	private String tabType="";
	/**
	 * Route endpoints from the Intent, handed to GoodsSourceFragment as arguments each time that
	 * tab is shown.
	 */
	private String fromName,toName,fromCode,toCode;
	protected FragmentManager fragmentManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_bottom_tab);
		tvMultiSelect.setEnabled(false);
		
		// Kept for switchFragment; the show methods fetch the manager again themselves.
		fragmentManager = getSupportFragmentManager();

		
		// The extras must be read before initViews, because updateTabs picks the first tab from
		// tabType.
		if(getIntent() != null){
			tabType=getIntent().getStringExtra("type");

			fromCode = this.getIntent().getStringExtra("codefrom");
			fromName = this.getIntent().getStringExtra("namefrom");
			toCode = this.getIntent().getStringExtra("codeto");
			toName = this.getIntent().getStringExtra("nameto");
		}
		
		// Runs after setContentView, so findViewById can find the tab views, and after the extras
		// are read, so tabType is already set.
		initViews();

	}
	

	/**
	 * 初始化View
	 */
	private void initViews(){
		goodsSourceTab = (LinearLayout) this.findViewById(R.id.bottom_tab_ll_goodsourse);
		truckTab= (LinearLayout) this.findViewById(R.id.bottom_tab_ll_truck);
		parkTab = (LinearLayout) this.findViewById(R.id.bottom_tab_ll_park);
		moreTab = (LinearLayout) this.findViewById(R.id.bottom_tab_ll_more);
		goodsSourceText = (TextView) this.findViewById(R.id.bottom_tab_tv_goodsourse);
		truckText = (TextView) this.findViewById(R.id.bottom_tab_tv_truck);
		parkText = (TextView) this.findViewById(R.id.bottom_tab_tv_park);
		moreText = (TextView) this.findViewById(R.id.bottom_tab_tv_more);

		goodsSourceIcon = (ImageView) this.findViewById(R.id.bottom_tab_iv_goodsourse);
		truckIcon = (ImageView) this.findViewById(R.id.bottom_tab_iv_truck);
		parkIcon = (ImageView) this.findViewById(R.id.bottom_tab_iv_park);
		moreIcon = (ImageView) this.findViewById(R.id.bottom_tab_iv_more);
		// ivRight and tvTitle come from BaseActivity. The search icon is set once here, and each
		// show method only toggles its visibility and listener.
		ivRight.setImageResource(android.R.drawable.ic_menu_search);
		ivRight.setVisibility(View.VISIBLE);
		updateTabs();
	}
	
	
	/**
	 * Colours the goods source text orange as the default highlight, routes all four tab clicks to
	 * onClick, then opens the tab matching tabType. If tabType is null or an unknown key, no show
	 * method runs, so the container stays empty and no tab background or icon is marked until the
	 * user taps a tab.
	 */
	public void updateTabs(){
		goodsSourceText.setTextColor(getResources().getColor(R.color.new_color_orange));
		truckText.setTextColor(getResources().getColor(R.color.white));
		parkText.setTextColor(getResources().getColor(R.color.white));
		moreText.setTextColor(getResources().getColor(R.color.white));
		goodsSourceTab.setOnClickListener(this);
		truckTab.setOnClickListener(this);
		parkTab.setOnClickListener(this);
		moreTab.setOnClickListener(this);
		if(!"".equals(tabType)){
			if("goodSourse".equals(tabType)){
				showGoodsSourceTab();
			}else if("truck".equals(tabType)){
				showTruckTab();
			}
			else if("park".equals(tabType)){
				showParkTab();
			}
			else if("my".equals(tabType)){
				showMoreTab();
			}
		}
	}

	
	/**
	 * Paints the goods source tab as selected and the other three as default, wires the search
	 * icon to GoodsSourceClickListener, then replaces the container with a fresh
	 * GoodsSourceFragment.
	 */
	private void showGoodsSourceTab(){
		tvTitle.setText(getResources().getString(
				R.string.title_goods_source));
		goodsSourceText.setTextColor(getResources().getColor(R.color.new_color_orange));
		truckText.setTextColor(getResources().getColor(R.color.white));
		parkText.setTextColor(getResources().getColor(R.color.white));
		moreText.setTextColor(getResources().getColor(R.color.white));
		
		goodsSourceTab.setBackgroundColor(getResources().getColor(R.color.new_color_maintab_black_selected));
		truckTab.setBackgroundColor(getResources().getColor(R.color.new_color_maintab_black_default));
		parkTab.setBackgroundColor(getResources().getColor(R.color.new_color_maintab_black_default));
		moreTab.setBackgroundColor(getResources().getColor(R.color.new_color_maintab_black_default));
		
		goodsSourceIcon.setImageDrawable(getResources().getDrawable(R.drawable.maintab_goodsourse_select));
		truckIcon.setImageDrawable(getResources().getDrawable(R.drawable.maintab_truck_default));
		parkIcon.setImageDrawable(getResources().getDrawable(R.drawable.maintab_park_default));
		moreIcon.setImageDrawable(getResources().getDrawable(R.drawable.maintab_my_default));

		ivRight.setVisibility(View.VISIBLE);
		ivRight.setOnClickListener(new GoodsSourceClickListener(this));
		// 设置货源fragment
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();

		// The four route values may be null when the Intent lacked them; they are passed on as
		// they are.
		Bundle goodsSourceBundle = new Bundle();
		goodsSourceBundle.putString("fromName", fromName);
		goodsSourceBundle.putString("toName", toName);
		goodsSourceBundle.putString("fromCode", fromCode);
		goodsSourceBundle.putString("toCode", toCode);

		GoodsSourceFragment goodsSourceFragment = new GoodsSourceFragment();
		goodsSourceFragment.setArguments(goodsSourceBundle);

		// replace removes whatever fragment the container held, so only one tab's fragment is
		// attached at a time; no back stack entry is added.
		ft.replace(R.id.bottom_tab_ll_view, goodsSourceFragment);
		ft.commit();
	}
	
	/**
	 * Same repaint pattern with the truck tab selected. The instance passed to replace is a
	 * WorkOrderActivity, and the right icon is hidden after the commit.
	 */
	private void showTruckTab(){
		tvTitle.setText(getResources().getString(
				R.string.text_orger));
		
		goodsSourceText.setTextColor(getResources().getColor(R.color.white));
		truckText.setTextColor(getResources().getColor(R.color.new_color_orange));
		parkText.setTextColor(getResources().getColor(R.color.white));
		moreText.setTextColor(getResources().getColor(R.color.white));
		
		goodsSourceTab.setBackgroundColor(getResources().getColor(R.color.new_color_maintab_black_default));
		truckTab.setBackgroundColor(getResources().getColor(R.color.new_color_maintab_black_selected));
		parkTab.setBackgroundColor(getResources().getColor(R.color.new_color_maintab_black_default));
		moreTab.setBackgroundColor(getResources().getColor(R.color.new_color_maintab_black_default));
		
		goodsSourceIcon.setImageDrawable(getResources().getDrawable(R.drawable.maintab_goodsourse_default));
		truckIcon.setImageDrawable(getResources().getDrawable(R.drawable.maintab_truck_select));
		parkIcon.setImageDrawable(getResources().getDrawable(R.drawable.maintab_park_default));
		moreIcon.setImageDrawable(getResources().getDrawable(R.drawable.maintab_my_default));
		
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		WorkOrderActivity workOrderActivity= new WorkOrderActivity();
		ft.replace(R.id.bottom_tab_ll_view, workOrderActivity);
		ft.commit();

		ivRight.setVisibility(View.GONE);
	}
	
	/**
	 * Park tab selected. Unlike truck and more, it keeps the right icon visible and points it at
	 * ParkClickListener.
	 */
	private void showParkTab(){
		tvTitle.setText(getResources().getString(
				R.string.title_park));
		goodsSourceText.setTextColor(getResources().getColor(R.color.white));
		truckText.setTextColor(getResources().getColor(R.color.white));
		parkText.setTextColor(getResources().getColor(R.color.new_color_orange));
		moreText.setTextColor(getResources().getColor(R.color.white));
		
		
		goodsSourceTab.setBackgroundColor(getResources().getColor(R.color.new_color_maintab_black_default));
		truckTab.setBackgroundColor(getResources().getColor(R.color.new_color_maintab_black_default));
		parkTab.setBackgroundColor(getResources().getColor(R.color.new_color_maintab_black_selected));
		moreTab.setBackgroundColor(getResources().getColor(R.color.new_color_maintab_black_default));
		
		goodsSourceIcon.setImageDrawable(getResources().getDrawable(R.drawable.maintab_goodsourse_default));
		truckIcon.setImageDrawable(getResources().getDrawable(R.drawable.maintab_truck_default));
		parkIcon.setImageDrawable(getResources().getDrawable(R.drawable.maintab_park_select));
		moreIcon.setImageDrawable(getResources().getDrawable(R.drawable.maintab_my_default));
		ivRight.setVisibility(View.VISIBLE);
		ivRight.setOnClickListener(new ParkClickListener(this));

		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ParkFragment parkFragment=new ParkFragment();
		ft.replace(R.id.bottom_tab_ll_view, parkFragment);
		ft.commit();
	}
	
	/**
	 * The more tab corresponds to the "my" key in onClick; it shows MoreSetFragment with the right
	 * icon hidden.
	 */
	private void showMoreTab(){
		tvTitle.setText(getResources().getString(
				R.string.title_my));
		goodsSourceText.setTextColor(getResources().getColor(R.color.white));
		truckText.setTextColor(getResources().getColor(R.color.white));
		parkText.setTextColor(getResources().getColor(R.color.white));
		moreText.setTextColor(getResources().getColor(R.color.new_color_orange));
		
		goodsSourceTab.setBackgroundColor(getResources().getColor(R.color.new_color_maintab_black_default));
		truckTab.setBackgroundColor(getResources().getColor(R.color.new_color_maintab_black_default));
		parkTab.setBackgroundColor(getResources().getColor(R.color.new_color_maintab_black_default));
		moreTab.setBackgroundColor(getResources().getColor(R.color.new_color_maintab_black_selected));
		
		goodsSourceIcon.setImageDrawable(getResources().getDrawable(R.drawable.maintab_goodsourse_default));
		truckIcon.setImageDrawable(getResources().getDrawable(R.drawable.maintab_truck_default));
		parkIcon.setImageDrawable(getResources().getDrawable(R.drawable.maintab_park_default));
		moreIcon.setImageDrawable(getResources().getDrawable(R.drawable.maintab_my_select));
		
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		MoreSetFragment moreSetActivity=new MoreSetFragment();
		ft.replace(R.id.bottom_tab_ll_view, moreSetActivity);
		ft.commit();
		ivRight.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Each case calls its show method only when the tab differs from tabType, then records the
		// key. Example: with tabType "park", a tap on the park tab skips showParkTab, so
		// ParkFragment is not rebuilt; a tap on truck rebuilds the container and sets tabType to
		// "truck".
		switch (v.getId()) {
		case R.id.bottom_tab_ll_goodsourse:
			if ( !"goodSourse".equals(tabType)){
				showGoodsSourceTab();
			}
			tabType="goodSourse";
			break;
		case R.id.bottom_tab_ll_truck:
			if ( !"truck".equals(tabType)){
				showTruckTab();
			}
			tabType="truck";
			break;
		case R.id.bottom_tab_ll_park:
			if ( !"park".equals(tabType)){
				showParkTab();
			}
			tabType="park";
			break;
		case R.id.bottom_tab_ll_more:
			if ( !"my".equals(tabType)){
				showMoreTab();
			}
			tabType="my";
			break;
		default:
			break;
		}
		
	}

	/**
	 * 切换Fragment方法
	 */
	public void switchFragment(Fragment targetFragment,
							   boolean needEditTitle) {
		// Replaces the container with targetFragment unless it is already added, in which case
		// nothing is committed. needEditTitle only decides whether the replace goes on the back
		// stack.
		FragmentTransaction transaction = fragmentManager
				.beginTransaction();
		if (!targetFragment.isAdded()) {
			transaction.replace(R.id.bottom_tab_ll_view, targetFragment);
			if (needEditTitle)
				transaction.addToBackStack(null);
			transaction.commit();
		}
	}

	/**
	 * 点击返回按钮
	 */
	@Override
	public void onBackPressed() {
		// Back finishes the activity outright rather than popping any fragments that
		// switchFragment put on the back stack.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}

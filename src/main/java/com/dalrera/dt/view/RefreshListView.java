/*
 * A ListView that serves as the content check for a PtrFrameLayout pull-to-refresh and loads
 * further pages when the user stops scrolling at the bottom. Scroll callbacks set isRefreshable,
 * and the paging check runs only when it is false. All footer changes go through the handler's
 * what codes 0 to 3, which run on the looper of the thread that built the view. isLoadData is set
 * when a page request starts and is cleared only in refreshComplete, so until then it blocks both
 * further page requests and pull-down refresh.
 */
package com.dalrera.dt.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wang.avi.AVLoadingIndicatorView;
import com.dalrera.dt.R;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class RefreshListView extends ListView implements PtrHandler {

	private LinearLayout footerView;// 底部布局
	private LinearLayout footLayout;
	private AVLoadingIndicatorView footAvi;
	private TextView footText;
	private LayoutInflater inflater;

	private boolean isRefreshable = true;// 能否刷新
	private boolean isPagedable = true;// 能否分頁
	private boolean isLoadData = false;// 是否正在加載數據

	private int state;

	private OnRefreshListener refreshListener;// 刷新監聽器
	private OnQueryPageListener queryPageListener;// 分頁監聽器

	/**
	 * Codes: 0 shows the spinner and jumps to the last row, 1 removes the footer, 2 swaps the
	 * spinner for the text, and 3 re-adds the footer with the spinner.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// 顯示加載中的底部
				footLayout.setVisibility(VISIBLE);
				footText.setVisibility(GONE);
				setSelection(getCount() - 1);

				break;
			case 1:
				removeFooterView(footerView);
				break;
			case 2:
				footLayout.setVisibility(GONE);
				footText.setVisibility(VISIBLE);
				break;
			case 3:
				// Removing first keeps the footer from being added twice when addFoot is called
				// while it is already attached.
				if (getFooterViewsCount() > 0) {
					removeFooterView(footerView);
				}
				footLayout.setVisibility(VISIBLE);
				footText.setVisibility(GONE);
				addFooterView(footerView);// 添加底部试图
				break;
			}
		}
	};

	// 構造器
	public RefreshListView(Context context) {
		super(context);
		init(context);
	}

	// 構造器
	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	// 初始化
	private void init(Context context) {
		inflater = LayoutInflater.from(context);
		footerView = (LinearLayout) inflater.inflate(
				R.layout.foot_ultra_refresh_listview, null);
		footText = (TextView) footerView.findViewById(R.id.foot_text_all);
		footAvi = (AVLoadingIndicatorView) footerView
				.findViewById(R.id.foot_avi);
		footLayout = (LinearLayout) footerView.findViewById(R.id.foot_layout);
		// Paging may run from the start; the first onScroll call sets the real value.
		isRefreshable = false;

		// 监听事件
		setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 第一个索引位置
				int index1 = getFirstVisiblePosition();
				// 最后一个可见项相对第一个可见项的偏移
				int index2 = getLastVisiblePosition() - index1;
				// getChildAt counts from the first visible row, so subtracting index1 gives the
				// child index of the last visible row, e.g. rows 10 to 14 give child 4.
				View child = getChildAt(index2);

				// Paging is skipped whenever the top row is showing and a refresh listener is set,
				// e.g. a 3-row list that fits entirely on screen never pages.
				if (!isRefreshable) {
					// 滚动到底部且停止滚动时分页加载
					if (!isRefreshable && isPagedable && !isLoadData
							&& view.getLastVisiblePosition() == view.getCount()
									- 1
							&& scrollState == SCROLL_STATE_IDLE
							&& getHeight() >= child.getBottom()
									- footerView.getHeight()) {
						handler.sendEmptyMessage(0);// 发送空信息
						if (queryPageListener != null) {// 分页查询不为空
							// The flag is set only when a listener exists, so with no listener
							// every idle stop at the bottom re-sends message 0.
							isLoadData = true;// 正在加载数据
							queryPageListener.onQueryPage();// 分页查询
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 滚动开始索引位置等于0且刷新监听器不为空
				if (firstVisibleItem == 0 && refreshListener != null) {
					isRefreshable = true;// 能刷新
				} else {
					isRefreshable = false;// 不能刷新
				}
			}
		});
	}

	/**
	 * 設置刷新監聽器
	 * 
	 * @param refreshListener
	 *            刷新監聽器
	 */
	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 設置分頁監聽器
	 * 
	 * @param queryPageListener
	 *            分頁監聽器
	 */
	public void setQueryPageListener(OnQueryPageListener queryPageListener) {
		this.queryPageListener = queryPageListener;
	}

	/**
	 * 啟用分頁
	 */
	public void enablePaged() {
		isPagedable = true;
	}

	/**
	 * 禁用分頁
	 */
	public void disablePaged() {
		isPagedable = false;
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
			View header) {

		// The list itself is checked instead of the content argument, and pulling is refused while
		// a page is loading.
		return !isLoadData
				&& PtrDefaultHandler.checkContentCanBePulledDown(frame, this,
						header);
	}

	// 刷新
	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		if (refreshListener != null) {
			isRefreshable = true;
			refreshListener.onRefresh();
		}
	}

	/**
	 * 移除底部試圖
	 */
	public void removeFoot() {
		handler.sendEmptyMessage(1);
	}

	public void addFoot() {
		handler.sendEmptyMessage(3);
	}

	/**
	 * The text is set directly, and message 2 then shows it in place of the spinner.
	 */
	public void footNum(String count) {
		footText.setText(count);
		handler.sendEmptyMessage(2);
	}

	/**
	 * 刷新完成
	 */
	public void refreshComplete() {
		isRefreshable = false;
		// Looks exactly two levels up, so the list must sit inside one container within the
		// PtrFrameLayout; otherwise the frame is never told that refreshing has finished.
		ViewParent viewParent = getParent().getParent();
		if (viewParent instanceof PtrFrameLayout) {
			PtrFrameLayout ptrFrameLayout = (PtrFrameLayout) viewParent;
			ptrFrameLayout.refreshComplete();
		}
		if (footerView != null && isLoadData) {
			// Clearing the flag here allows the next bottom stop to request another page.
			isLoadData = false;
		}
	}

	/**
	 * 刷新監聽器接口
	 */
	public interface OnRefreshListener {

		/**
		 * 刷新事件
		 */
		public void onRefresh();
	}

	/**
	 * 分頁監聽器接口
	 */
	public interface OnQueryPageListener {

		/**
		 * 分頁查詢事件
		 */
		public void onQueryPage();
	}
}

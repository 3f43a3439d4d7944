/*
 * ListView with a pull-down header and a load-more trigger. onTouchEvent moves the header through
 * DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING while setting its top padding, and
 * updateHeaderByState redraws the arrow, progress bar and tip text for each new state. Releasing
 * past the threshold calls notifyRefresh, and only onQueryPage returns the header from REFRESHING
 * to DONE. Pull handling starts only after setOnRefreshListener sets refreshEnabled. The scroll
 * listener asks queryPageListener for a page only between enableLoadMore and finishLoadMore.
 */
package com.dalrera.comm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrera.dt.R;

/**
 * 下拉刷新的ListView
 * 
 */
public class RefreshListView extends ListView {
	/** 下拉箭头图片 */
	private ImageView arrowImage;
	/** 进度条 */
	private ProgressBar headerProgressBar;

	/**
	 * Y position where the current gesture began; every pull distance is currentY minus this.
	 */
	private int touchStartY;
	/**
	 * True from the first DOWN or MOVE until UP or CANCEL, so touchStartY is set only once per
	 * gesture.
	 */
	private boolean isTouching;

	/**
	 * In onScroll, load-more fires only when more than three items (header and footer included)
	 * are on screen.
	 */
	private static final int HEADER_ARROW_UNUSED_COUNT = 3;
	private LinearLayout headerView;
	private TextView headerTipsText;
	private LinearLayout footerView;

	// 刷新标识
	private boolean pendingRefresh;
	// 当前刷新状态
	private int state;

	/* 松开刷新 */
	public static final int STATE_RELEASE_TO_REFRESH = 0;
	/* 下拉刷新 */
	public static final int STATE_PULL_TO_REFRESH = 1;
	/* 正在刷新中 */
	public static final int STATE_REFRESHING = 2;
	/* 完成刷新 */
	public static final int STATE_DONE = 3;
	/* 正在加载更多  */
	public static final int STATE_LOADING = 4;

	/**
	 * Turns the arrow to -180 degrees when a pull crosses the release threshold; reverseAnimation
	 * turns it back.
	 */
	private RotateAnimation flipAnimation;
	private RotateAnimation reverseAnimation;

	private LayoutInflater inflater;

	/**
	 * Measured header height; a top padding of minus this value hides the header fully above the
	 * list.
	 */
	private int headerHeight;
	/** 是否可以下拉刷新 */
	boolean refreshEnabled;
	/**
	 * Gates the load-more request in onScroll; set by enableLoadMore and cleared by
	 * finishLoadMore.
	 */
	boolean hasMore;
	OnRefreshListener refreshListener;
	QueryPageListener queryPageListener;

	public RefreshListView(Context context) {
		super(context);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setCacheColorHint(context.getResources().getColor(
				R.color.transparent));
		inflater = LayoutInflater.from(context);

		headerView = (LinearLayout) inflater.inflate(R.layout.list_head, null);
		headerTipsText = (TextView) headerView.findViewById(R.id.tvHeaderTips);
		arrowImage = (ImageView) headerView.findViewById(R.id.ivHeaderArrow);
		headerProgressBar = (ProgressBar) headerView
				.findViewById(R.id.headerProgressBar);

		// The header has no parent yet, so it is measured by hand to learn its height before being
		// hidden by negative padding.
		measureHeaderView(headerView);
		headerHeight = headerView.getMeasuredHeight();
		headerView.setPadding(0, -1 * headerHeight, 0, 0);
		// Added as not selectable, so the header cannot be picked as a list item.
		addHeaderView(headerView, null, false);

		// 加载更多footview
		footerView = (LinearLayout)inflater.inflate(R.layout.list_foot, null);
		footerView.setVisibility(View.GONE);
		hasMore = false;
		addFooterView(footerView, null, true);

		flipAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipAnimation.setInterpolator(new LinearInterpolator());
		flipAnimation.setDuration(250);// 箭头旋转动画时间
		// Fill-after keeps the arrow at the end angle once the animation finishes, instead of
		// snapping back.
		flipAnimation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);// 箭头旋转回去的动画时间
		reverseAnimation.setFillAfter(true);

		// Starts idle with the header hidden; pull handling stays off until a refresh listener is
		// set.
		state = STATE_DONE;
		refreshEnabled = false;

		// 最后一项可见状态改变的监听
		setOnScrollListener(new OnScrollListener() {
			// List length at the last page request; -1 means the first arrival at the end always
			// fires. Example: reaching the end with 23 items sets this to 23, and no new request
			// goes out until the list grows, say to 33.
			private int queriedTotal = -1;

			/*（滚动窗口）改变View的时候，该方法会回调。
			 * firstVisible 第一可见的下标
			 * visibleCount 可见元素的总数  总数减一就是可见的最后一个下标
			 * total 总数
			 */
			@Override
			public void onScroll(AbsListView view, int firstVisible,
					int visibleCount, int total) {
				// Fires while load-more is on (enableLoadMore() until finishLoadMore()), once per list
				// length, so a page that adds no rows asks for no further one.
				if (((firstVisible + visibleCount) == total) && (hasMore) && (visibleCount > HEADER_ARROW_UNUSED_COUNT) && total != queriedTotal) {
					queriedTotal = total;
					if (queryPageListener != null) {
						queryPageListener.onQueryPage();
					}
				} 
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});		
	}

	/*
	 * 处理触屏动作, 实现下拉刷新
	 * @see android.widget.AbsListView#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Pull handling is skipped while refreshEnabled is false (until a refresh listener is set);
		// ListView scrolling still runs through super.
		if (refreshEnabled) {
			// The state checks in MOVE are separate ifs, so one event can pass through several
			// transitions and then set the padding for the state it ends in.
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A repeated DOWN inside the same gesture does not reset the start point.
				if (!isTouching) {
					isTouching = true;
					touchStartY = (int) ev.getY();
				}
				break;

			case MotionEvent.ACTION_UP:

				// A pull released short of the threshold only hides the header; one released past
				// it starts a refresh. A refresh already running is left alone.
				if (state != STATE_REFRESHING && state != STATE_LOADING) {
					if (state == STATE_PULL_TO_REFRESH) {
						state = STATE_DONE;
						updateHeaderByState();
					}

					if (state == STATE_RELEASE_TO_REFRESH) {
						state = STATE_REFRESHING;
						updateHeaderByState();
						notifyRefresh();
					}
				}

				isTouching = false;
				pendingRefresh = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture drops any pull back to the hidden header but never ends a
				// running refresh.
				if (state != STATE_REFRESHING && state != STATE_LOADING) {
					state = STATE_DONE;
					updateHeaderByState();
				}
				isTouching = false;
				pendingRefresh = false;
				break;
			case MotionEvent.ACTION_MOVE:
				int currentY = (int) ev.getY();

				// If no DOWN was seen for this gesture, the first MOVE becomes the start point.
				if (!isTouching) {
					isTouching = true;
					touchStartY = currentY;
				}

				if (state == STATE_REFRESHING || (!isTouching) || state == STATE_LOADING) {
					break;
				}
				
				// The finger distance is divided by 3, so the header moves one pixel for every
				// three of finger travel. With headerHeight 60, release needs 180 px. Dropping
				// back between 1 and 179 px returns to PULL, and at or above the start point
				// returns to DONE.
				if (state == STATE_RELEASE_TO_REFRESH) {
					// 滚动到第一项
					setSelection(0);
					int mYlimit=currentY-touchStartY;
					if ((mYlimit)/3 < headerHeight && (mYlimit) > 0) {
						state = STATE_PULL_TO_REFRESH;
						updateHeaderByState();
					} else if (currentY - touchStartY <= 0) {
						state = STATE_DONE;
						updateHeaderByState();
					}
				}

				if (state == STATE_PULL_TO_REFRESH) {
					// Keeps the list pinned at its first row while the header is being pulled.
					setSelection(0);
					int mYlimit = currentY - touchStartY;
					if ((mYlimit)/3 >= headerHeight) {
						state = STATE_RELEASE_TO_REFRESH;
						// Marks that RELEASE was reached, so a later return to PULL plays the
						// reverse arrow animation.
						pendingRefresh = true;
						updateHeaderByState();
					} else if (currentY - touchStartY <= 0) {
						state = STATE_DONE;
						updateHeaderByState();
					}
				}

				if (state == STATE_DONE) {
					// Any downward move from the start point begins a pull.
					if (currentY - touchStartY > 0) {
						state = STATE_PULL_TO_REFRESH;
						updateHeaderByState();
					}
				}

				if (state == STATE_PULL_TO_REFRESH) {
					// Example: headerHeight 60 and a 90 px drag give padding -60 + 30 = -30, so
					// half the header shows.
					headerView.setPadding(0, -1 * headerHeight+(currentY - touchStartY)/3, 0, 0);
				}

				if (state == STATE_RELEASE_TO_REFRESH) {
					headerView.setPadding(0, (currentY - touchStartY)/3 - headerHeight,
							0, 0);
				}
				break;
			}
		}

		// Every event still reaches ListView, so normal scrolling works alongside the pull
		// handling.
		return super.onTouchEvent(ev); 
	}

	// 当状态改变时候，调用该方法，以更新界面
	private void updateHeaderByState() {
		// Reads state and pendingRefresh and changes only the header views, plus the header
		// padding for REFRESHING and DONE.
		switch (state) {
		case STATE_RELEASE_TO_REFRESH:
			arrowImage.setVisibility(View.VISIBLE);
			headerProgressBar.setVisibility(View.GONE);
			headerTipsText.setVisibility(View.VISIBLE);

			arrowImage.clearAnimation();
			arrowImage.startAnimation(flipAnimation);
			headerTipsText.setText("松开刷新");
			break;
		case STATE_PULL_TO_REFRESH:
			headerProgressBar.setVisibility(View.GONE);
			headerTipsText.setVisibility(View.VISIBLE);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.VISIBLE);
			// 是由RELEASE_To_REFRESH状态转变来的
			if (pendingRefresh) {
				pendingRefresh = false;
				arrowImage.clearAnimation();
				arrowImage.startAnimation(reverseAnimation);
				headerTipsText.setText("下拉刷新");
			} else {
				headerTipsText.setText("下拉刷新");
			}
			break;
		case STATE_REFRESHING:
			// Zero padding holds the whole header in view while the refresh runs, whatever the
			// finger distance was.
			headerView.setPadding(0, 0, 0, 0);
			headerProgressBar.setVisibility(View.VISIBLE);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.GONE);
			headerTipsText.setText("正在刷新...");
			break;
		case STATE_DONE:
			headerView.setPadding(0, -1 * headerHeight, 0, 0);
			headerProgressBar.setVisibility(View.GONE);
			arrowImage.clearAnimation();
			// Resetting the image also clears any rotation left over from the fill-after
			// animations.
			arrowImage.setImageResource(R.drawable.arrow);
			headerTipsText.setText("下拉刷新");
			break;
		}
	}

	/**   
	 * "估计"headView的width以及height   
	 * @param view    
	 */  
	private void measureHeaderView(View view) {
		// Inflating with a null root leaves no layout params, so MATCH_PARENT width and
		// WRAP_CONTENT height are assumed.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int widthMeasureSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
		int height = params.height;
		int heightMeasureSpec;
		// A fixed height is measured exactly. Otherwise the height is unbounded, so the header
		// reports its natural height.
		if (height > 0) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		} else {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		view.measure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * 通知刷新，当进入刷新状态后, 调用监听者 OnRefreshListener的onRefresh()方法处理
	 */
	private void notifyRefresh() {
		// With no refresh listener the refresh ends at once through onQueryPage, so the header
		// does not stay stuck in REFRESHING.
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}else {
			onQueryPage();
		}
	}	
	
	/**
	 * Only this method takes the header out of REFRESHING, so whoever handles onRefresh must call
	 * it when done.
	 */
	public void onQueryPage() {
		state = STATE_DONE;
		updateHeaderByState();
	}
	
	/**
	 * Setting the listener is what turns on pull handling in onTouchEvent.
	 */
	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
		refreshEnabled = true;
	}

	public void setQueryPageListener(QueryPageListener listener) {
		this.queryPageListener = listener;
	}
	
	/**
	 * 获取当前刷新状态
	 * @return int 0:松开刷新; 1:下拉刷新; 2:正在刷新; 3:刷新完成; 4:正在加载更多  
	 */
	public int getState(){
		return state;
	}	
	
	public void enableLoadMore() {
		hasMore = true;
	}
	
	public void finishLoadMore(){
		footerView.setVisibility(View.GONE);
		hasMore = false;
	}
	
	public void setEmptyViewText(String emptyText) {
		// The empty view is inflated into this list's parent, so the list must already be attached
		// to a ViewGroup.
		View emptyView = inflater.inflate(R.layout.empty_list_view,(ViewGroup)this.getParent(), false);
		TextView tvEmptyText = (TextView)emptyView.findViewById(R.id.tv_empty_text);
		tvEmptyText.setText(emptyText);
				
		TextView tvEmptyTip = (TextView)emptyView.findViewById(R.id.tv_empty_tip);
		tvEmptyTip.setText("点击重新加载");
		
		((ViewGroup)this.getParent()).addView(emptyView);
		// Added hidden; setEmptyView then shows it only when the adapter is empty.
		emptyView.setVisibility(View.GONE);
		
		emptyView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the empty view asks for a page again through the same listener as
				// load-more.
				if (queryPageListener != null) {
					queryPageListener.onQueryPage();
				}
			}
		});
		this.setEmptyView(emptyView);
	}	

	/**  
	 * 下拉刷新监听器  
	 */  
	public interface OnRefreshListener {   
		/**  执行下拉刷新的回调接口 */  
		public void onRefresh();   
	}  	
	
	/**  
	 * 加载更多监听器  
	 */  
	public interface QueryPageListener {   
		/**  执行加载更多的回调接口 */  
		public void onQueryPage();   
	} 
	
}

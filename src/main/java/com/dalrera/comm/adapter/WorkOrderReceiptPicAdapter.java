/*
 * Pages through a list of image paths, creating one ImageView per page on demand and removing it
 * when the pager destroys that page. The page key is the view itself, which is what
 * isViewFromObject compares. An empty path shows the pz_user drawable. Any other path is turned
 * into a URL by StringUtil.toImageUrl and loaded through ImageLoader.
 */
package com.dalrera.comm.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalrera.comm.util.StringUtil;
import com.dalrera.dt.R;
import com.dalrera.dt.base.ImageLoader;

import java.util.List;

public class WorkOrderReceiptPicAdapter extends PagerAdapter {

	private Context context;
	private List<String> imageUrls;

	public WorkOrderReceiptPicAdapter(Context context, List<String> imageUrls) {
		this.context = context;
		this.imageUrls = imageUrls;
	}

	@Override
	public int getCount() {
		return imageUrls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == (View) object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		// If loading throws, the error is printed and the empty view is still added, so the page
		// count and the pages stay in step.
		try {
			// 当图片路径为空时,显示默认的照片.
			if (StringUtil.isEmpty(imageUrls.get(position))) {
				imageView.setImageResource(R.drawable.pz_user);
			} else {
				// 正常显示照片
				ImageLoader.displayImage(
						StringUtil.toImageUrl(imageUrls.get(position)),
						imageView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		((ViewPager) container).addView(imageView, 0);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

}

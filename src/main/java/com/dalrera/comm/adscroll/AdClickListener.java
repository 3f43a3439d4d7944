/*
 * Opens the ad's link in whichever app handles a view intent, using the activity of the owning
 * scroller to start it.
 */
package com.dalrera.comm.adscroll;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * 点广告图：用浏览器打开它的链接
 */
class AdClickListener implements View.OnClickListener {

	private final ADImgScroll scroll;
	private final String url;

	AdClickListener(ADImgScroll scroll, String url) {
		this.scroll = scroll;
		this.url = url;
	}

	@Override
	public void onClick(View v) {
		scroll.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}

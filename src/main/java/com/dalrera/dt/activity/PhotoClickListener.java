package com.dalrera.dt.activity;

import android.content.Intent;
import android.view.View;

import com.dalrera.comm.util.StringUtil;

/**
 * The merchant photo of DiscoveryDetailActivity: opens all its photos in DiscoveryPicActivity
 * ("count" and "picPath0".."picPath{count-1}", as full image URLs).
 */
public class PhotoClickListener implements View.OnClickListener {

	private final DiscoveryDetailActivity.MerchantInfoCallback callback;
	private final String[] photoPaths;

	public PhotoClickListener(DiscoveryDetailActivity.MerchantInfoCallback callback, String[] photoPaths) {
		this.callback = callback;
		this.photoPaths = photoPaths;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(v.getContext(), DiscoveryPicActivity.class);
		intent.putExtra("count", photoPaths.length);
		for (int i = 0; i < photoPaths.length; i++) {
			intent.putExtra("picPath" + i, StringUtil.toImageUrl(photoPaths[i]));
		}
		v.getContext().startActivity(intent);
	}
}

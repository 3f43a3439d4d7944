/*
 * Displays the image at the "url" extra of the launching intent in the photo view, under a title
 * taken from resources.
 */
package com.dalrera.dt.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseActivity;
import com.dalrera.dt.base.ImageLoader;

public class PhotoDisplayActivity extends BaseActivity {
	private ImageView photoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_look);
		initViews();
	}

	public void initViews() {
		tvTitle.setText(getResources().getString(R.string.examine));
		photoView = (ImageView) findViewById(R.id.iv_photo);
		String url=getIntent().getStringExtra("url");
		// The URL is passed as given, without the path-to-URL conversion that ParkInfoActivity
		// applies.
		ImageLoader.displayImage(url, photoView);

	}
}

/*
 * Shows a single image loaded by BaseImageCache from the URL passed as the "url" argument. The
 * title's left button pops this fragment off the back stack.
 */
package com.dalrera.dt.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalrera.comm.view.TitleView;
import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseFragment;
import com.dalrera.dt.base.BaseImageCache;

public class DisplayImageFragment extends BaseFragment {
	private TitleView title;
	private ImageView iv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.display_image, container, false);
		title = (TitleView) view.findViewById(R.id.title);
		iv = (ImageView) view.findViewById(R.id.iv_display);
		// Arguments must be set before display; CarSettingFragment passes an already converted
		// URL, which can be empty.
		String path = this.getArguments().getString("url");
		BaseImageCache.loadImage(path, iv);
		title.setOnLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});

		return view;
	}

}

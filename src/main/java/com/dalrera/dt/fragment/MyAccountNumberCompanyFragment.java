/*
 * Inflates the static company-account layout with no data, listeners or state; onCreate only
 * passes through to the base fragment.
 */
package com.dalrera.dt.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseFragment;

public class MyAccountNumberCompanyFragment extends BaseFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_account_number_company,
				container, false);
		return view;
	}
}

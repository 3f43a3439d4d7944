/*
 * Shows a list of recommended cargo for the current user and a "ylid" value read from the host
 * activity's intent, requested from /driver/recommendCargo when the view is created. onCreate
 * loads the user, and onCreateView reads ylid and starts the request before init builds the list
 * view and adapter over the shared listViewData. LoadCallBack then clears that list, appends the
 * returned rows through addListAdapter and refreshes the adapter. Tapping a row opens a
 * GoodsSourceDetailFragment inside the host, which the click handler casts to
 * RecmmendGoodsDetailActivity.
 */
package com.dalrera.dt.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrera.comm.ICallBack;
import com.dalrera.comm.adapter.DefaultListAdapter;
import com.dalrera.comm.http.DefaultHttpRequest;
import com.dalrera.comm.view.RefreshListView;
import com.dalrera.comm.view.TitleView;
import com.dalrera.dt.R;
import com.dalrera.dt.activity.RecmmendGoodsDetailActivity;
import com.dalrera.dt.base.BaseFragment;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsSourceRecmmendActivity extends BaseFragment{
	private TitleView title;
	private RefreshListView listView;
	private DefaultListAdapter adapter;
	private List<Map<String, String>> listViewData;
	private UserInfo user;
	private UserService service;
	/**
	 * Starts empty and is replaced by the intent extra in onCreateView; getReqParam sends it with
	 * the user id.
	 */
	private String ylid="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listViewData = new ArrayList<Map<String, String>>();
		user = UserService.getUser(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rec = inflater.inflate(R.layout.goods_source_recommend, container, false);
		// Copies the extra only when it differs from the stored value, so a missing extra leaves
		// ylid null.
		if(ylid == null || !ylid.equals(getActivity().getIntent().getStringExtra("ylid"))){
			ylid = getActivity().getIntent().getStringExtra("ylid");
		}
		// The request starts before init creates listView and adapter; addListAdapter skips the
		// adapter notify while the adapter is still null.
		requestData(new LoadCallBack());
		init(rec);
		return rec;
	}

	private void init(View rec) {
		title = (TitleView) rec.findViewById(R.id.title);
		listView = (RefreshListView) rec.findViewById(R.id.listView_recommend);

		title.setOnLeftClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HeaderViewListAdapter ha = (HeaderViewListAdapter) parent
						.getAdapter();
				DefaultListAdapter adapter = (DefaultListAdapter) ha
						.getWrappedAdapter();

				// Positions count the list's header row, so the data index is position - 1; for
				// example, the first data row arrives as position 1 and reads item 0.
				String gID = adapter.getItem(position - 1).get("GID");

				GoodsSourceDetailFragment fragment = new GoodsSourceDetailFragment();
				// 下一个页面所需要的数据放入ibundle中;
				Bundle bundle = new Bundle();
				bundle.putString("gid", gID);
				bundle.putString("uid", user.getUserId());
				fragment.setArguments(bundle);
				((RecmmendGoodsDetailActivity) getActivity()).changeFragment(
						fragment, true);
			}
		});
		adapter = new DefaultListAdapter(getActivity(),
				R.layout.goods_source_list_item, listViewData,
				new DefaultListAdapter.IFillItem() {
					@Override
					public void fill(View view, Map<String, String> map) {
						TextView tvPosition = (TextView) view
								.findViewById(R.id.position);
						TextView tvType = (TextView) view
								.findViewById(R.id.type);
						TextView tvSize = (TextView) view
								.findViewById(R.id.goods_size);
						TextView tvReleaseDate = (TextView) view
								.findViewById(R.id.release_date);
						TextView tvInfo = (TextView) view
								.findViewById(R.id.info);
						tvType.setText(map.get("G_TYPE"));
						// An absent G_SIZE shows an empty string; otherwise the number and unit
						// are joined with no space, for example "10" and "t" give "10t".
						tvSize.setText(map.get("G_SIZE") == null ? "" : map.get("G_SIZE") + map.get("G_SIZE_TYPE"));
						tvPosition.setText(map.get("GFROM") + "->"
								+ map.get("GTO"));
						tvReleaseDate.setText(map.get("RELEASE_DATE"));
						// Commas in C_LENGTH become hyphens and "米" is added, for example "6,9"
						// gives "6-9米", followed by C_TYPE when it is present.
						String info = map.get("C_LENGTH").replace(",", "-")
								+ "米";
						info += map.get("C_TYPE") == null ? "" : map.get("C_TYPE");
						tvInfo.setText(info);
					}

				});
		listView.setAdapter(adapter);
		// Load-more starts enabled; addListAdapter later switches it on or off from the size of
		// each response.
		listView.enableLoadMore();
	}

	private void requestData(ICallBack callback) {
		DefaultHttpRequest.defaultReqest(getActivity(),
				"/driver/recommendCargo",
				getReqParam(), callback);
	}

	private Map<String, String> getReqParam() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", user.getUserId());
		map.put("ylid", ylid);
		
		return map;
	}

	private void addListAdapter(List<Map<String, String>> list) {
		// A page of 20 or more rows means more may follow, so load-more stays on; fewer rows, or a
		// null list, finishes loading.
		if (list != null && list.size() >= 20) {
			listView.enableLoadMore();
		} else {
			listView.finishLoadMore();
		}
		if (list != null) {
			listViewData.addAll(list);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	private class LoadCallBack implements ICallBack {
		@Override
		public void execute(String result) {
			Map<String, Object> map = JsonUtil.jsonToMapObject(result);
			@SuppressWarnings("unchecked")
			List<Map<String, String>> list = (List<Map<String, String>>) map
					.get("resultList");
			// A response without resultList shows a network error toast and leaves the rows
			// already shown in place.
			if (list == null) {
				Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
				return;
			}
			// Clearing first makes each response replace the shown rows instead of appending to
			// them.
			if (listViewData != null) {
				listViewData.clear();
			} else {
				listViewData = new ArrayList<Map<String, String>>();
			}
			addListAdapter(list);

			// state 2: list is refreshing
			if (listView.getState() == 2) {
				listView.onQueryPage();
			}
		}
	}
}

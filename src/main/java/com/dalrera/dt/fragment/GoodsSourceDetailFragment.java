/*
 * Shows one goods source's details fetched from the server by the gid in the fragment arguments,
 * and lets the user toggle whether it is collected for the uid also passed in. onCreateView binds
 * the views first, then sends the request. The reply is mapped into a GoodsInfo, stored locally in
 * place of any earlier copy with the same gid, and shown on the UI thread. The collect button
 * swaps between two listener instances; each updates storage and then installs the other. Tapping
 * the phone row offers to call the shown number.
 */
package com.dalrera.dt.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrera.comm.ICallBack;
import com.dalrera.comm.http.DefaultHttpRequest;
import com.dalrera.comm.view.TitleView;
import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseFragment;
import com.dalrera.dt.pojo.GoodsInfo;
import com.dalrera.dt.service.GoodsService;
import com.dalrera.dt.utils.DateUtil;
import com.dalrera.dt.utils.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class GoodsSourceDetailFragment extends BaseFragment{
	
	private TextView tvGoodsType,tvGoodsSize,tvGoodsFrom,
		tvGoodsTo,tvGoodsDate,tvPublisher,tvPhone,tvAddress,
		tvGoodsRemark;
	private TitleView title;
	private Button btnCollect;
	private GoodsService goodService;
	/**
	 * Both toggle listeners are created once in init and swapped onto btnCollect by
	 * setCollectOnClickListener.
	 */
	private OnClickListener collectOnClickListener;
	private OnClickListener cancelCollectOnClickListener;
	private LinearLayout phoneLayout;
	private View view;
	private String gid;
	private String uid;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.goods_source_info, container, false);
		// init must run first: initContext reads gid, and its callback writes to the views init
		// binds.
		init();
		initContext();
		return view;
	}
	
	private void init(){
		goodService = new GoodsService(getActivity());
		// The arguments must hold "gid" and "uid", as the collect list puts them.
		gid = this.getArguments().getString("gid");
		uid = this.getArguments().getString("uid");
		title = (TitleView) view.findViewById(R.id.title);
		tvGoodsType = (TextView) view.findViewById(R.id.goods_type);
		tvGoodsSize = (TextView) view.findViewById(R.id.goods_size);
		tvGoodsFrom = (TextView) view.findViewById(R.id.goods_from);
		tvGoodsTo = (TextView) view.findViewById(R.id.goods_destination);
		tvGoodsDate = (TextView) view.findViewById(R.id.goods_date);
		tvPublisher = (TextView) view.findViewById(R.id.publisher);
		tvPhone = (TextView) view.findViewById(R.id.phone);
		tvAddress = (TextView) view.findViewById(R.id.address);
		tvGoodsRemark = (TextView) view.findViewById(R.id.goods_car_info);
		btnCollect = (Button)view.findViewById(R.id.btn_collect);
		phoneLayout = (LinearLayout) view.findViewById(R.id.phone_layout);
		tvPhone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		title.setOnLeftClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack(); 
			}
		});
		
		collectOnClickListener = new CollectOnClickListener(); 
		cancelCollectOnClickListener = new CancelCollectOnClickListener();
		phoneLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String phone = tvPhone.getText().toString();
				// The phone text stays empty until a reply with a TEL value arrives; until then a
				// tap does nothing.
				if(!"".equals(phone))
				{
					new AlertDialog.Builder(getActivity())
					.setMessage("是否拨打电话["+phone+"]?")
					.setPositiveButton(R.string.btn_confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// The CALL action places the call directly instead of opening
									// the dialer with the number.
									Intent intent=new Intent("android.intent.action.CALL",Uri.parse("tel:"+phone));
									startActivity(intent);
								}
							})
							.setNegativeButton(R.string.btn_cancle,
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {

								}
							}).show();
				}
			}
		});
	}
	
	private void initContext(){
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("gid", gid);
		// Asynchronous; CallBack receives the reply string.
		DefaultHttpRequest.defaultReqest(getActivity(), "/driver/getCargoInfo", map,new CallBack());
	}
	private class CallBack implements ICallBack{
		@Override
		public void execute(String result) {
			Map<String,String> tempMap = JsonUtil.jsonToMap(result);
			// On a reply other than result "1" nothing is shown, and the collect button never gets a
			// listener.
			if(tempMap != null && "1".equals(tempMap.get("result")))
			{
				final GoodsInfo goods = new GoodsInfo();
				// GID is stored as given, with no empty-string default, and it keys the local
				// delete and insert below.
				goods.setGid(tempMap.get("GID"));
				goods.setFrom(tempMap.get("GFROM")== null?"":tempMap.get("GFROM"));
				goods.setTo(tempMap.get("GTO")== null?"":tempMap.get("GTO"));
				goods.setGoodsType(tempMap.get("G_TYPE")== null?"":tempMap.get("G_TYPE"));
				String goodSize  = tempMap.get("G_SIZE")== null?"":tempMap.get("G_SIZE");
				// The unit is appended only to a non-empty size: G_SIZE "20" with G_SIZE_TYPE "t"
				// gives "20t", and no G_SIZE gives "".
				goodSize = "".equals(goodSize)?"":(goodSize+(tempMap.get("G_SIZE_TYPE")==null?"":tempMap.get("G_SIZE_TYPE")));
				goods.setGoodsSize(goodSize);
				goods.setReleaseDate(tempMap.get("RELEASE_DATE")== null?"":tempMap.get("RELEASE_DATE"));
				goods.setTel(tempMap.get("TEL")== null?"":tempMap.get("TEL"));
				goods.setPublisher(tempMap.get("PUBLISHER")== null?"":tempMap.get("PUBLISHER"));
				goods.setAddr(tempMap.get("ADDR")== null?"":tempMap.get("ADDR"));
				String info = tempMap.get("C_LENGTH")== null?"":tempMap.get("C_LENGTH");
				// C_LENGTH "9.6,13" becomes "9.6-13米"; a missing C_LENGTH still leaves "米" before
				// the C_TYPE text.
				info = info.replace(",","-")+"米";
				info += tempMap.get("C_TYPE")== null?"":tempMap.get("C_TYPE");
				goods.setRemark(info);
				// The collected flag comes from local storage for this uid and gid, not from the
				// server reply.
				goods.setCollected(goodService.isCollected(uid, gid));
				goods.setUpdateDate(DateUtil.getCurrDateStr());
				// Deleting by gid before inserting leaves a single stored row for this gid,
				// refreshed with the current date.
				goodService.deleteByGid(goods.getGid());
				goodService.insert(goods);
				setGoodsContext(goods);
			}
		}
	}
	
	private void setGoodsContext(final GoodsInfo goods){
		Activity activity = getActivity();
		// The reply can arrive after the fragment is detached; then getActivity() is null and
		// nothing is shown.
		if (activity == null) {
			return;
		}
		// The views are updated inside runOnUiThread, so the update happens on the UI thread
		// whichever thread delivers the reply.
		activity.runOnUiThread(new Runnable() {  
 
            public void run() {  
            	tvGoodsType.setText(goods.getGoodsType());
        		tvGoodsSize.setText(goods.getGoodsSize());
        		tvGoodsFrom.setText(goods.getFrom());
        		tvGoodsTo.setText(goods.getTo());
        		tvGoodsDate.setText(goods.getReleaseDate());
        		tvPublisher.setText(goods.getPublisher());
        		tvPhone.setText(goods.getTel());
        		tvAddress.setText(goods.getAddr());
        		tvGoodsRemark.setText(goods.getRemark());
        		
        		// The button label and listener are set only here, so before a successful reply
        		// the button does nothing.
        		setCollectOnClickListener(goods.isCollected());
            }  
  
        });  
	
	}
	
	private class CollectOnClickListener implements OnClickListener {  
		  
        @Override  
        public void onClick(View v) {  
        	goodService.addCollect(uid,gid);
    		// The button is switched to its cancel state right after storage is updated, so the
    		// next tap removes the collection.
    		setCollectOnClickListener(true);
        }  
    } 
	private class CancelCollectOnClickListener implements OnClickListener {  
		  
        @Override  
        public void onClick(View v) {  
        	goodService.removeCollect(uid,gid);
    		setCollectOnClickListener(false);
        }  
    } 
    /**
     * false shows the collect label with the adding listener; true shows the cancel label with the
     * removing listener.
     */
    private void setCollectOnClickListener(boolean isCollect) { 
    	if(!isCollect)
    	{
    		btnCollect.setText(R.string.btn_collect);
    		btnCollect.setOnClickListener(collectOnClickListener);
    	}
    	else
    	{
    		btnCollect.setText(R.string.btn_cancel_collect);
    		btnCollect.setOnClickListener(cancelCollectOnClickListener);
    	}
    }  
}

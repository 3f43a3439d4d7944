/*
 * A long press on the title asks for confirmation, then unbinds the car through
 * /driver/unbindingTruck. Only if that succeeds does it send driver.cancelTruck. The unbindPending
 * flag links the two callbacks, so that clearCar runs only after a cancel that follows a
 * successful unbind. clearCar removes the stored car, clears the status records through the editor
 * and resets every home view to the unbound layout.
 */
package com.dalrera.dt.helper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrera.comm.ICallBack;
import com.dalrera.comm.ResultCallback;
import com.dalrera.comm.adscroll.ADImgScroll;
import com.dalrera.comm.http.ApiClient;
import com.dalrera.comm.http.DefaultHttpRequest;
import com.dalrera.comm.view.RoundedImageView;
import com.dalrera.dt.R;
import com.dalrera.dt.activity.CarStatusActivity;
import com.dalrera.dt.pojo.CarInfo;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.JsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 长按标题上的车牌：确认后解除该车的绑定（/driver/unbindingTruck），再取消它的找货（driver.cancelTruck），
 * 取消成功后清掉本地的车辆和它的状态记录，首页回到未绑定车辆的样子。
 */
public class GoodsLongClickListener implements View.OnLongClickListener {

	private final CarStatusActivity activity;
	private final UserInfo userInfo;
	/** 解绑成功、正在取消找货时为 true：取消成功后清掉车辆 */
	private boolean unbindPending;
	private final TextView bindButton;
	private final TextView titleText;
	private final SharedPreferences.Editor editor;
	private final TextView[] statusTexts;
	private final TextView[] statusButtons;
	private final ADImgScroll adScroll;
	private final LinearLayout bindingLayout;
	private final RelativeLayout gpsLayout;
	private final RoundedImageView picView;

	public GoodsLongClickListener(CarStatusActivity activity, UserInfo userInfo,
			boolean unbindPending, TextView bindButton, TextView titleText,
			SharedPreferences preferences, SharedPreferences.Editor editor,
			TextView carLocationText, TextView carLocationUnnormalText,
			TextView communicationSignalText, TextView gpsVerifyText,
			TextView carLocationButton, TextView carLocationSignalButton,
			TextView communicationSignalButton, TextView gpsVerifyButton,
			ADImgScroll adScroll, LinearLayout bindingLayout,
			RelativeLayout gpsLayout, RoundedImageView picView) {
		this.activity = activity;
		this.userInfo = userInfo;
		this.unbindPending = unbindPending;
		this.bindButton = bindButton;
		this.titleText = titleText;
		this.editor = editor;
		// The texts and buttons are kept in the same row order, so clearCar can reset text i
		// together with button i.
		this.statusTexts = new TextView[] { carLocationText, carLocationUnnormalText,
				communicationSignalText, gpsVerifyText };
		this.statusButtons = new TextView[] { carLocationButton, carLocationSignalButton,
				communicationSignalButton, gpsVerifyButton };
		this.adScroll = adScroll;
		this.bindingLayout = bindingLayout;
		this.gpsLayout = gpsLayout;
		this.picView = picView;
	}

	@Override
	public boolean onLongClick(View v) {
		final CarInfo carInfo = UserService.getCarInfo(activity);
		if (carInfo == null) {
			// Without a car the press is not consumed, so the view's normal long-press handling
			// carries on.
			return false;
		}
		new AlertDialog.Builder(activity).setMessage("是否解除绑定")
				.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						unbind(carInfo);
					}
				}).setNegativeButton(R.string.btn_cancle, null).show();
		// 已处理，不再当作点击
		return true;
	}

	private void unbind(final CarInfo carInfo) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", userInfo.getUserId());
		params.put("cid", carInfo.getCarId());
		DefaultHttpRequest.defaultReqest(activity, "/driver/unbindingTruck", params, new ICallBack() {
			@Override
			public void execute(String result) {
				Map<String, String> map = JsonUtil.jsonToMap(result);
				if ("1".equals(map.get("result"))) {
					// The flag is set before cancelGoods is sent, so that its callback knows to
					// clear the car. The success toast appears once the unbind is done, before the
					// cancel reply arrives.
					unbindPending = true;
					cancelGoods(carInfo);
					Toast.makeText(activity, "解绑成功！", Toast.LENGTH_SHORT).show();
				} else {
					// On failure the server's resultInfo is shown, and neither the cancel nor the
					// clearing happens.
					Toast.makeText(activity, map.get("resultInfo"), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void cancelGoods(CarInfo carInfo) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userInfo.getUserId());
		params.put("cid", carInfo.getCarId());
		ApiClient.request(activity, "driver.cancelTruck", params, new ResultCallback() {
			@Override
			public void onResult(HttpResult result) {
				// If the cancel fails, only the toast is shown, and the local car and the views
				// stay as they were.
				if ("1".equals(result.getResult())) {
					if (unbindPending) {
						clearCar();
						// The flag is cleared after clearing, so a later cancel reply cannot clear
						// the car a second time.
						unbindPending = false;
					}
				} else {
					Toast.makeText(activity, "取消操作失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 清掉本地车辆与它的状态记录，首页回到未绑定车辆：标题提示添加车辆，显示广告和寻找货源
	 */
	private void clearCar() {
		UserService.cleanCarInfo(activity);
		// When no editor was passed in, the status records are left in place and only the views
		// are reset.
		if (editor != null) {
			editor.clear();
			editor.commit();
		}
		titleText.setText(R.string.hint_add_car);
		bindButton.setText(R.string.Seeking_goods);
		// The tag goes back to "0" together with the seeking-goods text, and the two rows below
		// swap back to the seeking state.
		bindButton.setTag("0");
		activity.findViewById(R.id.cs_rl_goods).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.cs_rl_cancle_goods).setVisibility(View.GONE);
		// The loop bound is the length of the text array, and the button array was built with the
		// same four entries.
		for (int i = 0; i < statusTexts.length; i++) {
			statusTexts[i].setText("");
			statusButtons[i].setVisibility(View.GONE);
		}
		picView.setImageResource(R.drawable.truck);
		gpsLayout.setVisibility(View.GONE);
		adScroll.setVisibility(View.VISIBLE);
		bindingLayout.setVisibility(View.VISIBLE);
	}
}

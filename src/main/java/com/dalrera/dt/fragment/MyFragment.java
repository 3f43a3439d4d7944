/*
 * Shows the signed-in carrier's profile page: avatar, name, certification and VIP badges, unread
 * message count and wallet balance. Taps on its rows open the matching screens. onCreateView binds
 * the views, paints the stored user through setUser, then sends two POST requests whose callbacks
 * refresh the profile and the balance. The shared userInfo field is read by onClick and setUser
 * and updated by the profile callback, which saves it through UserService before repainting. A
 * receiver registered in onCreateView repaints on a broadcast and is removed in onDestroy; showing
 * the fragment again repeats both requests, and each resume repaints from storage.
 */
package com.dalrera.dt.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrera.dt.R;
import com.dalrera.dt.activity.CarrierAuthenticationActivity;
import com.dalrera.dt.activity.MessageListActivity;
import com.dalrera.dt.activity.ResultActivity;
import com.dalrera.dt.activity.SettingActivity;
import com.dalrera.dt.activity.YBWalletActivity;
import com.dalrera.dt.base.BaseFragment;
import com.dalrera.dt.http.DefaultHttpUtils;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.pojo.ICallBack;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.MapUtils;
import com.dalrera.dt.utils.Utils;
import com.dalrera.dt.utils.XUtilsImage;
import com.dalrera.dt.view.CallPopupView;
import com.dalrera.dt.view.JudgeActhenticationPopuwindow;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人中心
 */

public class MyFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Certification row; what a tap does depends on the carrier status held in userInfo.
     */
    private RelativeLayout authenticationLayout;
    private RelativeLayout wallet_layout, customerServiceLayout, settingLayout; // 资金、客服电话、设置
    private CircleImageView userHead; // 用户头像
    private TextView userName; // 用户昵称
    /**
     * Icon switched between active and inactive by the VIP flag in setUser.
     */
    private ImageView userStateImage;
    /**
     * Balance text, written only by the wallet request callback.
     */
    private TextView userMoney;
    private ImageView userAuthenticationState, userVIPAuthenticationState; // 认证状态：个人认证与VIP认证
    private RelativeLayout newsLayout; // 我的消息
    private TextView myMessageNum; // 消息数量
    private RelativeLayout walletMoheLayout; // 钱包详情

    private BroadcastReceiver updateReceiver;// 更新用户信息广播

    /**
     * Cached user, reloaded on each setUser call; onClick decides from the status it held at the
     * last repaint or server update.
     */
    private UserInfo userInfo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // init must run before setUser, because setUser writes into the views that init binds; the
        // two requests are asynchronous, so the stored values show first.
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        userInfo = UserService.getUser(getActivity());
        init(view);
        setUser();
        getWaybillList();
        getUserInfoWithWallet();

        // 注册更新用户信息的广播
        updateReceiver = new UdateReceiver();
        // The same action string is checked again in UdateReceiver.onReceive; the receiver is
        // registered on the activity, which is why onDestroy must unregister it.
        IntentFilter filter = new IntentFilter("com.weimingfj.dt.myfragment");
        getActivity().registerReceiver(updateReceiver, filter);
        return view;
    }

    private void init(View view) {
        authenticationLayout = (RelativeLayout) view.findViewById(R.id.authentication_layout);
        wallet_layout = (RelativeLayout) view.findViewById(R.id.wallet_layout);
        customerServiceLayout = (RelativeLayout) view.findViewById(R.id.customer_service_layout);
        settingLayout = (RelativeLayout) view.findViewById(R.id.setting_layout);
        userHead = (CircleImageView) view.findViewById(R.id.user_head);
        userName = (TextView) view.findViewById(R.id.user_name);
        userStateImage = (ImageView) view.findViewById(R.id.user_state_image);
        userAuthenticationState = (ImageView) view.findViewById(R.id.user_authentication_state);
        userVIPAuthenticationState = (ImageView) view.findViewById(R.id.user_vip_authentication_state);
        userMoney = (TextView) view.findViewById(R.id.user_money);
        newsLayout = (RelativeLayout) view.findViewById(R.id.news_layout);
        myMessageNum = (TextView) view.findViewById(R.id.my_message_num);
        walletMoheLayout = (RelativeLayout) view.findViewById(R.id.wallet_mohe_layout);

        // 添加点击监听
        authenticationLayout.setOnClickListener(this);
        wallet_layout.setOnClickListener(this);
        customerServiceLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        newsLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The wallet opens only for status "Y"; any other status, including null, shows the
            // certification prompt popup instead.
            case R.id.wallet_layout:
                // 钱包
                if ("Y".equals(userInfo.getCarrierStatus())) {
                    Intent intents = new Intent(getActivity(), YBWalletActivity.class);
                    startActivity(intents);
                } else {
                    JudgeActhenticationPopuwindow judge = new JudgeActhenticationPopuwindow(getActivity());
                    judge.showJudge();
                }
                break;
            case R.id.authentication_layout:
                // 个人认证
                if ("D".equals(userInfo.getCarrierStatus())) {
                    Intent intent = new Intent(getActivity(), ResultActivity.class);
                    intent.putExtra("ispass", "D");
                    startActivity(intent);
                } else if ("N".equals(userInfo.getCarrierStatus()) || Utils.isNull(userInfo.getCarrierStatus())) {
                    Intent intent = new Intent(getActivity(), CarrierAuthenticationActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.news_layout:
                // 我的消息
                Intent messageIntent = new Intent(getActivity(), MessageListActivity.class);
                startActivity(messageIntent);
                // The badge is hidden at once on tap, but the next setUser shows it again if the
                // stored count is still above zero.
                myMessageNum.setVisibility(View.GONE);
                break;
            case R.id.customer_service_layout:
                // 客服电话
                CallPopupView.callPopup(getActivity(), "4000000000");
                break;
            case R.id.setting_layout:
                // 设置
                Intent settingIntent = new Intent(getActivity(), SettingActivity.class);
                // The settings screen gets its title through this extra.
                settingIntent.putExtra("title", "设置");
                startActivity(settingIntent);
                break;
            default:
                break;
        }
    }

    // 设置用户信息
    private void setUser() {
        // Rereads the user from UserService instead of trusting the field, so values saved by the
        // profile callback are what gets painted.
        userInfo = UserService.getUser(getActivity());
        // The default avatar drawable is passed along with the image address stored for the user.
        XUtilsImage.setImg(getActivity(), userHead, getResources().getDrawable(R.mipmap.icon_avatar), userInfo.getImg());
        userName.setText(userInfo.getUserName());
        String userStates = userInfo.getCarrierStatus();
        String isVIP = userInfo.getIsVIP();
        // Status "Y" shows the certified badge and reveals the wallet detail block; any other
        // value shows the uncertified badge and hides that block.
        if (userStates.equals("Y")) {
            // 已认证
            userAuthenticationState.setImageDrawable(getResources().getDrawable(R.mipmap.me_me_badge_generalcertification));
            walletMoheLayout.setVisibility(View.VISIBLE);
        } else {
            userAuthenticationState.setImageDrawable(getResources().getDrawable(R.mipmap.me_me_badge_generalcertification2));
            walletMoheLayout.setVisibility(View.GONE);
        }
        // The VIP flag drives both the name icon and the VIP badge together.
        if (isVIP.equals("Y")) {
            userStateImage.setImageDrawable(getResources().getDrawable(R.mipmap.me_me_icon_viconactive));
            userVIPAuthenticationState.setImageDrawable(getResources().getDrawable(R.mipmap.me_me_badge_vipgeneralcertification));
        } else {
            userStateImage.setImageDrawable(getResources().getDrawable(R.mipmap.me_me_icon_vicon));
            userVIPAuthenticationState.setImageDrawable(getResources().getDrawable(R.mipmap.me_me_badge_vipgeneralcertification2));
        }

        /**
         * 消息数量
         */
        SharedPreferences sp = getActivity().getSharedPreferences("com.weimincarrier.did_read", Context.MODE_PRIVATE);
        // Unread counts are kept per user id in a private preferences file; with no entry the
        // default 0 hides the badge, and a stored 3 shows the badge with the text "3".
        int messNum = sp.getInt(UserService.getUser(getActivity()).getUserId(), 0);
        if (messNum > 0) {
            myMessageNum.setVisibility(View.VISIBLE);
            myMessageNum.setText(String.valueOf(messNum));
        } else {
            myMessageNum.setVisibility(View.GONE);
        }
    }

    /**
     * 路由：yunba.carrier.v1.user.get 当重新定位到用户信息界面的时候，会再调用此接口
     */
    private void getWaybillList() {
        HashMap<String, String> map = new HashMap<>();
        // Only the user id is sent; the response fields are copied onto userInfo below.
        map.put("user_id", UserService.getUser(getActivity()).getUserId());

        DefaultHttpUtils.executePostByStream(getActivity(), "yunba.carrier.v1.user.get", map, new ICallBack() {
            @Override
            public void execute(HttpResult result) {
                // A null result is dropped without any message, unlike the wallet request, which
                // toasts.
                if (result != null) {
                    // "1" marks success: the four fields are copied, the user is saved, and
                    // setUser then repaints from the saved copy.
                    if ("1".equals(result.getResult())) {
                        Map<String, Object> resultmap = (Map<String, Object>) result.getRsObj();
                        userInfo.setImg(MapUtils.getString(resultmap, "carrier_avatar"));
                        userInfo.setUserName(MapUtils.getString(resultmap, "carrier_name"));
                        userInfo.setCarrierStatus(MapUtils.getString(resultmap, "carrier_status"));
                        userInfo.setIsVIP(MapUtils.getString(resultmap, "is_vip"));
                        UserService.saveUserInfo(getActivity(), userInfo);
                        setUser();
                    } else {
                        Utils.toast(getActivity(), result.getInfo());
                    }
                }
            }
        });
    }

    /**
     * 路由：yunba.carrier.v1.wallet.get
     */
    private void getUserInfoWithWallet(){
        // No parameters are added for the wallet request.
        HashMap<String, String> map = new HashMap<>();

        DefaultHttpUtils.executePostByStream(getActivity(), "yunba.carrier.v1.wallet.get", map, new ICallBack() {

            @Override
            public void execute(HttpResult result) {
                if (result != null) {
                    if ("1".equals(result.getResult())) {
                        Map<String, String> resultMap = (Map<String, String>) result.getRsObj();
                        // A non-empty balance is shown as sent; "0.0" or empty then becomes "0".
                        // For example "12.5" shows 12.5, while "0.0" is first written and then
                        // replaced with "0".
                        if(!MapUtils.getString(resultMap, "balance").isEmpty()){
                            userMoney.setText(MapUtils.getString(resultMap, "balance"));
                        }
                        if(MapUtils.getString(resultMap, "balance").equals("0.0") || MapUtils.getString(resultMap, "balance").equals("")){
                            userMoney.setText("0");
                        }
                    } else {
                        Utils.toast(getActivity(), result.getInfo());
                    }
                } else {
                    Utils.toast(getActivity(), "连接异常");
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Both requests run again only when the fragment becomes visible, not when it is hidden.
        if (!hidden) {
            getWaybillList();
            getUserInfoWithWallet();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repaints from stored data on every resume without any network call.
        setUser();
    }

    // 接收广播
    private class UdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.weimingfj.dt.myfragment".equals(action)) {
                setUser();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because the receiver is only created in onCreateView.
        if (updateReceiver != null) {
            getActivity().unregisterReceiver(updateReceiver);
        }
    }
}

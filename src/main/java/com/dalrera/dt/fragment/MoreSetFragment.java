/*
 * Builds a settings page in which each row is wired to a listener class that receives this
 * fragment. Each onResume checks the network: when it is down, a dialog offers settings or
 * quitting; otherwise RefreshUiRunnable is posted to the UI thread. CarListCallback turns a
 * car-list response into carList and selectedIndex, the row of the saved car, and then opens a
 * full-screen add-car popup built from them. A long press on the my-car row opens a separate
 * delete popup. Both popups are kept in the same popupWindow field.
 */
package com.dalrera.dt.fragment;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrera.comm.ResultCallback;
import com.dalrera.dt.R;
import com.dalrera.dt.adapter.AddCarListAdapter;
import com.dalrera.dt.base.BaseApplication;
import com.dalrera.dt.base.BaseFragment;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MoreSetFragment extends BaseFragment {

    private View rootView;
    private RelativeLayout layoutMyAccount, layoutSwitchCar, layoutMyCar, layoutGoodsCollect, layoutShare;
    private LinearLayout layoutHelp;
    private RelativeLayout layoutServerPhone, layoutCheckVersion;
    private TextView phoneCallText, versionText;
    private Button exitButton;

    TextView versionPic;
    // 添加车辆弹出菜单
    private TextView addCarText, cancelText;
    private AddCarListAdapter carAdapter;
    //获取注册信息的Service
    UserService userService;

    //获取用户信息
    UserInfo userInfo;
    //获取全局应用对象
    BaseApplication baseApp;
    AlertDialog alertDialog;
    PopupWindow popupWindow;
    ImageView imageView;
    /**
     * Row of the saved car in carList, or -1 when there is no saved car or no row matches; it is
     * recomputed on every car-list response.
     */
    int selectedIndex = -1;

    //车辆列表数据
    List<Map<String, String>> carList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseApp = (BaseApplication) getActivity().getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.more_set, container, false);
        // The user is read each time the view is created, so a rebuilt view reflects the stored
        // user at that moment.
        userInfo = UserService.getUser(getActivity());

        initViews();
        return rootView;

    }

    /**
     * initialize layout view
     */
    final void initViews() {
        layoutMyAccount = (RelativeLayout) rootView
                .findViewById(R.id.layout_my_account_no);
        layoutSwitchCar = (RelativeLayout) rootView
                .findViewById(R.id.layout_bind_switch_car);
        layoutGoodsCollect = (RelativeLayout) rootView
                .findViewById(R.id.layout_goods_collect);
        layoutShare = (RelativeLayout) rootView.findViewById(R.id.layout_share);
        layoutHelp = (LinearLayout) rootView.findViewById(R.id.layout_help);
        layoutMyCar = (RelativeLayout) rootView.findViewById(R.id.layout_my_car);
        versionPic = (TextView) rootView.findViewById(R.id.version_pic);
        layoutServerPhone = (RelativeLayout) rootView
                .findViewById(R.id.layout_server_phone);
        layoutCheckVersion = (RelativeLayout) rootView
                .findViewById(R.id.layout_check_version);
        exitButton = (Button) rootView.findViewById(R.id.btn_exit);
        phoneCallText = (TextView) rootView.findViewById(R.id.tv_phone_call);
        versionText = (TextView) rootView.findViewById(R.id.tv_version);
        versionText.setText(Utils.getVerName(getActivity()));

        // The version badge is hidden only when the stored flag is "Y"; any other value shows it.
        if (UserService.getVersionPicFlag(getActivity()).equals("Y")) {
            versionPic.setVisibility(View.GONE);
        } else {
            versionPic.setVisibility(View.VISIBLE);
        }

        layoutMyAccount.setOnClickListener(new MyAccountClickListener(this));
        layoutGoodsCollect
                .setOnClickListener(new GoodsCollectClickListener(this));
        layoutMyCar.setOnClickListener(new MyCarClickListener(this));
        layoutShare.setOnClickListener(new ShareClickListener(this));
        layoutHelp.setOnClickListener(new HelpClickListener(this));
        layoutServerPhone.setOnClickListener(new ServerPhoneClickListener(this));
        layoutCheckVersion.setOnClickListener(new CheckVersionClickListener(this));
        exitButton.setOnClickListener(new ExitClickListener(this));
        phoneCallText.setText("40000-12345");

        layoutSwitchCar.setOnClickListener(new SwitchCarClickListener(this));
        // Returning true consumes the long press, so the row's ordinary click listener does not
        // also fire.
        layoutMyCar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDeleteCarMenu();
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so coming back from network settings runs the check again and
        // refreshes the page once the network is up.
        checkNetwork();
    }

    // 车辆列表返回后定位当前使用的车辆并弹出选择框
    class CarListCallback implements ResultCallback {

        @Override
        public void onResult(HttpResult result) {
            if ("1".equals(result.getResult())) {

                // Starts from an empty list, so a response whose rsObj is not a List still gives
                // the popup adapter a non-null list.
                carList = new ArrayList<Map<String, String>>();
                if (result.getRsObj() instanceof List) {
                    carList = (List<Map<String, String>>) result
                            .getRsObj();

                }
                // 获取车辆位置
                selectedIndex = -1;
                // The first row whose TRUCK_ID equals the saved car's id wins; for example, a
                // match in the third row gives selectedIndex 2, and with no saved car the index
                // stays -1.
                if (carList != null && !carList.isEmpty()) {
                    for (int i = 0; i < carList.size(); i++) {
                        Map<String, String> item = carList.get(i);
                        if (UserService.getCarInfo(getActivity()) != null && (item.get("TRUCK_ID").equals(
                                UserService.getCarInfo(getActivity()).getCarId()))) {
                            selectedIndex = i;
                            break;
                        }
                    }
                }
                // The popup opens even when the car list is empty.
                showAddCarPopup();
            } else {
                Toast.makeText(getActivity(), result.getInfo(),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    // 添加车辆
    private void showAddCarPopup() {
        View view = (LayoutInflater.from(getActivity())).inflate(
                R.layout.popupwindow_add_car, null, true);
        ListView carListView = (ListView) view
                .findViewById(R.id.pop_add_car_lv_caritem);
        addCarText = (TextView) view
                .findViewById(R.id.pop_add_car_tv_add_car);
        cancelText = (TextView) view.findViewById(R.id.pop_add_car_tv_cancle);
        // A new focusable, full-screen popup is built on each call and stored in the shared
        // popupWindow field, replacing any earlier reference, including the delete menu's.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        carAdapter = new AddCarListAdapter(
                getActivity(), R.layout.add_car_list_item, carList,
                new CarItemBinder(this));

        carListView.setAdapter(carAdapter);
        // The popup was just created, so it is not showing yet and this block runs on every call.
        if (!popupWindow.isShowing()) {
            popupWindow.setOutsideTouchable(true);
            popupWindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);
        }

        // Listeners are attached after showing; they still take effect because these same view
        // objects are the ones displayed.
        addCarText.setOnClickListener(new AddCarClickListener(this));
        cancelText.setOnClickListener(new CancelClickListener(this));
        carListView.setOnItemClickListener(new CarItemClickListener(this));
    }

    final void checkNetwork() {
        // Without network the page is not refreshed; the dialog's two buttons hand control to
        // listener classes given this fragment.
        if (!Utils.isNetworkAvailable(getActivity())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setIcon(android.R.drawable.stat_notify_error);
            builder.setTitle(R.string.alert_title_error);
            builder.setMessage(R.string.msg_no_open_network);
            builder.setPositiveButton(R.string.btn_setting,
                    new PositiveClickListener(this)
            );
            builder.setNegativeButton(R.string.btn_quit, new NegativeClickListener(this)
            );
            builder.create().show();
        } else {
            refreshUi();
        }

    }

    private void refreshUi() {
        // runOnUiThread makes refreshUi usable from any thread, since the runnable always executes
        // on the UI thread.
        getActivity().runOnUiThread(new RefreshUiRunnable(this));
    }

    // 删除弹出菜单
    public void showDeleteCarMenu() {

        // The menu view is inflated without a parent and then becomes the content of a new
        // full-screen popup stored in popupWindow.
        View view = getLayoutInflater(null).inflate(R.layout.deletecar_popup_menu, null, true);

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        TextView deleteCar = (TextView) view.findViewById(R.id.lv_delete_car);
        deleteCar.setOnClickListener(new DeleteCarClickListener(this));

        if (!popupWindow.isShowing()) {
            popupWindow.setOutsideTouchable(true);
            popupWindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);
            if (view != null) {
                // The touch listener is set on the whole full-screen view, so touches anywhere on
                // the menu reach MenuTouchListener.
                view.setOnTouchListener(new MenuTouchListener(this));
            }
        }
    }
}

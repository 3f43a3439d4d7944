/*
 * Shows one goods source, identified by the "gid" intent extra, loaded through the server call
 * "driver.getCargoInfo" with the user id. The response map is turned into a GoodsInfo, stored
 * locally in place of any older row for the same gid, then shown on the UI thread. The collect
 * button switches between two listeners, so each press flips the local collected state. Leaving
 * through back, the back key or the home item sets RESULT_OK with an intent whose action is
 * "parkSearch".
 */
package com.dalrera.dt.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrera.comm.ResultCallback;
import com.dalrera.comm.http.ApiClient;
import com.dalrera.comm.util.StringUtil;
import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseActivity;
import com.dalrera.dt.pojo.GoodsInfo;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.GoodsService;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.DateUtil;
import com.dalrera.dt.utils.MapUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsSourceDetailActivity extends BaseActivity {
    TextView destination;
    TextView goodsType;
    TextView goodsSize;
    TextView carType;
    TextView date;
    String unusedText;
    private TextView destinationView;
    private ImageView phoneButton;
    private Button collectButton;
    private GoodsService goodsService;
    /**
     * Listeners swapped onto the collect button by setCollected.
     */
    private View.OnClickListener collectListener, cancelListener;
    private String goodsId;
    private String userId;
    private UserInfo user;
    TextView fromAddress;
    TextView company;
    TextView contactName;
    TextView contactTel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.good_source_info_new);
        initViews();
        loadDetail();
    }

    private void initViews() {
        goodsService = new GoodsService(this);
        user = UserService.getUser(this);
        Intent intent = this.getIntent();
        goodsId = intent.getStringExtra("gid");
        // UserService.getUser must return a user here, since the id is read from it without a null
        // check.
        userId = user.getUserId();

        goodsType = (TextView) findViewById(R.id.goods_type);
        goodsSize = (TextView) findViewById(R.id.goods_size);
        carType = (TextView) findViewById(R.id.goods_car_type);
        fromAddress = (TextView) findViewById(R.id.goods_from);
        destination = (TextView) findViewById(R.id.goods_destination);
        date = (TextView) findViewById(R.id.goods_date);
        contactName = (TextView) findViewById(R.id.tv_contact);
        contactTel = (TextView) findViewById(R.id.tv_contact_tel);
        company = (TextView) findViewById(R.id.tv_company);
        destinationView = (TextView) findViewById(R.id.gs_info_tv_dest);
        phoneButton = (ImageView) findViewById(R.id.gs_info_tv_phone);
        collectButton = (Button) findViewById(R.id.btn_collect);
        collectListener = new CollectClickListener();
        cancelListener = new CancelClickListener();
        tvTitle.setText(getResources().getString(R.string.title_goods_source_info));

        phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials the number currently shown. Before the detail has loaded the text is empty
                // and the dialer gets a bare "tel:" URI.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contactTel.getText().toString())));
            }
        });
    }

    private void loadDetail() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", userId);
        params.put("gid", goodsId);
        ApiClient.request(this, "driver.getCargoInfo", params, new DetailCallback());
    }

    private class DetailCallback implements ResultCallback {

        @Override
        public void onResult(HttpResult res) {
            // A null or empty response returns early, leaving every field blank and the collect
            // button unset.
            Map<String, Object> item = (Map<String, Object>) res.getRsObj();
            if (item == null || item.isEmpty())
                return;
            List<Map<String, String>> receiveCodeColor = StringUtil.getReceiveCodeColors(GoodsSourceDetailActivity.this);
            String receiveCode = MapUtils.getString(item, "receive_code");
            String code = "";
            try {
                // substring throws for a null code or one shorter than two characters. The catch
                // keeps code as "", which matches no color key.
                code = receiveCode.substring(0, 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each color map that holds the two-character prefix sets the destination background,
            // so a later match replaces an earlier one.
            if (receiveCodeColor.size() > 0 && code != null) {
                for (int i = 0; i < receiveCodeColor.size(); i++) {
                    String colorString = receiveCodeColor.get(i).get(code);
                    if (colorString != null) {
                        destinationView.setBackgroundDrawable(StringUtil.createColorDrawable(destinationView.getWidth(), destinationView.getHeight(), Color.parseColor(colorString)));
                    }
                }
            } else {
                StringUtil.getReceiveCodeColors(GoodsSourceDetailActivity.this);
            }
            destinationView.setText(MapUtils.getString(item, "simple"));
            GoodsInfo g = new GoodsInfo();
            g.setGid(MapUtils.getString(item, "GID"));
            g.setFrom(MapUtils.getString(item, "GFROM") == null ? "" : MapUtils.getString(item, "GFROM"));
            g.setTo(MapUtils.getString(item, "GTO") == null ? "" : MapUtils.getString(item, "GTO"));
            g.setGoodsType(MapUtils.getString(item, "G_TYPE") == null ? "" : MapUtils.getString(item, "G_TYPE"));
            // A size that is neither null, empty nor "0" is joined to its unit. For example,
            // G_SIZE "5" and G_SIZE_TYPE "t" give "5t"; otherwise the size is "".
            String size = (MapUtils.getString(item, "G_SIZE") != null && !"".equals(MapUtils.getString(item, "G_SIZE")) && !"0".equals(MapUtils.getString(item, "G_SIZE"))) ? MapUtils.getString(item, "G_SIZE") + MapUtils.getString(item, "G_SIZE_TYPE") : "";
            g.setGoodsSize(size);
            g.setCarType(MapUtils.getString(item, "C_TYPE") == null ? "" : MapUtils.getString(item, "C_TYPE"));
            // For example, C_LENGTH "12" gives "12米", while "0", null or "" gives "".
            String length = ("0".equals(MapUtils.getString(item, "C_LENGTH")) || MapUtils.getString(item, "C_LENGTH") == null || "".equals(MapUtils.getString(item, "C_LENGTH"))) ? "" : MapUtils.getString(item, "C_LENGTH") + "米";
            g.setCarLength(length);
            g.setReleaseDate(MapUtils.getString(item, "RELEASE_DATE") == null ? "" : MapUtils.getString(item, "RELEASE_DATE"));
            g.setTel(MapUtils.getString(item, "TEL") == null ? "" : MapUtils.getString(item, "TEL"));
            g.setPublisher(MapUtils.getString(item, "PUBLISHER") == null ? "" : MapUtils.getString(item, "PUBLISHER"));
            g.setPublishDept(MapUtils.getString(item, "PUB_COMPANY") == null ? "" : MapUtils.getString(item, "PUB_COMPANY"));
            g.setAddr(MapUtils.getString(item, "ADDR") == null ? "" : MapUtils.getString(item, "ADDR"));
            // "".endsWith(x) is true only for an empty x, and "0".endsWith(x) only for "0" or "".
            // For example, C_LENGTH "9.6" with C_TYPE "box" gives "9.6米box"; C_LENGTH "0" gives
            // C_TYPE alone.
            String carstyle = MapUtils.getString(item, "C_LENGTH") == null || "".endsWith(MapUtils.getString(item, "C_LENGTH")) || "0".endsWith(MapUtils.getString(item, "C_LENGTH")) ? MapUtils.getString(item, "C_TYPE") : MapUtils.getString(item, "C_LENGTH") + "米" + (MapUtils.getString(item, "C_TYPE") == null ? "" : MapUtils.getString(item, "C_TYPE"));
            g.setCarStyle(carstyle);
            g.setReceiveCode(MapUtils.getString(item, "RECEIVE_CODE") == null ? "" : MapUtils.getString(item, "RECEIVE_CODE"));
            g.setSimple(MapUtils.getString(item, "SIMPLE") == null ? "" : MapUtils.getString(item, "SIMPLE"));
            // The collected flag comes from the local store, not from the server response.
            g.setCollected(goodsService.isCollected(userId, goodsId));
            g.setUpdateDate(DateUtil.getCurrDateStr("yyyy-MM-dd"));
            // Deleting by gid before inserting keeps one cached row per goods. The update
            // date is the current date.
            goodsService.deleteByGid(g.getGid());
            goodsService.insert(g);
            showGoodsInfo(g);
        }
    }

    /**
     * runOnUiThread runs the update at once when already on the main thread and posts it
     * otherwise, so the views are only touched from the main thread.
     */
    private void showGoodsInfo(final GoodsInfo g) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fromAddress.setText(g.getFrom());
                destination.setText(g.getTo());
                goodsType.setText(g.getGoodsType());
                goodsSize.setText(g.getGoodsSize());
                carType.setText(g.getCarStyle());
                company.setText(g.getPublishDept());
                contactName.setText(g.getPublisher());
                contactTel.setText(g.getTel());
                date.setText(g.getReleaseDate());
                setCollected(g.isCollected());
            }
        });
    }

    /**
     * One button serves both actions: its label and click listener are swapped together, so the
     * next press does the opposite.
     */
    final void setCollected(boolean collected) {
        if (collected) {
            collectButton.setText(R.string.btn_cancel_collect);
            collectButton.setOnClickListener(cancelListener);
        } else {
            collectButton.setText(R.string.btn_collect);
            collectButton.setOnClickListener(collectListener);
        }
    }

    private class CollectClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Saves the collect locally and then switches the button to its cancel state.
            goodsService.addCollect(userId, goodsId);
            setCollected(true);
            Log.d("collectGood", "userid=" + userId + "   gid=" + goodsId);
        }

    }

    private class CancelClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Removes the collect locally and then switches the button back to its collect state.
            goodsService.removeCollect(userId, goodsId);
            setCollected(false);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent("parkSearch");
        setResult(RESULT_OK, intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent("parkSearch");
                setResult(RESULT_OK, intent);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 limits this to the first down event of a held back key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent("parkSearch");
            setResult(RESULT_OK, intent);
        }
        return super.onKeyDown(keyCode, event);
    }

}

package com.dalrera.dt.activity;

import android.content.Intent;
import android.view.View;

/**
 * Tap on CarSettingItemActivity's area text: opens the province picker, whose chosen provinces
 * come back to the item screen's onActivityResult.
 */
public class AreaClickListener implements View.OnClickListener {

    private CarSettingItemActivity activity;

    public AreaClickListener(CarSettingItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, SiteDestinationActivity.class);
        intent.putExtra("add", "add");
        activity.startActivityForResult(intent, activity.requestCode);
    }
}

/*
 * Opens the dialer prefilled with the row's number. ACTION_DIAL only shows the number; it places
 * no call.
 */
package com.dalrera.dt.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.dalrera.dt.R;

/**
 * "客服电话"一行：以该行显示的号码打开拨号界面。
 */
class ServerPhoneClickListener implements View.OnClickListener {

    private final MoreSetFragment fragment;

    ServerPhoneClickListener(MoreSetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The number is read from tv_phone_call inside the clicked view, so the listener must be
        // set on a view that contains it.
        TextView phoneText = (TextView) v.findViewById(R.id.tv_phone_call);
        // Dashes are dropped, so "400-123-4567" becomes the address tel:4001234567.
        String phone = phoneText.getText().toString().replace("-", "");
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        fragment.startActivity(intent);
    }
}

package com.dalrera.dt.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

/**
 * Positive button of WorkOrderInfoActivity's confirm dialog: sends the reply ("Y" accept, "N"
 * reject with the typed reason).
 * Confirm button of CarSettingItemActivity: a length or load must be a number; then the edited
 * field is sent to the server (the button stays off until the answer comes).
 */
public class ConfirmClickListener implements DialogInterface.OnClickListener, View.OnClickListener {

	private WorkOrderInfoActivity orderActivity;
	private String isAgree;
	private CarSettingItemActivity itemActivity;

	public ConfirmClickListener(WorkOrderInfoActivity activity, String isAgree) {
		this.orderActivity = activity;
		this.isAgree = isAgree;
	}

	public ConfirmClickListener(CarSettingItemActivity activity) {
		this.itemActivity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		orderActivity.replyOrder(isAgree);
	}

	@Override
	public void onClick(View v) {
		if ("cLength".equals(itemActivity.itemTag) || "cWeight".equals(itemActivity.itemTag)) {
			String content = itemActivity.editText.getText().toString();
			if ("".equals(content)) {
				Toast.makeText(itemActivity, "请输入修改内容", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!content.matches("^\\d+\\.?\\d+$|^\\d+$|^\\.?\\d$|^\\d+\\.?$")) {
				Toast.makeText(itemActivity, "输入有误", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		itemActivity.confirmButton.setEnabled(false);
		itemActivity.postItemEdit(itemActivity.new SaveCallback());
	}
}

/*
 * Shows a list dialog of contacts, each labelled with its name, a full-width colon and its tel,
 * and opens the dialer with the chosen number without placing the call.
 */
package com.dalrera.comm.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.List;
import java.util.Map;

/**
 * 选一个联系人打电话：列出每项的 "name" 和 "tel"，点一项打开拨号盘
 */
public class CallDialogHelper {

	public static void show(final Context context, final List<Map<String, String>> contacts) {
		String[] items = new String[contacts.size()];
		for (int i = 0; i < items.length; i++) {
			// A missing key appears as the text null in the label.
			items[i] = contacts.get(i).get("name") + "：" + contacts.get(i).get("tel");
		}
		new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index of the tapped row, in the same order used to build the
				// labels.
				String tel = contacts.get(which).get("tel");
				context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
			}
		}).show();
	}
}

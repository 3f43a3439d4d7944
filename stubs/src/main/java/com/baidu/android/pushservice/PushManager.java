package com.baidu.android.pushservice;

import android.content.Context;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for Baidu push (not served by Maven Central; pushes need Baidu's servers): the tags the
 * app sets are kept on the device.
 */
public class PushManager {

	private static final String PREFS = "baidu_push_standin";

	public static void setTags(Context context, List<String> tags) {
		Set<String> all = new HashSet<String>(getTags(context));
		all.addAll(tags);
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putStringSet("tags", all).apply();
	}

	public static Set<String> getTags(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getStringSet("tags", new HashSet<String>());
	}
}

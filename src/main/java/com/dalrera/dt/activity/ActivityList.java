/*
 * Holds two static, app-wide lists of Activity instances, shared by any code that uses them.
 */
package com.dalrera.dt.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityList {
	public static List<Activity> MsgListActivity = new ArrayList<Activity>();
	public static List<Activity> MsgListInfoActivity = new ArrayList<Activity>();
}

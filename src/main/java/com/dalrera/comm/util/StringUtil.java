/*
 * Stateless static helpers shared by the legacy screens; getReceiveCodeColors and getMetaData read
 * from the Context they are given.
 */
package com.dalrera.comm.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.dalrera.comm.Constant;
import com.dalrera.dt.utils.JsonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 旧版的字符串小工具：空判断、服务器图片地址、身份证号、收货地编码颜色、像素换算、清单元数据
 */
public class StringUtil {

	/** 收货地编码颜色表保存的位置（JSON 数组，每项 {编码前两位: 颜色}） */
	public static final String COLOR_PREFS = "receive_code_colors";

	public static boolean isEmpty(String str) {
		// Text that is only whitespace counts as empty, so "  " is empty.
		return str == null || str.trim().length() == 0;
	}

	/** 服务器上的图片路径 → 完整地址；已是完整地址的原样返回，空的返回 "" */
	public static String toImageUrl(String path) {
		if (isEmpty(path)) {
			return "";
		}
		// Absolute addresses and local Uris are returned unchanged.
		if (path.startsWith("http://") || path.startsWith("https://") || path.startsWith("file:") || path.startsWith("content:")) {
			return path;
		}
		// Exactly one slash joins the two parts, so "a/b.jpg" and "/a/b.jpg" both become PIC_PATH
		// plus "/a/b.jpg".
		return Constant.PIC_PATH + (path.startsWith("/") ? "" : "/") + path;
	}

	/** 15 位或 18 位（末位可为 X）身份证号 */
	public static boolean isIdCardNumber(String idNo) {
		// matches needs the whole string to fit, so an 18-character number must be 17 digits
		// followed by a digit or an X in either case; only length and characters are checked.
		return idNo != null && idNo.matches("\\d{15}|\\d{17}[0-9Xx]");
	}

	/** 收货地编码前两位对应的颜色（保存在 COLOR_PREFS 中），没有时为空表 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static List<Map<String, String>> getReceiveCodeColors(Context context) {
		SharedPreferences sp = context.getSharedPreferences(COLOR_PREFS, Context.MODE_PRIVATE);
		List<Map<String, String>> colors = new ArrayList<Map<String, String>>();
		// The list is stored under the "colors" key; a missing entry reads as "[]" and gives an
		// empty list, and each parsed map is cast without checking that its values are strings.
		for (Map<String, Object> item : JsonUtil.jsonToList(sp.getString("colors", "[]"))) {
			colors.add((Map) item);
		}
		return colors;
	}

	/** 一块纯色的矩形 */
	public static Drawable createColorDrawable(int width, int height, int color) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setSize(width, height);
		return drawable;
	}

	public static int dipToPx(int dip, DisplayMetrics dm) {
		// applyDimension returns a float that the cast truncates: 10dip at density 1.5 gives 15,
		// and 3dip at 1.33 gives 3.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, dm);
	}

	/** 清单里 application 的 meta-data 值，没有时为 "" */
	public static String getMetaData(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get(key) != null) {
				// String.valueOf lets number or boolean meta-data come back as text as well.
				return String.valueOf(info.metaData.get(key));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/** URL 编码（UTF-8）的文字解码 */
	public static String decode(String str) {
		if (str == null) {
			return "";
		}
		try {
			return URLDecoder.decode(str, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return str;
		}
	}
}

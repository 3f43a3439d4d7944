/*
 * Joins every part of an incoming SMS, finds the first standalone run of four to six digits and
 * sends it to the Handler given at construction.
 */
package com.dalrera.comm.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 收到短信时取出其中 4–6 位的验证码，交给 Handler（what = MSG_CODE，obj 与 data 的 "content" 都是验证码）。
 * 注册：registerReceiver(new SmsReciver(handler), new IntentFilter(SmsReciver.ACTION))
 */
public class SmsReciver extends BroadcastReceiver {

	public static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
	public static final int MSG_CODE = 1;

	/**
	 * The lookarounds stop a match inside a longer run of digits: "code 123456, valid 5 min" gives
	 * 123456, while "1234567" gives nothing.
	 */
	private static final Pattern CODE = Pattern.compile("(?<!\\d)(\\d{4,6})(?!\\d)");

	private Handler handler;

	public SmsReciver(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		if (messages == null) {
			return;
		}
		StringBuilder body = new StringBuilder();
		// Long messages arrive in parts, so their bodies are joined before matching, and null
		// parts are skipped.
		for (SmsMessage message : messages) {
			if (message != null) {
				body.append(message.getMessageBody());
			}
		}
		Matcher matcher = CODE.matcher(body);
		// If no digit run matches, no message is sent.
		if (matcher.find()) {
			Message msg = handler.obtainMessage(MSG_CODE, matcher.group(1));
			msg.getData().putString("content", matcher.group(1));
			handler.sendMessage(msg);
		}
	}
}

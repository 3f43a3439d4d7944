/*
 * On each message, sets the JPush alias to the String in msg.obj, passing null for tags and the
 * application Context, and leaves the result to the given TagAliasCallback.
 */
package com.dalrera.comm.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

public class JPushSetAliasHandler extends Handler {
	
	private Context mctx;
	private TagAliasCallback cb;
	
	public JPushSetAliasHandler(Context ctx, TagAliasCallback callback){
		this.mctx = ctx;
		this.cb = callback;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		JPushInterface.setAliasAndTags(mctx.getApplicationContext(), (String)msg.obj, null, cb);
	}

}

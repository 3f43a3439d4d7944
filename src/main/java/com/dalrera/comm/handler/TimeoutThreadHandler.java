/*
 * Waits on its Looper's thread for the AsyncTask sent as msg.obj, for up to timeout seconds. If
 * the wait ends in any exception, whether from the timeout, an interruption or the task failing,
 * the task is cancelled with interruption and a Toast shows the string resource content.
 */
package com.dalrera.comm.handler;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.util.concurrent.TimeUnit;

public class TimeoutThreadHandler extends Handler {

    //异步任务
    private AsyncTask asyncTask;

    public TimeoutThreadHandler(Context ctx, Looper l, long timeout, int content) {
        super(l);
        this.mCtx = ctx;
        this.timeout = timeout;
        this.content = content;
    }

    //提示内容
    private int content;

    //上下文
    private Context mCtx;

    //超时时间
    private long timeout;

    /**
     * Returns the task from the latest message, or null before any message has arrived.
     */
    public AsyncTask getAsyncTask() {
        return asyncTask;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        asyncTask = (AsyncTask<?, ?, ?>) msg.obj;
        try {
            asyncTask.get(timeout, TimeUnit.SECONDS);
        } catch (Exception e) {
            asyncTask.cancel(true);
            Toast.makeText(mCtx, content, Toast.LENGTH_SHORT).show();
        }
    }
}

/*
 * Sends multipart/form-data POST requests and returns the response body as a string.
 * executePostByStream does the blocking work on the calling thread. It resolves a relative URI
 * against BASE_URI, writes each form field through setParam and then each file part, all separated
 * by the class-wide BOUNDARY, and reads and decompresses the reply. The defaultReqest and
 * defaultReqestNoProgress overloads only build a DefaultHttpAsyncTask with the parameters, files
 * and callback, choose whether it shows progress, and start it with the URI.
 */
package com.dalrera.comm.http;

import android.content.Context;

import com.dalrera.comm.ICallBack;
import com.dalrera.comm.handler.DefaultHttpAsyncTask;
import com.dalrera.dt.utils.JsonUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public class DefaultHttpRequest {
	/**
	 * Server root put in front of relative URIs; it comes from the dt.server system property when
	 * set, otherwise from the fixed default.
	 */
	public static final String BASE_URI = System.getProperty("dt.server", "http://api.example");

    private static final String LINE_END = "\r\n";
    private static final String PREFIX = "--";
    /**
     * Chosen once per class load and shared by every request; the Content-Type header, every part
     * and the closing delimiter must use this same value.
     */
    private static final String BOUNDARY = UUID.randomUUID().toString();
    /**
     * 设置参数
     * 
     * @param key
     * @param value
     * @return
     */
    private static String setParam(String key, String value) {
        // Builds one text part: --BOUNDARY, CRLF, the Content-Disposition line, an empty line,
        // then the value and CRLF. For key "a" and value "1" the part is
        // "--B\r\nContent-Disposition: form-data; name=\"a\"\r\n\r\n1\r\n".
        StringBuffer sb = new StringBuffer();
        sb.append(PREFIX);
        sb.append(BOUNDARY);
        sb.append(LINE_END);
        sb.append("Content-Disposition: form-data; name=\"" + key + "\"" + LINE_END);
        sb.append(LINE_END);
        sb.append(value);
        sb.append(LINE_END);
        return sb.toString();
    }
	public static String executePostByStream(String uri, Map<String, String> params,Map<String, byte[]> files) {
	      HttpURLConnection conn = null;

		try {
			// A URI without an http or https scheme (checked case-insensitively) counts as
			// relative: "user/login" becomes "/user/login" and then BASE_URI + "/user/login"; an
			// existing leading slash is not doubled.
			if (!uri.toLowerCase().startsWith("http://") && !uri.toLowerCase().startsWith("https://")) {
				if (uri.indexOf("/") != 0) {
					uri = "/" + uri;
				}
				uri = BASE_URI + uri;
			}
			URL url = new URL(uri);
			
	        conn = (HttpURLConnection) url.openConnection();
	        conn.setDoOutput(true);
	        conn.setDoInput(true);
	        conn.setRequestMethod("POST");
	        conn.setUseCaches(false);
	        conn.setInstanceFollowRedirects(true);

	        conn.setRequestProperty("Connection", "Keep-Alive");
	        conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
			// Because gzip and deflate are accepted, the reply may arrive compressed; the
			// Content-Encoding check after the upload unwraps it.
			conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("contentType", "UTF-8");

			conn.setConnectTimeout(60*1000);
			conn.setReadTimeout(60*1000);
		

	        DataOutputStream out = new DataOutputStream(conn.getOutputStream());

		    // 发送表单字段数据
	        if (params != null) {
	            for (Map.Entry<String, String> entry : params.entrySet()) {
	                out.write(setParam(entry.getKey(), entry.getValue()).getBytes("UTF-8"));
	            }
	        }
		    // 发送文件数据
            if (files != null) {
                StringBuffer sb = null;
            	for(Map.Entry<String, byte[]> entry : files.entrySet()){
                                // An entry whose byte array is null is skipped and writes no part
                                // at all.
                                if(null != entry.getValue()){
		                sb = new StringBuffer();

		                
            	        sb.append(PREFIX);
            	        sb.append(BOUNDARY);
            	        sb.append(LINE_END);
            	        /**
            	         * 这里重点注意：
            	         * name里面的值为服务器端需要key 只有这个key 才可以得到对应的文件
            	         * filename是文件的名字，包含后缀名的 比如:abc.png  
            	         */
            	        sb.append("Content-Disposition: form-data;name=\"").append(entry.getKey()).append("\";filename=\"").append(entry.getKey()+ "\"");
            	        sb.append(LINE_END);
            	        sb.append("Content-Type:application/octet-stream\r\n").append(LINE_END);
                        byte[] buff = entry.getValue();
                        byte[] b = null;
                        b= sb.toString().getBytes("UTF-8");
                        out.write(b,0,b.length);
                        // The raw bytes follow the part headers and the blank line unchanged; the
                        // trailing CRLF ends the part before the next delimiter.
                        out.write(buff,0,buff.length);
            	        out.writeBytes(LINE_END);
                                }
            	}
            }
	        // The closing "--BOUNDARY--" ends the body. It is written even when both maps are null
	        // or empty, so the body is then only this line.
	        out.writeBytes(PREFIX + BOUNDARY + PREFIX + LINE_END);
	        out.flush();
	        out.close();

			// getInputStream blocks until the server answers and throws on an HTTP error status,
			// which sends control to the catch below.
			InputStream is = conn.getInputStream();
			String encoding = conn.getContentEncoding();
			if ("gzip".equalsIgnoreCase(encoding)) {
				is = new GZIPInputStream(is);
			} else if ("deflate".equalsIgnoreCase(encoding)) {
				is = new InflaterInputStream(is);
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(
					is, "UTF-8"));

			String res = "";
			StringBuffer strBuffer = new StringBuffer();
			String line = null;
			// readLine drops line terminators, so a body with several lines comes back joined
			// without newlines.
			while ((line = in.readLine()) != null) {
				strBuffer.append(line);
			}
			res = strBuffer.toString();
			return res;

		} catch (Exception e) {
			// Any failure, from a malformed URL to a 60-second timeout, becomes a JSON string with
			// result "2" and a connection-error message in both info and resultInfo, so callers
			// always get a string back.
			HashMap<String,String> map = new HashMap<String,String>();
			map.put("result", "2");
			map.put("info", "连接异常,请检查网络是否正常。");
			map.put("resultInfo", "连接异常,请检查网络是否正常。");
			e.printStackTrace();
			return JsonUtil.beanToJson(map);
		} finally {
			if (conn != null)
				conn.disconnect();
		}

	}
public static void defaultReqest(Context context, String uri,
			Map<String, String> params,Map<String, byte[]> files,ICallBack callBack) {

		// Runs the request through DefaultHttpAsyncTask with the files and with progress shown;
		// the URI is passed to execute.
		DefaultHttpAsyncTask task = new DefaultHttpAsyncTask(context, params,files,callBack);
		task.setShowProgress(true);
		task.execute(uri);
	}
   
    public static void defaultReqestNoProgress(Context context, String uri,
                                                                                    Map<String, String> params,Map<String, byte[]> files,
                                               ICallBack callBack) {

        DefaultHttpAsyncTask task = new DefaultHttpAsyncTask(context, params,files,callBack);
                               task.setShowProgress(false);
        task.execute(uri);
    }
	private static void defaultReqest(Context context, String uri,
			Map<String, String> params, ICallBack callBack,
			boolean showProgress) {

		// Shared body of the four-argument overloads: no files are sent, and only the progress
		// flag differs between them.
		DefaultHttpAsyncTask task = new DefaultHttpAsyncTask(context, params,null,
				callBack);
		task.setShowProgress(showProgress);
		task.execute(uri);
	}

	/**
	 * 请求接口,在后台任务中进行，不阻塞ui线程，指定callback
	 * 
	 * @param context
	 * @param uri
	 * @param params
	 * @param callBack
	 */
	public static void defaultReqestNoProgress(Context context, String uri,
			Map<String, String> params, ICallBack callBack) {
		defaultReqest(context, uri, params, callBack, false);
	}

	/**
	 * 请求接口,在后台任务中进行，不阻塞ui线程，指定callback
	 * 
	 * @param context
	 * @param uri
	 * @param params
	 * @param callBack
	 */
	public static void defaultReqest(Context context, String uri,
			Map<String, String> params, ICallBack callBack) {
		defaultReqest(context, uri, params, callBack, true);
	}

}

/*
 * Receives a request's raw response text; DefaultHttpAsyncTask invokes it when done.
 */
package com.dalrera.comm;

public interface ICallBack {
	public void execute(String result);
}

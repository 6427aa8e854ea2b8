/* Stand-in for the Tencent QQ Connect SDK (sign-in service): the callback of an asynchronous call. */
package com.tencent.tauth.http;

public interface Callback {
	public void onSuccess(Object obj);

	public void onFail(int ret, String msg);
}

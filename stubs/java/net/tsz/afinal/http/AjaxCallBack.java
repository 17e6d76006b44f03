// Stand-in for the afinal HTTP callback: a plain stand-in with the two answers the app overrides.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}

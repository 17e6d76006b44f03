/*
 * Gives each page fragment a shared root layout that is inflated once and kept across view
 * recreation, and runs the subclass's logics() only while the fragment is started. setContentView
 * inserts the subclass layout into base_content on its first call and then either runs logics() at
 * once or sets isLogicsPending for onStart to pick up. onStop clears isStarted, so a
 * setContentView call while stopped defers again. findViewById searches the kept root, so it works
 * from onCreateView onward.
 */
package cn.obrinex.lebo.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.obrinex.lebo.R;

/**
 * 所有页面Fragment的基类: 标题栏(ui_base) + 内容区(base_content)。
 * 子类在onActivityCreated中调用setContentView(layout), 之后logics()被调用。
 */
public abstract class BaseFragment extends Fragment {

	private View mRoot; // 根布局, 视图重建时复用
	private boolean isInflated; // 内容布局是否已加载
	private boolean isLogicsPending; // setContentView之后等待执行logics()
	private boolean isStarted;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mRoot == null) {
			// attachToRoot is false because the fragment manager adds the returned view to the
			// container itself.
			mRoot = inflater.inflate(R.layout.ui_base, container, false);
			// 返回键; 子类设置自己的监听时覆盖它
			mRoot.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getActivity().onBackPressed();
				}
			});
		} else if (mRoot.getParent() != null) {
			// 复用的根布局先从旧的父容器中移除
			((ViewGroup) mRoot.getParent()).removeView(mRoot);
		}
		return mRoot;
	}

	/**
	 * 第一次调用时把布局加载到base_content中; 每次调用都会执行logics()。
	 * 在onActivityCreated中调用时, logics()在onActivityCreated返回后、onResume之前(onStart中)执行,
	 * 这样子类在setContentView之后初始化的字段在logics()中可用。
	 */
	public void setContentView(int layoutResID) {
		// isInflated makes later calls skip inflation, so the layout is never added twice, while
		// logics() still runs on every call.
		if (!isInflated) {
			ViewGroup content = (ViewGroup) mRoot.findViewById(R.id.base_content);
			LayoutInflater.from(getActivity()).inflate(layoutResID, content, true);
			isInflated = true;
		}
		if (isStarted) {
			logics();
		} else {
			isLogicsPending = true;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		isStarted = true;
		if (isLogicsPending) {
			isLogicsPending = false;
			logics();
		}
	}

	@Override
	public void onStop() {
		isStarted = false;
		super.onStop();
	}

	public View findViewById(int id) {
		return mRoot.findViewById(id);
	}

	/**
	 * 当前依附的Activity, 未依附时为null
	 */
	public Activity getMyActivity() {
		return getActivity();
	}

	public abstract void logics();
}

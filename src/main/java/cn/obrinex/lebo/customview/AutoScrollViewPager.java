/*
 * Turns pages on its own by posting delayed messages to a main-thread Handler: each handled
 * message scrolls once and posts the next, so the chain keeps running until stopAutoScroll clears
 * isAutoScroll and removes pending messages. sendScrollMessage drops any queued message before
 * posting, so repeated startAutoScroll calls leave just one pending.
 */
package cn.obrinex.lebo.customview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 自动轮播的ViewPager: startAutoScroll()之后每隔interval毫秒翻到下一页
 */
public class AutoScrollViewPager extends ViewPager {

	private static final int SCROLL_WHAT = 0;

	private long interval = 1500; // 翻页间隔(毫秒)
	private boolean isCycle = true; // 到最后一页后是否回到第一页
	private int slideBorderMode;
	private boolean isAutoScroll;

	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			// Both conditions must hold, so a message handled after stopAutoScroll neither scrolls
			// nor posts a new one.
			if (msg.what == SCROLL_WHAT && isAutoScroll) {
				scrollOnce();
				sendScrollMessage();
			}
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void sendScrollMessage() {
		handler.removeMessages(SCROLL_WHAT);
		handler.sendEmptyMessageDelayed(SCROLL_WHAT, interval);
	}

	/** 翻到下一页; 最后一页时循环则回到第0页 */
	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		// With no adapter or a single page there is nothing to turn to; the handler still posts
		// the next message, so scrolling starts once pages exist.
		if (adapter == null || adapter.getCount() <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		// Example with 3 pages: current 2 gives next 3, past the end, so with isCycle it jumps to
		// page 0 without animation; without isCycle it stays on page 2 and later ticks do nothing.
		if (next >= adapter.getCount()) {
			if (isCycle) {
				setCurrentItem(0, false);
			}
		} else {
			setCurrentItem(next, true);
		}
	}

	public void startAutoScroll() {
		isAutoScroll = true;
		sendScrollMessage();
	}

	public void stopAutoScroll() {
		isAutoScroll = false;
		handler.removeMessages(SCROLL_WHAT);
	}

	public void setInterval(long interval) {
		// The new interval applies from the next post; a message already queued keeps its old
		// delay.
		this.interval = interval;
	}

	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public void setSlideBorderMode(int slideBorderMode) {
		this.slideBorderMode = slideBorderMode;
	}
}

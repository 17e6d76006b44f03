/*
 * A LinearLayout whose handle and content children are found by ids from the MySlider styleable
 * attributes once inflation finishes. Open or closed is nothing but the content's visibility, with
 * no separate flag, so changing that visibility elsewhere also changes what isOpened reports. A
 * handle click toggles the visibility unless lock() has been called, while open() and close() work
 * regardless of the lock.
 */
package cn.obrinex.lebo.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.obrinex.lebo.R;

/**
 * 抽屉: 把手(SlidingDrawer_handle)和内容(SlidingDrawer_content)都是它的子View。
 * open()显示内容, close()隐藏内容; 未lock()时点击把手切换开关。
 */
public class SlidingDrawer extends LinearLayout {

	private int mHandleId;
	private int mContentId;
	private View mHandle;
	private View mContent;
	private boolean isLocked;

	public SlidingDrawer(Context context) {
		this(context, null);
	}

	public SlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 未在XML中指定android:orientation时为竖直方向
		if (attrs == null
				|| attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "orientation") == null) {
			setOrientation(VERTICAL);
		}
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MySlider);
			// 0 means the attribute was not set, and onFinishInflate skips a lookup with id 0,
			// leaving that child null.
			mHandleId = a.getResourceId(R.styleable.MySlider_SlidingDrawer_handle, 0);
			mContentId = a.getResourceId(R.styleable.MySlider_SlidingDrawer_content, 0);
			a.recycle();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children exist only after inflation, so the lookups cannot run in the constructor.
		// Without a handle nothing toggles on click; without content, open and close do nothing
		// and isOpened reports closed.
		if (mHandleId != 0) {
			mHandle = findViewById(mHandleId);
		}
		if (mContentId != 0) {
			mContent = findViewById(mContentId);
		}
		if (mContent != null) {
			mContent.setVisibility(View.GONE); // 初始为关闭
		}
		if (mHandle != null) {
			mHandle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isLocked) {
						return;
					}
					if (isOpened()) {
						close();
					} else {
						open();
					}
				}
			});
		}
	}

	private boolean isOpened() {
		return mContent != null && mContent.getVisibility() == View.VISIBLE;
	}

	public void open() {
		if (mContent != null) {
			mContent.setVisibility(View.VISIBLE);
		}
	}

	public void close() {
		if (mContent != null) {
			mContent.setVisibility(View.GONE);
		}
	}

	/** 锁定后点击把手不再开关抽屉, 只能由open()/close()控制 */
	public void lock() {
		isLocked = true;
	}
}

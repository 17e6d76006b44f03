/*
 * A Button that applies the typeface held by the application object in each of its three
 * constructors, keeping the default font when that typeface is null.
 */
package cn.obrinex.lebo.transcoding;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import cn.obrinex.lebo.base.MyApplication;

/**
 * 使用应用字体的按钮
 */
public class SongTiButton extends Button {

    private Typeface mFace;

    public SongTiButton(Context context) {
        super(context);
        init();
    }

    public SongTiButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SongTiButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The typeface is read once per button at construction, so a typeface set on the
        // application later does not reach buttons that already exist.
        mFace = MyApplication.getAppContext().getTypeface();
        if (mFace != null) {
            setTypeface(mFace);
        }

    }
}

/*
 * Builds a one-row filter bar in code, made of a blue title, a left arrow, a horizontally
 * scrolling strip holding one caller-supplied view, and a right arrow. Clicking an arrow flings
 * the strip that way. The inner scroll view's callback then shows or hides each arrow, depending
 * on whether the strip sits at its start or its end.
 */
package cn.obrinex.lebo.customview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrinex.lebo.R;
import cn.obrinex.lebo.tools.MyLogs;

public class FilterLinearLayout extends LinearLayout {
    TextView filter_title;
    ImageView btn_right, btn_left;
    MHorizontalScrollView hsv;
    LinearLayout linearLayout;



    public FilterLinearLayout(Context context) {
        super(context);
        this.setOrientation(HORIZONTAL);
        // The padding is in raw pixels, while the title's text size below is in dp.
        this.setPadding(5, 5, 5, 5);
        this.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        filter_title = new TextView(getContext());
        filter_title.setTextColor(getResources().getColor(R.color.blue));
        filter_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        this.addView(filter_title);

        btn_left = new ImageView(getContext());
        btn_left.setLayoutParams(params);
        btn_left.setImageResource(R.drawable.btn_filter_left);
        this.addView(btn_left);
        hsv = new MHorizontalScrollView(getContext());
        // Weight 1 gives the strip all the width the title and arrows leave, which keeps the right
        // arrow at the far end.
        LayoutParams params1 = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1);
        hsv.setLayoutParams(params1);
        hsv.setHorizontalScrollBarEnabled(false);
        // HorizontalScrollView takes only one direct child, so this wrapper stays and setSubView
        // swaps what sits inside it.
        linearLayout = new LinearLayout(getContext());
        hsv.addView(linearLayout);
        this.addView(hsv);

        LayoutParams params2 = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        btn_right = new ImageView(getContext());
        btn_right.setLayoutParams(params2);
        btn_right.setImageResource(R.drawable.btn_filter_right);
        this.addView(btn_right);

        // The strip starts at offset 0, but onScrollChanged does not run until the first scroll,
        // so the arrow is hidden here.
        btn_left.setVisibility(View.INVISIBLE);

        btn_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A negative velocity moves toward offset 0, and the scroller clamps the result
                // between 0 and the child's width minus the strip's.
                hsv.fling(-800);
            }
        });
        btn_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hsv.fling(800);
            }
        });
    }

    public void setSubView(View view) {
        linearLayout.removeAllViews();
        linearLayout.addView(view);
    }

    public void setTextView(String str) {
        filter_title.setText(str);
    }

    public void setTextView(int resid) {
        filter_title.setText(resid);
    }

    class MHorizontalScrollView extends HorizontalScrollView {
        public MHorizontalScrollView(Context context) {
            super(context);
        }

        // hide the arrow on the side that has been scrolled to its end
        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            MyLogs.v("scroll", "" + hsv.getWidth());
            View view = hsv.getChildAt(0);
            // Both arrows are shown first, then any arrow at an end is hidden. For a 1000 px child
            // in a 400 px strip, l = 0 hides the left arrow and l = 600 hides the right.
            if(view != null){
                btn_left.setVisibility(View.VISIBLE);
                btn_right.setVisibility(View.VISIBLE);
                if (l == 0) {
                    btn_left.setVisibility(View.INVISIBLE);
                }if (l == view.getWidth() - hsv.getWidth()) {
                    btn_right.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}

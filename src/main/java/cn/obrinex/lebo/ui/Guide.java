/*
 * Builds the introduction pages entirely in code. For each entry of TITLES and TEXTS it makes one
 * vertical page with white title and body text, adds a button on the last page, and adds one 8dp
 * dot to the hint bar. A PagerAdapter hands the prebuilt pages to the ViewPager. Each page change
 * recolours the dots so only the current one is white. The last page's button ends the guide and
 * opens Main only when the intent's "action" extra is 1.
 */
package cn.obrinex.lebo.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrinex.lebo.R;

import java.util.ArrayList;
import java.util.List;

// 用户指南: 几页介绍, 每页一个圆点; 最后一页的按钮结束指南
public class Guide extends Activity {

    /**
     * TEXTS is indexed by the same loop as TITLES, so both arrays must keep the same length. The
     * page count follows TITLES.
     */
    private static final String[] TITLES = { "欢迎使用无线乐播", "电视直播", "离线下载" };
    private static final String[] TEXTS = { "海量影视点播，随时随地观看",
            "央视、卫视和本地频道直播，节目回看与预约", "喜欢的影片下载到手机，没有网络也能看" };

    private ViewPager viewPager;
    private LinearLayout hint;
    private List<View> pages;
    private List<View> dots;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_guide);

        viewPager = (ViewPager) findViewById(R.id.viewpager_guide);
        hint = (LinearLayout) findViewById(R.id.hint);

        // Pixel sizes below are dp times density. At a density of 2.0, the 16dp text gap is 32px,
        // the button sits 64px lower, and each dot is 16px square with 8px on each side.
        float density = getResources().getDisplayMetrics().density;
        pages = new ArrayList<View>();
        dots = new ArrayList<View>();
        for (int i = 0; i < TITLES.length; i++) {
            LinearLayout page = new LinearLayout(this);
            page.setOrientation(LinearLayout.VERTICAL);
            page.setGravity(Gravity.CENTER);

            TextView title = new TextView(this);
            title.setText(TITLES[i]);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            title.setTextColor(Color.WHITE);
            page.addView(title);

            TextView text = new TextView(this);
            text.setText(TEXTS[i]);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            text.setTextColor(Color.WHITE);
            text.setPadding(0, (int) (16 * density), 0, 0);
            page.addView(text);

            // 最后一页: 结束指南
            if (i == TITLES.length - 1) {
                Button start = new Button(this);
                start.setText("立即体验");
                start.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        end();
                    }
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.topMargin = (int) (32 * density);
                page.addView(start, params);
            }
            // pages keeps every page for the activity's life, so the adapter never builds new
            // ones.
            pages.add(page);

            View dot = new View(this);
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(
                    (int) (8 * density), (int) (8 * density));
            dotParams.leftMargin = (int) (4 * density);
            dotParams.rightMargin = (int) (4 * density);
            // Dots are added in page order, so dot i stands for page i. Their colours come only
            // from showDot.
            hint.addView(dot, dotParams);
            dots.add(dot);
        }

        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so a key matches only
                // its own view.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A page is added again each time the pager brings it back into range. This works
                // only because destroyItem removed it earlier, since a view can have just one
                // parent.
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // ViewPager doesn't report the first page on its own, hence the showDot(0) call
                // below.
                showDot(position);
            }
        });
        showDot(0);
    }

    /** 当前页的圆点高亮 */
    private void showDot(int position) {
        // Position 1 of 3 gives gray, white, gray. A position outside the range leaves every dot
        // gray.
        for (int i = 0; i < dots.size(); i++) {
            dots.get(i).setBackgroundColor(i == position ? Color.WHITE : Color.GRAY);
        }
    }

    /** 首次启动(action=1)进入主页, 否则(帮助)直接返回 */
    private void end() {
        // A missing extra reads as 0, which also just closes the guide.
        if (getIntent().getIntExtra("action", 0) == 1) {
            startActivity(new Intent(this, Main.class));
        }
        finish();
    }
}

/*
 * Hosts a ForgetPassword fragment in the single-pane container and sets the shared title text to
 * 找回密码 once the fragment's view is in place.
 */
package cn.obrinex.lebo.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import cn.obrinex.lebo.R;

// 找回密码: 显示ForgetPassword页面
public class RetrievePassword extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singlepane_empty);
        // After recreation the fragment manager restores the fragment itself, and adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.root_container, new ForgetPassword()).commit();
        }
    }

    @Override
    protected void onStart() {
        // super.onStart() runs the pending add, so the page's title bar exists afterwards.
        super.onStart();
        ((TextView) findViewById(R.id.title)).setText("找回密码");
    }
}

/*
 * Shows the forgotten-password screen by setting its layout when the activity is created; logics
 * is empty, so no views are wired.
 */
package cn.obrinex.lebo.ui;

import android.os.Bundle;

import cn.obrinex.lebo.R;
import cn.obrinex.lebo.base.BaseFragment;

public class ForgetPassword extends BaseFragment {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.ui_forget_password);
    }

    @Override
    public void logics() {

    }
}

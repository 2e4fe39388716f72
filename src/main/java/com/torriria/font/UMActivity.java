package com.torriria.font;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/**
 * 统计页面的基类，向友盟报告页面的显示和离开
 */
public class UMActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

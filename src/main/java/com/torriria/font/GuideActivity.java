/*
 * Shows the guide layout with three buttons, one per messaging app. Each click starts
 * GuideViewActivity with the whichAppGuide extra set to that app's Consts value, and that activity
 * chooses its page images from it. Nothing is kept here: each click opens a new guide screen on
 * top of this one.
 */
package com.torriria.font;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class GuideActivity extends UMActivity {
    private Button goSMSGuideBtn, handsentGuideBtn, chompGuideBtn;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.guide);

        goSMSGuideBtn = (Button) findViewById(R.id.gosmsGuideBtn);
        handsentGuideBtn = (Button) findViewById(R.id.handsentGuideBtn);
        chompGuideBtn = (Button) findViewById(R.id.chompSmsBtn);

        goSMSGuideBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuideActivity.this,
                        GuideViewActivity.class);
                // The key must match the one GuideViewActivity reads; if the extra is absent, that
                // activity falls back to GO_SMS.
                intent.putExtra("whichAppGuide", Consts.GO_SMS);
                startActivity(intent);
            }
        });

        handsentGuideBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuideActivity.this,
                        GuideViewActivity.class);
                intent.putExtra("whichAppGuide", Consts.HANDSENT_SMS);
                startActivity(intent);
            }
        });

        chompGuideBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuideActivity.this,
                        GuideViewActivity.class);
                // GuideViewActivity shows the chomp pages for this value and also for any value
                // other than GO_SMS or HANDSENT_SMS.
                intent.putExtra("whichAppGuide", Consts.CHOMP_SMS);
                startActivity(intent);
            }
        });

    }
}

package com.torriria.font;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StatUtilsTest {

    @Test
    public void feedbackOpensUmengAndScreensReportResumeAndPause() {
        // setup() takes the activity through onResume, so the resume entry is logged before
        // pause() is called and each check reads the latest entry.
        ActivityController<GuideActivity> guide = Robolectric.buildActivity(GuideActivity.class).setup();
        assertEquals("onResume GuideActivity", MainActivityTest.lastLog("MobclickAgent"));
        guide.pause();
        assertEquals("onPause GuideActivity", MainActivityTest.lastLog("MobclickAgent"));
        StatUtils.feedbackUMengs(guide.get());
        assertEquals("openUmengFeedbackSDK", MainActivityTest.lastLog("UMFeedbackService"));
    }
}

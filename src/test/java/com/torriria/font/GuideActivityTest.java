package com.torriria.font;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    private static int background(android.view.View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * The ViewPager only holds the current page and its neighbours as children. So every page is
     * visited and the backgrounds are compared as a set, with no order.
     */
    private static void checkGuide(Intent intent, Integer... pages) {
        GuideViewActivity activity = Robolectric.buildActivity(GuideViewActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.guidePages);
        ViewGroup dots = activity.findViewById(R.id.viewGroup);
        assertEquals(pages.length, pager.getAdapter().getCount());
        assertEquals(pages.length, dots.getChildCount());
        Set<Integer> shown = new HashSet<Integer>();
        for (int page = pages.length - 1; page >= 0; page--) {
            pager.setCurrentItem(page, false);
            for (int i = 0; i < pager.getChildCount(); i++) {
                shown.add(background(pager.getChildAt(i)));
            }
            for (int i = 0; i < dots.getChildCount(); i++) {
                // Exactly one dot, the one for the current page, uses the focused drawable.
                assertEquals(i == page ? R.drawable.page_indicator_focused : R.drawable.page_indicator,
                        background(dots.getChildAt(i)));
            }
        }
        assertEquals(new HashSet<Integer>(Arrays.asList(pages)), shown);
    }

    @Test
    public void eachButtonOpensItsGuideWithItsPagesAndTheDotsFollowThePage() {
        GuideActivity guide = Robolectric.setupActivity(GuideActivity.class);
        int[] buttons = { R.id.gosmsGuideBtn, R.id.handsentGuideBtn, R.id.chompSmsBtn };
        Intent[] intents = new Intent[3];
        for (int i = 0; i < 3; i++) {
            guide.findViewById(buttons[i]).performClick();
            intents[i] = shadowOf(guide).getNextStartedActivity();
            assertEquals(GuideViewActivity.class.getName(), intents[i].getComponent().getClassName());
            // The extra is the button's index. Consts.GO_SMS, HANDSENT_SMS and CHOMP_SMS must
            // match the button order for the lookups below.
            assertEquals(i, intents[i].getIntExtra("whichAppGuide", -1));
        }
        checkGuide(intents[Consts.GO_SMS], R.drawable.gosms1, R.drawable.gosms2, R.drawable.gosms3,
                R.drawable.gosms4, R.drawable.gosms5);
        checkGuide(intents[Consts.HANDSENT_SMS], R.drawable.handcentsms1, R.drawable.handcentsms2,
                R.drawable.handcentsms3, R.drawable.handcentsms4, R.drawable.handcentsms5,
                R.drawable.handcentsms6);
        checkGuide(intents[Consts.CHOMP_SMS], R.drawable.chompsms1, R.drawable.chompsms2,
                R.drawable.chompsms3, R.drawable.chompsms4, R.drawable.chompsms5, R.drawable.chompsms6);
    }
}

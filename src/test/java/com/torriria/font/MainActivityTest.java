package com.torriria.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A face made from an asset reports its path as the family name, e.g. "fonts/" plus a
     * fontPathList entry.
     */
    static String face(Typeface typeface) {
        return shadowOf(typeface).getFontDescription().getFamilyName();
    }

    /**
     * Returns the last message for the tag, or null if the tag has logged nothing.
     */
    static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's click handler runs only once the main looper is idled.
        ShadowLooper.idleMainLooper();
    }

    private static SharedPreferences push() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("push", 0);
    }

    @Test
    public void spinnerListsFontsInTheirOwnFaceAndPickingOneSetsThePreviewFace() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Spinner spinner = activity.findViewById(R.id.fontSpinner);
        TextView preview = activity.findViewById(R.id.previewText);
        String[] names = activity.getResources().getStringArray(R.array.fontNameList);
        String[] paths = activity.getResources().getStringArray(R.array.fontPathList);
        assertEquals(names.length, spinner.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            TextView item = (TextView) spinner.getAdapter().getView(i, null, spinner);
            assertEquals(names[i], item.getText().toString());
            // Both the closed spinner item and its drop-down row must show each font in its own
            // face.
            assertEquals("fonts/" + paths[i], face(item.getTypeface()));
            TextView dropDown = (TextView) spinner.getAdapter().getDropDownView(i, null, spinner);
            assertEquals("fonts/" + paths[i], face(dropDown.getTypeface()));
        }
        spinner.setSelection(1);
        // The selection listener runs from a posted message, so the looper is idled before reading
        // the preview.
        ShadowLooper.idleMainLooper();
        assertEquals("fonts/" + paths[1], face(preview.getTypeface()));
    }

    @Test
    public void sizeBarSetsThePreviewTextSize() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        SeekBar sizeBar = activity.findViewById(R.id.sizeBar);
        TextView preview = activity.findViewById(R.id.previewText);
        // Progress 80 gives a preview size of 36 sp, checked to within 0.01.
        sizeBar.setProgress(80);
        assertEquals(36f, preview.getTextSize() / activity.getResources().getDisplayMetrics().scaledDensity, 0.01f);
    }

    @Test
    public void bannerLoadsAndTheClearButtonHidesBannerAndItself() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("loadAd", lastLog("AdView"));
        View clear = activity.findViewById(R.id.btnCleanAds);
        clear.performClick();
        assertEquals(View.GONE, clear.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void sixthStartAsksForARatingAndOkOpensTheMarket() {
        // A stored count of 5 is raised to 6 on this start, and that start shows the rating
        // dialog.
        push().edit().putInt("usecount", 5).commit();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.Invite_evaluation), shadowOf(dialog).getTitle());
        assertEquals(activity.getString(R.string.Invite_info), shadowOf(dialog).getMessage());
        assertEquals(6, push().getInt("usecount", 0));
        confirm(dialog);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.torriria.font", market.getDataString());
        assertEquals(activity.getString(R.string.toast_txt), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateCountStopsAtSixAndWithoutAMarketTheOtherToastShows() {
        // At 6 the count is not raised further and no dialog is shown.
        push().edit().putInt("usecount", 6).commit();
        Robolectric.setupActivity(MainActivity.class);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(6, push().getInt("usecount", 0));

        push().edit().putInt("usecount", 5).commit();
        // Robolectric then fails startActivity when nothing handles the market: URI, which leads
        // to the no-market toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(R.string.toast_nomarket), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushMenuItemConfirmTurnsPushOffAndOnAgain() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        MenuItem item = menu.findItem(MainActivity.MENU_CONTROL_PUSH);
        assertEquals(activity.getString(R.string.str_menu_push_enabled), item.getTitle());

        // Confirming the dialog flips the "isPushEnable" pref and updates the item's title and
        // icon. It also reconfigures Airpush, with the icon flag following push.
        shadowOf(activity).clickMenuItem(MainActivity.MENU_CONTROL_PUSH);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.str_alert_disable_title), shadowOf(dialog).getTitle());
        confirm(dialog);
        assertEquals(false, push().getBoolean("isPushEnable", true));
        assertEquals(activity.getString(R.string.str_menu_push_disabled), item.getTitle());
        assertEquals(R.drawable.menu_push_disabled, shadowOf(item.getIcon()).getCreatedFromResId());
        assertEquals("appId=YOUR_AIRPUSH_APP_ID push=false icon=false", lastLog("Airpush"));

        shadowOf(activity).clickMenuItem(MainActivity.MENU_CONTROL_PUSH);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.str_alert_enable_title), shadowOf(dialog).getTitle());
        confirm(dialog);
        assertEquals(true, push().getBoolean("isPushEnable", false));
        assertEquals(activity.getString(R.string.str_menu_push_enabled), item.getTitle());
        assertEquals("appId=YOUR_AIRPUSH_APP_ID push=true icon=true", lastLog("Airpush"));
    }

    @Test
    public void menuReadsDisabledWhenPushIsOff() {
        push().edit().putBoolean("isPushEnable", false).commit();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals(activity.getString(R.string.str_menu_push_disabled),
                menu.findItem(MainActivity.MENU_CONTROL_PUSH).getTitle());
    }

    @Test
    public void startReachesUmengAndSetAsOpensTheGuide() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("enableNewReplyNotification NotificationBar", lastLog("UMFeedbackService"));
        assertNotNull(lastLog("UmengUpdateAgent"));
        // The order matters: updateOnlineConfig, then onError, then onResume with the activity
        // name.
        List<ShadowLog.LogItem> mobclick = ShadowLog.getLogsForTag("MobclickAgent");
        assertEquals("updateOnlineConfig", mobclick.get(0).msg);
        assertEquals("onError", mobclick.get(1).msg);
        assertEquals("onResume MainActivity", mobclick.get(2).msg);
        // The set-as button opens GuideActivity.
        activity.findViewById(R.id.setAsBtn).performClick();
        assertEquals(GuideActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

package com.cynotro.tools.client.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.cynotro.tools.client.R;
import com.cynotro.tools.client.UpdateActivity;
import com.velnolio.service.DownloadService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class CheckUpdateTest {

    @Rule
    public StandIn standIn = new StandIn();
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    /**
     * isDownloading is static. Without this reset, later tests would get the repeat prompt instead
     * of a check.
     */
    @After
    public void downloadEnds() {
        CheckUpdate.isDownloading = false;
    }

    /** Checks from the menu and returns the dialog that follows the progress dialog. */
    private AlertDialog check() throws Exception {
        CheckUpdate.checkUpdate(activity, true);
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(progress instanceof ProgressDialog);
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != progress
                || shadowOf(activity).peekNextStartedActivity() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void anUpdateOpensUpdateActivityWhoseDownloadStartsDownloadService() throws Exception {
        standIn.reply("/operate/push", "{\"hasUpdate\":true,\"desc\":\"Faster previews\","
                + "\"url\":\"http://push.example:9080/files/font.apk\"}");
        check();
        // A check from the menu sends type "update", where GetControls sends "all".
        assertEquals("update", new JSONObject(standIn.param("/operate/push")).getString("type"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), intent.getComponent().getClassName());

        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Faster previews", message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click handler's posted work so the service start and the finish are visible.
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(update).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals("http://push.example:9080/files/font.apk", download.getStringExtra("url"));
        // The flag stays set after the download starts; the @After method clears it.
        assertTrue(CheckUpdate.isDownloading);
        assertTrue(update.isFinishing());
    }

    @Test
    public void noUpdateFailureAndARunningDownloadEachGetTheirDialog() throws Exception {
        standIn.reply("/operate/push", "{\"hasUpdate\":false}");
        assertEquals(activity.getString(R.string.client_isnew), message(check()));

        // With the server stopped, the check shows the network message with a retry button.
        standIn.server.stop();
        AlertDialog retry = check();
        assertEquals(activity.getString(R.string.client_network_unavailable), message(retry));
        assertEquals(activity.getString(R.string.client_retry),
                retry.getButton(DialogInterface.BUTTON_POSITIVE).getText());

        // While a download runs, the repeat prompt is shown at once and nothing is requested, so
        // no wait is needed.
        CheckUpdate.isDownloading = true;
        CheckUpdate.checkUpdate(activity, true);
        assertEquals(activity.getString(R.string.client_repeatprompt),
                message(ShadowAlertDialog.getLatestAlertDialog()));
    }
}

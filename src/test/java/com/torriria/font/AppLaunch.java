package com.torriria.font;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;

import net.renmerex.RecommendActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/**
 * The start: plays the host's part. It starts the stand-in server with the sample replies in
 * stubs/replies, launches MainActivity as the launcher does, and prints what the main screen shows
 * and the cross-promotion offer that follows. Run: mvn -q test -Dtest=AppLaunch
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunch {

    @Test
    public void launch() throws Exception {
        // "stubs/replies" resolves against the working directory, so run from the project root.
        // The finally stops the server even when the run fails.
        StandInServer server = new StandInServer(new File("stubs/replies")).start();
        try {
            MainActivity main = Robolectric.setupActivity(MainActivity.class);
            System.out.println("== Font: main screen ==");
            for (int id : new int[] { R.id.previewTitleText, R.id.chooseTitleText, R.id.setAsBtn }) {
                System.out.println("title: " + ((TextView) main.findViewById(id)).getText());
            }
            Spinner spinner = main.findViewById(R.id.fontSpinner);
            for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
                TextView item = (TextView) spinner.getAdapter().getView(i, null, spinner);
                System.out.println("font: " + item.getText() + " ("
                        + shadowOf(item.getTypeface()).getFontDescription().getFamilyName() + ")");
            }
            TextView preview = main.findViewById(R.id.previewText);
            // getTextSize returns pixels; dividing by scaledDensity prints the size in sp.
            System.out.println("preview: \"" + preview.getText() + "\" "
                    + preview.getTextSize() / main.getResources().getDisplayMetrics().scaledDensity
                    + "sp, face " + shadowOf(preview.getTypeface()).getFontDescription().getFamilyName());
            Intent offer = null;
            // The offer comes from background work. This polls up to 100 times, sleeping 50 ms and
            // idling the main looper each time, before giving up.
            for (int i = 0; i < 100 && offer == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
                offer = shadowOf(main).getNextStartedActivity();
            }
            // Any other started activity, or none, prints "none".
            if (offer != null && offer.getComponent().getClassName().equals(RecommendActivity.class.getName())) {
                Robolectric.buildActivity(RecommendActivity.class, offer).setup();
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                System.out.println("cross-promotion: " + shadowOf(dialog).getTitle() + " - "
                        + shadowOf(dialog).getMessage());
            } else {
                System.out.println("cross-promotion: none");
            }
        } finally {
            server.stop();
        }
    }
}

package net.renmerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.torriria.font.MainActivity;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class RenmeRexTest {

    @Rule
    public StandIn standIn = new StandIn();

    /** Starts MainActivity against the offer and returns what it starts once the delay is over. */
    private Intent start(String packageName, int version) throws Exception {
        standIn.reply("/renmerex/cross", "{\"title\":\"SMS Themes\",\"content\":\"Try it\",\"package_name\":\""
                + packageName + "\",\"version\":" + version + "}");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The offer is fetched off the main thread. The sleep lets its reply be handled before the
        // looper clock is moved on.
        StandIn.waitFor(() -> standIn.server.requests.size() == 1);
        Thread.sleep(300);
        // After 1 s of looper time nothing has started, and after 2 s the activity has, so the
        // delay falls between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void offerForAPackageNotInstalledShowsAfterTheDelayAndNeverStoresItsVersion() throws Exception {
        Intent intent = start("com.example.smsthemes", 3);
        assertEquals(RecommendActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("/renmerex/cross", standIn.server.requests.get(0).path);
        // The query starts with this app's own package id, followed by the device language.
        assertTrue(standIn.server.requests.get(0).query.startsWith("id=com.torriria.font&lang="));

        RecommendActivity activity = Robolectric.buildActivity(RecommendActivity.class, intent).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("SMS Themes", shadowOf(dialog).getTitle());
        assertEquals("Try it", shadowOf(dialog).getMessage());
        // Declining stores the offered version as neverCode and finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // -1 is the default, so it only passes if the version was actually stored.
        assertEquals(3, activity.getSharedPreferences("recommend", 0).getInt("neverCode", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void coolOpensTheMarketPage() throws Exception {
        Intent intent = start("com.example.smsthemes", 3);
        RecommendActivity activity = Robolectric.buildActivity(RecommendActivity.class, intent).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing the positive button opens the market details page for the offered package.
        assertEquals("market://details?id=com.example.smsthemes",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void installedOrDismissedOffersShowNothing() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        // An installed package gets no offer, even after the full delay.
        assertNull(start("com.example.installed", 3));

        // A stored neverCode equal to the offered version hides the offer.
        RuntimeEnvironment.getApplication().getSharedPreferences("recommend", 0).edit()
                .putInt("neverCode", 3).commit();
        // Clearing the requests lets start() wait for this run's single request rather than the
        // earlier one.
        standIn.server.requests.clear();
        assertNull(start("com.example.smsthemes", 3));
    }
}

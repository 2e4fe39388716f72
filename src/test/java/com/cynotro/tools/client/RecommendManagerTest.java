package com.cynotro.tools.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.cynotro.tools.client.utils.Consts;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class RecommendManagerTest {

    @Rule
    public StandIn standIn = new StandIn();
    private final Application app = RuntimeEnvironment.getApplication();

    private static List<String> packs(List<Recommend> recommends) {
        List<String> packs = new ArrayList<String>();
        for (Recommend recommend : recommends) {
            packs.add(recommend.getPackName());
        }
        return packs;
    }

    @Test
    public void bundledListUntilTheOnlineListIsCachedAndInstalledAppsLeftOut() throws Exception {
        // The "web" entry never shows up in the lists read back below.
        String online = "[{\"resType\":\"download\",\"pkg\":\"com.example.notes\",\"resTitle\":\"Notes\","
                + "\"resDesc\":\"d\",\"resIcon\":\"i\",\"url\":\"u\"},{\"resType\":\"web\",\"pkg\":\"com.example.web\"}]";
        standIn.reply("/operate/Recommend", online);
        File cache = new File(app.getFilesDir(), ".ads.dat");
        cache.delete();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.emoji";
        shadowOf(app.getPackageManager()).installPackage(installed);

        RecommendManager manager = RecommendManager.getInstance();
        // Without a cache the bundled list is returned while the online list is fetched and
        // written to .ads.dat. getRecommendsAll keeps installed apps, so emoji is still listed.
        assertEquals(List.of("com.example.smsthemes", "com.example.emoji"), packs(manager.getRecommendsAll(app)));
        StandIn.waitFor(() -> cache.length() > 0);
        assertEquals("packageName=com.torriria.font&versionCode=1&chanId=font_default",
                standIn.server.requests.get(0).query);
        assertEquals(online, new String(Files.readAllBytes(cache.toPath()), "UTF-8"));

        // With the cache deleted again, the uninstalled list falls back to the bundled one minus
        // installed emoji. Once the new fetch is cached, the online list is used.
        cache.delete();
        assertEquals(List.of("com.example.smsthemes"), packs(manager.getUninstalledRecommends(app)));
        StandIn.waitFor(() -> cache.length() > 0);
        assertEquals(List.of("com.example.notes"), packs(manager.getUninstalledRecommends(app)));
    }

    @Test
    public void aLogFileThatCannotBeWrittenLeavesTheListAlone() throws Exception {
        // A directory at the log file path makes the log write fail. The list must still come back
        // unchanged.
        new File(Environment.getExternalStorageDirectory(), Consts.XMLogFile).mkdirs();
        assertEquals(List.of("com.example.smsthemes", "com.example.emoji"),
                packs(RecommendManager.getInstance().getRecommendsAll(app)));
    }
}

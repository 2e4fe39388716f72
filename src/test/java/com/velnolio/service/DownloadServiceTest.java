package com.velnolio.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.cynotro.tools.client.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    private static final String URL = "http://push.example:9080/files/sms.apk";

    @Rule
    public StandIn standIn = new StandIn();
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private DownloadService service;

    @Before
    public void mountStorage() {
        // The file is saved under external storage, so storage is marked mounted before the
        // service is created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        service = Robolectric.buildService(DownloadService.class).create().get();
    }

    private void download(String title) {
        Intent intent = new Intent(app, DownloadService.class);
        intent.putExtra(DownloadService.DOWN_URL, URL);
        intent.putExtra(DownloadService.FILE_SUFFIX, "apk");
        intent.putExtra(DownloadService.DOWN_TITLE, title);
        // onStartCommand is called directly on one service, so successive downloads share that
        // instance.
        service.onStartCommand(intent, 0, 1);
    }

    /** The file the server hands out, with its first bytes already saved, as a broken-off download leaves it. */
    private File partlyDownloaded() throws Exception {
        // The server holds 16 bytes and 7 are already saved. A resumed download asks for
        // "bytes=7-" and gets the other 9, "789abcdef".
        standIn.reply("/files/sms.apk", "0123456789abcdef");
        // The saved name is getMD5Pass of the URL, then "." and the FILE_SUFFIX, under download/.
        File saved = new File(Environment.getExternalStorageDirectory(), "download/" + service.getMD5Pass(URL) + ".apk");
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), "0123456".getBytes("UTF-8"));
        return saved;
    }

    @Test
    public void downloadResumesThePartialFileShowsProgressAndOpensTheInstaller() throws Exception {
        File saved = partlyDownloaded();

        download("SMS app");
        // The progress notification uses the title's hash plus one, so it differs from a push
        // notification, which uses the title's hash alone.
        Notification progress = shadowOf(nm).getNotification("SMS app".hashCode() + 1);
        assertEquals(R.layout.client_notifpd, progress.contentView.getLayoutId());
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.client_down_over), ShadowToast.getTextOfLatestToast());
        assertEquals("0123456789abcdef", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals("file://" + saved.getPath(), installer.getDataString());
        assertEquals("application/vnd.android.package-archive", installer.getType());
    }

    @Test
    public void theWholeFileComesWhenTheServerIgnoresTheRangeOrSendsNoLength() throws Exception {
        File saved = partlyDownloaded();
        // With ranges ignored, the server sends all 16 bytes with a 200. The file must end as
        // those 16 bytes, not 7 plus 16.
        standIn.server.ranges = false;
        download("SMS app");
        // Both downloads toast the same text, so the toast count tells them apart.
        StandIn.waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("0123456789abcdef", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));

        // The file is deleted so the second download starts empty. With lengths off, the reply has
        // no Content-Length and the service cannot know the size ahead.
        saved.delete();
        standIn.server.lengths = false;
        download("SMS app");
        StandIn.waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(app.getString(R.string.client_down_over), ShadowToast.getTextOfLatestToast());
        assertEquals("0123456789abcdef", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
    }

    @Test
    public void aFailedDownloadToastsFailed() throws Exception {
        // No reply is registered for the file, so the server answers 404.
        download(null);
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.client_download_failed), ShadowToast.getTextOfLatestToast());
    }
}

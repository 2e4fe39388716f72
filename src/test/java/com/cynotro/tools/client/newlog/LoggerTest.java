package com.cynotro.tools.client.newlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipInputStream;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Rule
    public StandIn standIn = new StandIn();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Only the first entry is read. Its content is a JSON array of the logged objects.
     */
    private static JSONArray unzip(StandInServer.Request request) throws Exception {
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(request.body));
        zip.getNextEntry();
        return new JSONArray(new String(zip.readAllBytes(), "UTF-8"));
    }

    @Test
    public void eventsAreJsonLinesThatTheNextStartSendsZippedWithTheInstallInfo() throws Exception {
        File file = new File(app.getFilesDir(), "event.txt");
        // Caller values for t and v do not survive: t is replaced with a positive time and v with
        // 1.
        Logger.log(app, new BasicNameValuePair("event", "share"), new BasicNameValuePair("t", "forged"),
                new BasicNameValuePair("v", "9"));
        Logger.log(app, new BasicNameValuePair("event", "open"));
        // Each log call appends one JSON object on its own line.
        String[] lines = new String(Files.readAllBytes(file.toPath()), "UTF-8").split("\n");
        assertEquals(2, lines.length);
        JSONObject first = new JSONObject(lines[0]);
        assertEquals("share", first.getString("event"));
        assertTrue(Long.parseLong(first.getString("t")) > 0);
        assertEquals(1, first.getInt("v"));
        assertEquals("imei", first.getJSONObject("u").getString("imei"));

        // the next start hands the file to LogSender, as LogSaver's init does; a failed post keeps it
        SharedPreferences sp = app.getSharedPreferences("log_pref", 0);
        LogSender.getInstance(app).send(file);
        // No route exists yet for /ocean/logreceiver, so both the events post and the info post
        // fail. The file and the empty send date stay.
        StandIn.waitFor(() -> standIn.server.requests.size() == 2);
        assertTrue(file.exists());
        assertEquals("", sp.getString("eventLogSendDate", ""));
        standIn.server.requests.clear();
        standIn.reply("/ocean/logreceiver", "");
        LogSender.getInstance(app).send(file);
        StandIn.waitFor(() -> sp.getBoolean("hasSendInfo", false));
        assertFalse(file.exists());
        // The database name is the package name with its dots removed: com.torriria.font gives
        // comtorririafont.
        assertEquals("databaseName=comtorririafont", standIn.server.requests.get(0).query);
        JSONArray events = unzip(standIn.server.requests.get(0));
        assertEquals(2, events.length());
        // Lines are sent unchanged and in file order.
        assertEquals(lines[1], events.getJSONObject(1).toString());
        assertEquals("databaseName=info", standIn.server.requests.get(1).query);
        JSONObject info = unzip(standIn.server.requests.get(1)).getJSONObject(0);
        assertEquals("com.torriria.font", info.getJSONObject("app").getString("packageName"));
        assertEquals("font_default", info.getJSONObject("app").getString("appKey"));

        // a line that is not JSON keeps the file, and the install info still goes
        Files.write(file.toPath(), "{broken\n".getBytes("UTF-8"));
        // Clears the state the successful send left, so this send runs the same way.
        sp.edit().remove("eventLogSendDate").remove("hasSendInfo").commit();
        LogSender.getInstance(app).send(file);
        StandIn.waitFor(() -> sp.getBoolean("hasSendInfo", false));
        assertTrue(file.exists());

        // past 100k the log takes no more
        Files.write(file.toPath(), new byte[100 * 1024]);
        Logger.log(app, new BasicNameValuePair("event", "late"));
        assertEquals(100 * 1024, file.length());
    }
}

package standin;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowLooper;

/** Runs the stand-in server for one test, with a folder of replies of the test's own. */
public class StandIn extends ExternalResource {

    /**
     * Each test gets its own reply folder, so replies from one test are never served to another.
     */
    private final TemporaryFolder replies = new TemporaryFolder();
    public StandInServer server;

    @Override
    protected void before() throws Throwable {
        replies.create();
        server = new StandInServer(replies.getRoot()).start();
    }

    @Override
    protected void after() {
        server.stop();
        replies.delete();
    }

    public void reply(String path, byte[] content) throws IOException {
        File file = new File(replies.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
    }

    public void reply(String path, String content) throws IOException {
        reply(path, content.getBytes("UTF-8"));
    }

    /** The form field "param" of the last request to the path. */
    public String param(String path) throws IOException {
        String body = null;
        for (StandInServer.Request request : server.requests) {
            if (request.path.equals(path)) {
                body = new String(request.body, "UTF-8");
            }
        }
        // The last request to the path wins, and the value runs to the end of the body. If no
        // request went to the path, body stays null and substring throws.
        return URLDecoder.decode(body.substring(body.indexOf("param=") + 6), "UTF-8");
    }

    /** Runs the main looper until done says so, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // 500 rounds of 20 ms give about ten seconds. The looper is idled each round so that
        // posted callbacks run, and the final assert fails the test on timeout.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.call());
    }
}

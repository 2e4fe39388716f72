// Stand-in for the servers that the app names (control and push, recommended apps, cross-promotion,
// log receivers, and the files that they hand out for download); they can't be had here. It listens
// on this machine's ports 80 and 9080, answers each request path with the file of that name in a
// folder of replies (404 where there is none; a "Range: bytes=N-" request gets the rest from N),
// and keeps every request it receives for a run to read. A run can have it ignore ranges, or send
// no length, as some servers do.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInServer {

    public static class Request {
        public final String method, path, query;
        public final byte[] body;

        Request(String method, String path, String query, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    public final List<Request> requests = new CopyOnWriteArrayList<Request>();
    public volatile boolean ranges = true, lengths = true;
    private final File replies;
    private final List<HttpServer> servers = new ArrayList<HttpServer>();

    public StandInServer(File replies) {
        this.replies = replies;
    }

    public StandInServer start() throws IOException {
        for (int port : new int[] { 80, 9080 }) {
            HttpServer server = HttpServer.create(new InetSocketAddress(
                    InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", this::answer);
            server.start();
            servers.add(server);
        }
        return this;
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(new Request(exchange.getRequestMethod(), path,
                exchange.getRequestURI().getRawQuery(), readAll(exchange.getRequestBody())));
        File file = new File(replies, path);
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        int from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (ranges && range != null && range.matches("bytes=\\d+-")) {
            from = (int) Math.min(data.length, Long.parseLong(range.substring(6, range.length() - 1)));
        }
        int length = data.length - from;
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, length == 0 ? -1 : lengths ? length : 0);
        exchange.getResponseBody().write(data, from, length);
        exchange.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the stand-in alone: java -cp target/classes standin.StandInServer <replies folder> */
    public static void main(String[] args) throws IOException {
        new StandInServer(new File(args[0])).start();
    }
}

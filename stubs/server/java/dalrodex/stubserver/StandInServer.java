/*
 * Stand-in for the Dalrodex server (remote log uploads, the ads configuration, push registration,
 * the cross-promotion catalog), which can't be had here: a small HTTP server on localhost that
 * serves GET requests from a folder it is given and stores the body of each POST in another.
 */
package dalrodex.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class StandInServer {
    /* the port that the shipped settings name */
    public static final int PORT = 18765;

    private final int mPort;
    private final File mWwwDir;
    private final File mPostDir;
    private final AtomicInteger mPostCount = new AtomicInteger();
    private HttpServer mServer;

    public StandInServer(int port, File wwwDir, File postDir) {
        mPort = port;
        mWwwDir = wwwDir;
        mPostDir = postDir;
    }

    public void start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), mPort), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    String path = exchange.getRequestURI().getPath();
                    if ("POST".equals(exchange.getRequestMethod())) {
                        byte[] body = exchange.getRequestBody().readAllBytes();
                        File dir = new File(mPostDir, path);
                        dir.mkdirs();
                        // numbered across the server, so a folder lists its bodies oldest first
                        Files.write(new File(dir, String.format("%06d.body", mPostCount.incrementAndGet())).toPath(), body);
                        reply(exchange, 200, "{\"result\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
                    } else {
                        File file = new File(mWwwDir, path);
                        if (file.isFile() && !path.contains("..")) {
                            reply(exchange, 200, Files.readAllBytes(file.toPath()));
                        } else {
                            reply(exchange, 404, new byte[0]);
                        }
                    }
                } finally {
                    exchange.close();
                }
            }
        });
        mServer.start();
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    public void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    /* bodies POSTed to the path, oldest first */
    public List<String> postedBodies(String path) {
        List<String> bodies = new ArrayList<String>();
        File[] files = new File(mPostDir, path).listFiles();
        if (files != null) {
            java.util.Arrays.sort(files);
            for (File file : files) {
                if (file.isFile()) {
                    try {
                        bodies.add(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        return bodies;
    }

}

// Stand-in for the wallpapers' image server, which can't be had here: a small HTTP server on the
// loopback address that serves the files of one folder by the request's path, and 404 for
// anything else. Runs reach it by pointing http.proxyHost/http.proxyPort at it, so the app keeps
// its own URLs.
package imagehost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;

public class ImageHost {
    /** The folder of the shipped wallpapers' images, laid out by their URLs' paths. */
    public static final File FILES = new File("stubs/imagehost/files");

    private final HttpServer server;
    private final Path root;

    private ImageHost(HttpServer server, File folder) {
        this.server = server;
        this.root = folder.toPath().toAbsolutePath().normalize();
    }

    /** Serves the folder on a free port of the loopback address. */
    public static ImageHost start(File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final ImageHost host = new ImageHost(server, folder);
        server.createContext("/", host::serve);
        server.start();
        return host;
    }

    public String address() {
        return server.getAddress().getAddress().getHostAddress();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Path file = root.resolve("." + exchange.getRequestURI().getPath()).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file);
        String type = URLConnection.guessContentTypeFromName(file.toString());
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

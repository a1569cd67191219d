package remote;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/**
 * Stand-in for the app's download servers, which can't be had: the camera's effect server and the
 * editor's resource servers (sticker, poster, splicing and background configs, pack names, thumbnails
 * and pack files). A plain HTTP server on this machine's loopback, on the JDK's own
 * com.sun.net.httpserver, answers each GET with the file of stubs/remote/files at the request's path
 * (with its length and Last-Modified), and 404 for a path the folder lacks. The app reaches it
 * through the system property remote.server (UrlBuilder.map): https://any-host/p/x is fetched as
 * http://127.0.0.1:port/p/x, so all hosts share the folder's one tree.
 */
public final class FileServer {

    private FileServer() {
    }

    /**
     * Starts the server once per process and sets remote.server to its address; when the property is
     * already set (given on the command line, or by an earlier call) that address is kept.
     */
    public static synchronized String start() throws IOException {
        String address = System.getProperty("remote.server");
        if (address != null) {
            return address;
        }
        File root = new File("stubs/remote/files").getCanonicalFile();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> serve(exchange, root));
        server.start();
        address = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("remote.server", address);
        return address;
    }

    private static void serve(HttpExchange exchange, File root) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
        if (!file.isFile() || !file.getPath().startsWith(root.getPath() + File.separator)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
                .format(Instant.ofEpochMilli(file.lastModified()).atOffset(ZoneOffset.UTC)));
        exchange.sendResponseHeaders(200, file.length() == 0 ? -1 : file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }
}

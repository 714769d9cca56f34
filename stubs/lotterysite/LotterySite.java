/*
 * Stand-in for the lottery's web site, which can't be reached here: serves the pages in
 * stubs/lotterysite/pages on a free local port, with "{{site}}" in them replaced by the server's
 * own address, so that game links lead back to it. A path's last segment names its page:
 * /games/unclaimed_prizes is unclaimed_prizes.html, /games/scratch/1701 is 1701.html.
 */
package lotterysite;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class LotterySite {
    private static String address;

    /**
     * While true, every page answers 503, as when the site is down.
     */
    public static volatile boolean down;

    /**
     * Starts the server once and returns its address, such as "http://127.0.0.1:41234".
     */
    public static synchronized String start() throws IOException {
        if (address == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            address = "http://127.0.0.1:" + server.getAddress().getPort();
            server.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                Path page = Path.of("stubs/lotterysite/pages", path.substring(path.lastIndexOf('/') + 1) + ".html");
                if (down || !Files.isRegularFile(page)) {
                    exchange.sendResponseHeaders(down ? 503 : 404, -1);
                    exchange.close();
                    return;
                }
                byte[] body = Files.readString(page).replace("{{site}}", address).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
        }
        return address;
    }
}

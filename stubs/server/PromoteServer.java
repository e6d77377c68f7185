/*
 * STAND-IN for the promotion (ad) server, PromoteManager.REMOTE_URL (promote.example:8080).
 * Not the real service: it answers /hahaweb/splashwindow with the promotion JSON kept in a data
 * file ("0" when the file is missing or empty), serves the images kept in images/ beside that file
 * under /hahaweb/images/, and records the install reports sent to /hahaweb/install.
 * Run: java stubs/server/PromoteServer.java [port] [data file]  (defaults: 8080 stubs/promote.json)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PromoteServer
{
    /** The query of each promotion request, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** The query of each install report, in order. */
    public final List<String> installReports = new CopyOnWriteArrayList<>();
    private final Path dataFile;

    public PromoteServer(Path dataFile)
    {
        this.dataFile = dataFile;
    }

    public void attach(HttpServer server)
    {
        server.createContext("/hahaweb/splashwindow", exchange -> {
            requests.add(log("promotion request", exchange));
            String promotion = Files.exists(dataFile) ? Files.readString(dataFile).trim() : "";
            reply(exchange, 200, (promotion.isEmpty() ? "0" : promotion).getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/hahaweb/images/", exchange -> {
            String name = Paths.get(exchange.getRequestURI().getPath()).getFileName().toString();
            Path image = dataFile.resolveSibling("images").resolve(name);
            if (Files.isRegularFile(image))
                reply(exchange, 200, Files.readAllBytes(image));
            else
                reply(exchange, 404, new byte[0]);
        });
        server.createContext("/hahaweb/install", exchange -> {
            installReports.add(log("install report", exchange));
            reply(exchange, 200, "1".getBytes(StandardCharsets.UTF_8));
        });
    }

    private static String log(String what, HttpExchange exchange)
    {
        String query = exchange.getRequestURI().getRawQuery();
        System.out.println("promotion stand-in: " + what + " " + query);
        return query;
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException
    {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        new PromoteServer(Paths.get(args.length > 1 ? args[1] : "stubs/promote.json")).attach(server);
        server.start();
        System.out.println("promotion stand-in on 127.0.0.1:" + server.getAddress().getPort());
    }
}

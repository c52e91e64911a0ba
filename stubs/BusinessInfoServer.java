// Stand-in for the business-info HTTP service that CountServiceIml asks for an appkey's quota.
// GET /subscribe/get_business.php?appkey=K[&getnew=1] answers error_code 0, quota, subid and contract_id for an
// appkey held in the data file (read again on each request, so it always gives the newest data), and a
// non-zero error_code with an error text for any other appkey.
// Runs with the JDK alone: java stubs/BusinessInfoServer.java 18080 stubs/business-info.tsv
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class BusinessInfoServer {
    public static void main(String[] args) throws IOException {
        Path data = Path.of(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/subscribe/get_business.php", exchange -> answer(exchange, data));
        server.start();
    }

    static void answer(HttpExchange exchange, Path data) throws IOException {
        String appkey = null;
        String query = exchange.getRequestURI().getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("appkey=")) {
                appkey = pair.substring("appkey=".length());
            }
        }
        String body = "{\"error_code\":10001,\"error\":\"appkey not found\"}";
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t");
            if (!line.startsWith("#") && fields.length == 4 && fields[0].equals(appkey)) {
                body = "{\"error_code\":0,\"quota\":" + fields[1] + ",\"subid\":[\"" + String.join("\",\"", fields[3].split(","))
                        + "\"],\"contract_id\":\"" + fields[2] + "\"}";
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Stand-in for the vendor's licensing and marketplace service, which cannot be had. It listens on
 * this machine, at the port of SERVICES_URL in the program's integration settings, and answers
 * every request with a refusal: status 401 and {"error":"SSC_CONNECTION_UNAUTHORIZED"}.
 */
public final class LicenseService {

    private static final byte[] REFUSAL = "{\"error\":\"SSC_CONNECTION_UNAUTHORIZED\"}".getBytes(StandardCharsets.UTF_8);

    private LicenseService() {
    }

    public static HttpServer start() throws IOException {
        Properties settings = new Properties();
        try (InputStream in = LicenseService.class.getResourceAsStream("/com/renlerex/smp/integration/integration.properties")) {
            settings.load(in);
        }
        int port = new URL(settings.getProperty("SERVICES_URL")).getPort();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(401, REFUSAL.length);
            exchange.getResponseBody().write(REFUSAL);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start();
        System.out.println("Licence service stand-in refusing every request on " + server.getAddress());
    }
}

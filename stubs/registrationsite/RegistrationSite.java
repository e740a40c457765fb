/*
 * A stand-in for the vehicle registration site that the app reads, which can't be had here.
 * It serves the search page (two fields and a search button whose script fetches the answer
 * into the page) and the answers for the vehicles in vehicles.tsv beside this file; started
 * busy, it answers every request with 503. It listens on this machine only.
 * Start from the project's root: java stubs/registrationsite/RegistrationSite.java PORT [busy]
 */
package registrationsite;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegistrationSite {
    static final String PAGE = "<html><body><h1>Vehicle registration search</h1>"
            + "<input id=\"r1\"> <input id=\"r2\"> <button id=\"search\" onclick=\"fetch('result?r1='"
            + " + encodeURIComponent(r1.value) + '&r2=' + encodeURIComponent(r2.value))"
            + ".then(r => r.text()).then(t => answer.innerHTML = t)\">Search</button>"
            + "<div id=\"answer\"></div></body></html>";
    static final String BUSY = "<html><body><h2>HTTP Server Error 503</h2></body></html>";

    public static HttpServer start(int port, boolean busy) throws IOException {
        List<String> vehicles = Files.readAllLines(Paths.get("stubs/registrationsite/vehicles.tsv"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String body = PAGE;
            if (busy) {
                body = BUSY;
            } else if (exchange.getRequestURI().getPath().equals("/result")) {
                Map<String, String> query = new HashMap<>();
                for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
                    String[] nameValue = pair.split("=", 2);
                    query.put(nameValue[0], nameValue.length > 1 ? nameValue[1] : "");
                }
                body = answer(vehicles, (query.get("r1") + query.get("r2")).trim().toUpperCase());
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(busy ? 503 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    // vehicles.tsv: the headers on its first line, then a vehicle a line; its second column is the registering authority
    static String answer(List<String> vehicles, String registrationNumber) {
        String[] headers = vehicles.get(0).split("\t");
        for (String line : vehicles.subList(1, vehicles.size())) {
            String[] values = line.split("\t");
            if (values[0].equals(registrationNumber)) {
                StringBuilder html = new StringBuilder("<div id=\"registering_authority\">Registering Authority: "
                        + values[1] + "</div><table>");
                for (int i = 0; i < headers.length; i++) {
                    if (i != 1) {
                        html.append("<tr><td>" + headers[i] + "</td><td>" + values[i] + "</td></tr>");
                    }
                }
                return html.append("</table>").toString();
            }
        }
        return "<div id=\"not_found\">No record found for " + registrationNumber + "</div>";
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args.length > 1 && args[1].equals("busy"));
    }
}

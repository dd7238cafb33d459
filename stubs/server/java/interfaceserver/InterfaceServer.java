/*
 * Stand-in for the pharmacy interface server behind Globals.interfaceWebURL(), which cannot be had here. It listens on
 * 127.0.0.1 at /Interface, decodes the POST field "Request" as the app encodes it (FTMessageConverter with
 * Globals.aesEncryptionKey()) and answers a RequestPharmacies with a ResponsePharmacies that holds the pharmacies of
 * stubs/server/pharmacies.csv lying within the request's Radius (km) of its Latitude/Longitude.
 * The app's URL stays as written: pointAppHere() sets the JVM's http.proxyHost/http.proxyPort to this server.
 */
package interfaceserver;

import com.alsator.p628.globals.Globals;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import jalredor.FTMessage;
import jalredor.FTMessageConverter;

public class InterfaceServer {
    private static final Path DataFile = Paths.get("stubs/server/pharmacies.csv");
    private static final double EarthRadiusKm = 6371.0;

    private final HttpServer _server;
    private final FTMessageConverter _converter = new FTMessageConverter();

    public InterfaceServer() throws IOException {
        _converter.setEncryptionKey(Globals.aesEncryptionKey());
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        _server.createContext("/Interface", this::handle);
    }

    public int start() {
        _server.start();
        return _server.getAddress().getPort();
    }

    public void stop() {
        _server.stop(0);
    }

    /**
     * Sends the JVM's plain HTTP traffic, and so the app's interface URL, to this server.
     */
    public void pointAppHere() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(_server.getAddress().getPort()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer = null;
        try {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            FTMessage request = _converter.convertStringToMessage(formField(form, "Request"));
            if (request != null && "RequestPharmacies".equals(request.getPropertyString(FTMessage.ClassIdentifierProperty)))
                answer = _converter.convertMessageToString(pharmaciesNear(request.getPropertyDouble("Latitude"), request.getPropertyDouble("Longitude"), request.getPropertyDouble("Radius")));
        } catch (RuntimeException ex) {
            answer = null;
        }
        byte[] body = (answer != null ? answer : "").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer != null ? 200 : 400, body.length == 0 ? -1 : body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(body);
        }
    }

    private static String formField(String form, String name) {
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0 && URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8).equals(name))
                return URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
        }
        return null;
    }

    /**
     * The ResponsePharmacies for the pharmacies of the data file within radiusKm of the point.
     */
    private static FTMessage pharmaciesNear(double latitude, double longitude, double radiusKm) throws IOException {
        List<String> lines = Files.readAllLines(DataFile, StandardCharsets.UTF_8);
        String[] keys = lines.get(0).split(";");
        List<FTMessage> pharmacies = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            String[] values = line.split(";");
            FTMessage pharmacy = message("ContainerPharmacy");
            for (int i = 0; i < keys.length; i++) {
                boolean numeric = keys[i].equals("id") || keys[i].equals("Latitude") || keys[i].equals("Longitude");
                pharmacy.setProperty(keys[i], numeric ? (Object) Double.valueOf(values[i]) : values[i]);
            }
            if (distanceKm(latitude, longitude, pharmacy.getPropertyDouble("Latitude"), pharmacy.getPropertyDouble("Longitude")) <= radiusKm)
                pharmacies.add(pharmacy);
        }
        FTMessage response = message("ResponsePharmacies");
        response.setProperty("Pharmacies", pharmacies);
        return response;
    }

    /**
     * Great-circle distance by the haversine formula.
     */
    private static double distanceKm(double latitude1, double longitude1, double latitude2, double longitude2) {
        double dLatitude = Math.toRadians(latitude2 - latitude1);
        double dLongitude = Math.toRadians(longitude2 - longitude1);
        double a = Math.pow(Math.sin(dLatitude / 2), 2) + Math.cos(Math.toRadians(latitude1)) * Math.cos(Math.toRadians(latitude2)) * Math.pow(Math.sin(dLongitude / 2), 2);
        return 2 * EarthRadiusKm * Math.asin(Math.sqrt(a));
    }

    private static FTMessage message(String classIdentifier) {
        FTMessage message = new FTMessage();
        message.setProperty(FTMessage.ClassIdentifierProperty, classIdentifier);
        return message;
    }
}

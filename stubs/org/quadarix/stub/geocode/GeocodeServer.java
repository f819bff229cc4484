/*
 * Stand-in for the reverse-geocoding server that location/GeocodeTask asks for the address of a
 * photo's GPS position (Google's maps/api/geocode/json). A plain HTTP server on 127.0.0.1 answers
 * GET <url>?latlng=<lat>,<lng>&... in the shape the task reads:
 * {"status": "OK", "results": [{"formatted_address": ..., "geometry": {"location": {lat, lng}}}]}
 * with the known places within 50 km, nearest first, or {"status": "ZERO_RESULTS", "results": []}.
 * The places are the ones a run adds (addPlace, or name@lat,lng arguments to main). A run points
 * the task here with -Dgnotes.geocode.url=<url()>.
 */
package org.quadarix.stub.geocode;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class GeocodeServer {
    private static final String PATH = "/maps/api/geocode/json";
    private static final double RADIUS_KM = 50;

    private final HttpServer server;
    private final List<Place> places = Collections.synchronizedList(new ArrayList<Place>());

    private GeocodeServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::answer);
        server.start();
    }

    /** Starts on the port (0 = a free one). */
    public static GeocodeServer start(int port) throws IOException {
        return new GeocodeServer(port);
    }

    /** The value for -Dgnotes.geocode.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void addPlace(String formattedAddress, double lat, double lng) {
        places.add(new Place(formattedAddress, lat, lng));
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        JsonObject body = new JsonObject();
        int code = 200;
        // Only the latlng parameter is read, and a key or any other parameter is ignored, so a
        // request without a key still gets results.
        double[] at = parseLatLng(exchange.getRequestURI().getRawQuery());
        if (at == null) {
            code = 400;
            body.addProperty("status", "INVALID_REQUEST");
            body.add("results", new JsonArray());
        } else {
            List<Place> near = new ArrayList<Place>();
            synchronized (places) {
                for (Place p : places) {
                    if (distanceKm(at[0], at[1], p.lat, p.lng) <= RADIUS_KM) {
                        near.add(p);
                    }
                }
            }
            Collections.sort(near, Comparator.comparingDouble(p -> distanceKm(at[0], at[1], p.lat, p.lng)));
            JsonArray results = new JsonArray();
            for (Place p : near) {
                JsonObject location = new JsonObject();
                location.addProperty("lat", p.lat);
                location.addProperty("lng", p.lng);
                JsonObject geometry = new JsonObject();
                geometry.add("location", location);
                // Each result carries just formatted_address and geometry.location; Google's
                // results also hold fields such as address_components, place_id and types.
                JsonObject result = new JsonObject();
                result.addProperty("formatted_address", p.address);
                result.add("geometry", geometry);
                results.add(result);
            }
            body.addProperty("status", near.isEmpty() ? "ZERO_RESULTS" : "OK");
            body.add("results", results);
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static double[] parseLatLng(String query) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            if (pair.startsWith("latlng=")) {
                // The only escape decoded is %2C, so latlng=48.85%2C2.35 parses to {48.85, 2.35},
                // while a missing part or an unparsable number returns null and the request gets
                // INVALID_REQUEST.
                String[] parts = pair.substring(7).replace("%2C", ",").split(",");
                try {
                    return new double[] {Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
                } catch (RuntimeException e) {
                    return null;
                }
            }
        }
        return null;
    }

    /** Great-circle distance (haversine). */
    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static final class Place {
        final String address;
        final double lat;
        final double lng;

        Place(String address, double lat, double lng) {
            this.address = address;
            this.lat = lat;
            this.lng = lng;
        }
    }

    /** By hand: GeocodeServer [port] [name@lat,lng ...] */
    public static void main(String[] args) throws IOException {
        GeocodeServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        for (int i = 1; i < args.length; i++) {
            int at = args[i].lastIndexOf('@');
            String[] ll = args[i].substring(at + 1).split(",");
            s.addPlace(args[i].substring(0, at), Double.parseDouble(ll[0]), Double.parseDouble(ll[1]));
        }
        System.out.println("gnotes.geocode.url=" + s.url());
    }
}

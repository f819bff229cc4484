/*
 * Stand-in for the app's remote-config host (http://help.notesapp.example), which can't be had here: it serves,
 * over plain HTTP on 127.0.0.1, the files a run puts in its folder (the config is "notes.out"; a promotion page may
 * sit beside it). The app is pointed here with -Dgnotes.config.url=<url("notes.out")>.
 * Start: ConfigServer.start(port, folder) (0 = a free port), or main(port, folder).
 */
package org.quadarix.stub.promo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class ConfigServer {
    private final HttpServer server;
    private final File folder;

    private ConfigServer(HttpServer server, File folder) {
        this.server = server;
        this.folder = folder;
    }

    public static ConfigServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ConfigServer config = new ConfigServer(server, folder);
        server.createContext("/", config::serve);
        server.start();
        return config;
    }

    public String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(1);
        File file = new File(folder, name);
        byte[] body;
        int status;
        if (name.isEmpty() || name.contains("..") || !file.isFile()) {
            status = 404;
            body = new byte[0];
        } else {
            status = 200;
            body = Files.readAllBytes(file.toPath());
        }
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".html") ? "text/html" : "text/plain");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        ConfigServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("config server at " + server.url("notes.out") + " serving " + args[1]);
    }
}

/*
 * Stand-in for the language-pack server (LanguagePackUpdateService.baseUrls), which cannot be had.
 * A small HTTP server on the loopback address that serves
 *   GET /index-3.json       {"packs":[{"name","shortname","date","packversion","hash","href"}, ...]}
 *   GET /<shortname>.uumpack  the pack as a flat zip of the files in <packs dir>/<shortname>/
 * Each sub-directory of the packs directory is one pack; its info.json gives name, shortname, date and packversion.
 * The zips and their SHA-256 hashes are built from the files on disk at each request.
 * The app tries it first when the system property "minuum.packserver" names it (e.g. http://127.0.0.1:8089/).
 * Its pack data lives in stubs/packserver/packs. Run: java com.zenvibex.packserver.PackServer [packs dir (default stubs/packserver/packs)] [port (default 8089)]
 */
package com.zenvibex.packserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PackServer implements HttpHandler {

    private final File packsDir;
    private HttpServer server;

    public PackServer(File packsDir) {
        this.packsDir = packsDir;
    }

    /** Starts on the loopback address; port 0 picks a free port. */
    public PackServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        String type = "application/octet-stream";
        if (path.equals("/index-3.json")) {
            body = index().getBytes(StandardCharsets.UTF_8);
            type = "application/json";
        } else if (path.endsWith(".uumpack")) {
            File dir = new File(packsDir, path.substring(1, path.length() - ".uumpack".length()));
            if (!path.substring(1).contains("/") && new File(dir, "info.json").isFile()) body = zip(dir);
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    /** The index: each pack's info.json fields plus the hash and file name of its zip. */
    String index() throws IOException {
        StringBuilder sb = new StringBuilder("{\"packs\":[");
        File[] dirs = packsDir.listFiles(File::isDirectory);
        if (dirs != null) {
            Arrays.sort(dirs);
            for (File dir : dirs) {
                File info = new File(dir, "info.json");
                if (!info.isFile()) continue;
                String json = new String(Files.readAllBytes(info.toPath()), StandardCharsets.UTF_8).trim();
                if (sb.charAt(sb.length() - 1) == '}') sb.append(',');
                sb.append(json, 0, json.lastIndexOf('}'))
                        .append(",\"hash\":\"").append(sha256(zip(dir)))
                        .append("\",\"href\":\"").append(dir.getName()).append(".uumpack\"}");
            }
        }
        return sb.append("]}").toString();
    }

    /** The pack's files as a flat zip, in name order so the same files give the same bytes. */
    static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        File[] files = dir.listFiles(File::isFile);
        Arrays.sort(files);
        for (File f : files) {
            ZipEntry entry = new ZipEntry(f.getName());
            entry.setTime(0);
            zip.putNextEntry(entry);
            zip.write(Files.readAllBytes(f.toPath()));
            zip.closeEntry();
        }
        zip.close();
        return bytes.toByteArray();
    }

    static String sha256(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        File dir = new File(args.length > 0 ? args[0] : "stubs/packserver/packs");
        PackServer server = new PackServer(dir).start(args.length > 1 ? Integer.parseInt(args[1]) : 8089);
        System.out.println("Pack server for " + dir + " at " + server.getBaseUrl()
                + " (run the app with -Dminuum.packserver=" + server.getBaseUrl() + ")");
    }
}

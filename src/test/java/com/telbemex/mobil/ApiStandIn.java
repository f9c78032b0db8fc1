/*
 * Test helper that keeps a Python server listening for the app's API host on port 443 and talks to
 * it over HTTPS. start leaves a server that already listens alone; otherwise it launches one and
 * polls until the port answers. stop ends only the process that start launched, then requires the
 * port to be free. incomingCall and account use the server's operator paths to act on, or read, an
 * account as the operator's side sees it.
 */
package com.telbemex.mobil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Starts stubs/api/api_server.py on port 443 when nothing listens there, stops it on request and
 * when the JVM ends, and asks it for what the operator's side sees.
 */
final class ApiStandIn {

    private static Process process;

    static synchronized void start() throws Exception {
        if (listening()) {
            return;
        }
        // The server's output and errors both go to target/api-standin.log.
        process = new ProcessBuilder("python3", "stubs/api/api_server.py").redirectErrorStream(true)
                .redirectOutput(new File("target/api-standin.log")).start();
        final Process started = process;
        // The hook holds the process in a local variable, so it can still end that process after
        // stop has cleared the field.
        Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
        // Up to 200 tries of 25 ms, about 5 seconds. start returns even if the server never comes
        // up.
        for (int i = 0; i < 200 && !listening(); i++) {
            Thread.sleep(25);
        }
    }

    static synchronized void stop() throws Exception {
        if (process != null) {
            process.destroy();
            process.waitFor();
            process = null;
        }
        if (listening()) {
            throw new IllegalStateException("an API stand-in that the tests did not start listens on port 443");
        }
    }

    private static boolean listening() {
        // A TCP connection to the API host counts as listening. Any IOException, a failed name
        // lookup included, counts as not.
        try (Socket socket = new Socket("api.telecom.example", 443)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // the customer's verification call reaches the operator's line
    static void incomingCall(String mobile) throws Exception {
        request("POST", "/operator/incoming-call", "from=" + mobile);
    }

    static JSONObject account(String mobile) throws Exception {
        return new JSONObject(request("GET", "/operator/account?mobile=" + mobile, null));
    }

    private static String request(String method, String path, String form) throws Exception {
        // When a form is given, it is written as the request body. The whole response is read as
        // UTF-8, and an HTTP error status throws from getInputStream.
        HttpURLConnection connection = (HttpURLConnection) new URL("https://api.telecom.example" + path).openConnection();
        connection.setRequestMethod(method);
        if (form != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}

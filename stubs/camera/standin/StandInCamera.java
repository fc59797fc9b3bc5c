/*
 * Stand-in for the network camera, which can't be had here. It plays one or more cameras on this
 * machine's loopback address:
 * - the scan: it listens for the 20-byte info request (five little-endian ints: type 1, length,
 *   count, id, ack) on UDP port 23457 and answers each with one 324-byte INFO_REQUEST_ACK reply per
 *   camera it plays, sent to the requester's address on port 23456 and echoing the request's count;
 * - the HTTP API: /httpapi/SendPTZ, /httpapi/ReadParam and /control on its HTTP port, behind Basic
 *   authentication with the camera's ID and password. It records every command it accepts, and
 *   answers ReadParam with one KEY=value line for each key asked that it holds a value for.
 * It moves no motor and streams no video.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInCamera implements Closeable {

    public static final int INFO_REQUEST_PORT = 23457;
    public static final int INFO_REPLY_PORT = 23456;
    static final int INFO_REQUEST = 1;
    static final int INFO_REQUEST_ACK = 2;
    static final int REQUEST_SIZE = 20;
    static final int REPLY_SIZE = 324;
    static final int STRING_SIZE = 32;
    /** A real camera takes a moment to answer; the reply follows the request after this delay. */
    static final int REPLY_DELAY_MS = 100;

    /** What one played camera says of itself in its scan reply. */
    public static class Identity {
        final String ip, mac, model, systemId;

        public Identity(String ip, String mac, String model, String systemId) {
            this.ip = ip;
            this.mac = mac;
            this.model = model;
            this.systemId = systemId;
        }
    }

    private final String id, password;
    private final List<Identity> identities = Collections.synchronizedList(new ArrayList<Identity>());
    private final DatagramSocket scanSocket;
    private final HttpServer httpServer;
    /** The count of every info request answered, in order. */
    public final List<Integer> scanCounts = Collections.synchronizedList(new ArrayList<Integer>());
    /** The path and query of every HTTP command accepted, in order. */
    public final List<String> commands = Collections.synchronizedList(new ArrayList<String>());
    /** The parameter values ReadParam answers from, such as VID_CODEC=0. */
    public final Map<String, String> params = new ConcurrentHashMap<>();

    public StandInCamera(String id, String password) throws IOException {
        this.id = id;
        this.password = password;
        InetAddress loopback = InetAddress.getLoopbackAddress();
        scanSocket = new DatagramSocket(new InetSocketAddress(loopback, INFO_REQUEST_PORT));
        httpServer = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        httpServer.createContext("/httpapi/SendPTZ", this::handleCommand);
        httpServer.createContext("/control", this::handleCommand);
        httpServer.createContext("/httpapi/ReadParam", this::handleReadParam);
        httpServer.start();
        Thread scanThread = new Thread(this::answerScans, "stand-in camera scan");
        scanThread.setDaemon(true);
        scanThread.start();
    }

    public void play(Identity identity) {
        identities.add(identity);
    }

    public int httpPort() {
        return httpServer.getAddress().getPort();
    }

    private void answerScans() {
        byte[] buffer = new byte[REQUEST_SIZE];
        DatagramPacket request = new DatagramPacket(buffer, buffer.length);
        try {
            while (true) {
                scanSocket.receive(request);
                ByteBuffer in = ByteBuffer.wrap(buffer, 0, request.getLength()).order(ByteOrder.LITTLE_ENDIAN);
                if (request.getLength() != REQUEST_SIZE || in.getInt(0) != INFO_REQUEST) continue;
                int count = in.getInt(8);
                scanCounts.add(count);
                Thread.sleep(REPLY_DELAY_MS);
                synchronized (identities) {
                    for (Identity identity : identities) {
                        byte[] reply = reply(count, identity);
                        scanSocket.send(new DatagramPacket(reply, reply.length, request.getAddress(), INFO_REPLY_PORT));
                    }
                }
            }
        } catch (SocketException closed) {
            // close() ends the loop.
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The INFO_REQUEST_ACK reply: eight ints, four strings, the codec int, then five strings. */
    public byte[] reply(int count, Identity identity) {
        ByteBuffer out = ByteBuffer.allocate(REPLY_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        out.putInt(INFO_REQUEST_ACK).putInt(REPLY_SIZE).putInt(count).putInt(0).putInt(0);
        out.putInt(0).putInt(httpPort()).putInt(0);
        putString(out, identity.ip);
        putString(out, identity.mac);
        putString(out, "255.0.0.0");
        putString(out, "");
        out.putInt(0);
        putString(out, "");
        putString(out, "");
        putString(out, identity.systemId);
        putString(out, "1.0");
        putString(out, identity.model);
        return out.array();
    }

    private static void putString(ByteBuffer out, String value) {
        byte[] field = new byte[STRING_SIZE];
        byte[] bytes = value.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(bytes, 0, field, 0, Math.min(bytes.length, STRING_SIZE));
        out.put(field);
    }

    private boolean authorized(HttpExchange exchange) {
        String expected = "Basic " + Base64.getEncoder().encodeToString((id + ":" + password).getBytes(StandardCharsets.UTF_8));
        return expected.equals(exchange.getRequestHeaders().getFirst("Authorization"));
    }

    private void handleCommand(HttpExchange exchange) throws IOException {
        if (!authorized(exchange)) {
            respond(exchange, 401, "");
            return;
        }
        commands.add(exchange.getRequestURI().toString());
        respond(exchange, 200, "OK\n");
    }

    private void handleReadParam(HttpExchange exchange) throws IOException {
        if (!authorized(exchange)) {
            respond(exchange, 401, "");
            return;
        }
        commands.add(exchange.getRequestURI().toString());
        StringBuilder body = new StringBuilder();
        for (String pair : exchange.getRequestURI().getQuery().split("&")) {
            String key = pair.split("=")[0];
            if (params.containsKey(key)) body.append(key).append('=').append(params.get(key)).append('\n');
        }
        respond(exchange, 200, body.toString());
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        scanSocket.close();
        httpServer.stop(0);
    }
}

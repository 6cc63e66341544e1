// Stand-in for the game's server, which is not part of this plug-in. It takes POST /<command>
// with a JSON body on 127.0.0.1, logs it, queues it for the caller and answers with a JSON object
// made from that request: {"command": <command>, "args": <body>}.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class GameServer implements HttpHandler {
    private final HttpServer _server;
    private final BlockingQueue<JSONObject> _requests = new LinkedBlockingQueue<>();

    /**
     * Starts at once on the given port; 0 takes a free one.
     */
    public GameServer(int port) throws IOException {
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        _server.createContext("/", this);
        _server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + _server.getAddress().getPort();
    }

    /**
     * The oldest request not yet taken, or null when none comes within the timeout.
     */
    public JSONObject nextRequest(long timeoutMillis) throws InterruptedException {
        return _requests.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        _server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String command = exchange.getRequestURI().getPath().substring(1);
        int status = 200;
        String reply;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                throw new JSONException("Only POST is served");
            }
            JSONObject request = new JSONObject();
            request.put("command", command);
            request.put("args", new JSONObject(read(exchange.getRequestBody())));
            reply = request.toString();
            System.out.println("Game server got: " + reply);
            _requests.add(request);
        } catch (JSONException e) {
            status = 400;
            reply = JSONObject.quote(e.getMessage());
        }
        byte[] body = reply.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream output = exchange.getResponseBody();
        output.write(body);
        output.close();
    }

    private static String read(InputStream input) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = input.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        return bytes.toString("UTF-8");
    }
}

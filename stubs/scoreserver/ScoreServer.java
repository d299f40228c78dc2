package scoreserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the operator's score server, on this machine: a tiny HTTP server that stores
 * every score it is sent and answers with its rank. Answers are one line "code|message":
 * GET /connect  -> 0|session      GET /service -> 0|ok
 * GET /submit?score=N -> 0|the score's rank among all scores so far
 * Run: java -cp target/classes scoreserver.ScoreServer [port] (default 8765).
 */
public class ScoreServer implements Runnable {
    private final ServerSocket socket;
    private final List<Integer> scores = new ArrayList<Integer>();
    private int sessions;

    public ScoreServer(int port) throws IOException {
        socket = new ServerSocket(port);
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public static void main(String[] args) throws IOException {
        ScoreServer server = new ScoreServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("score server on port " + server.getPort());
        server.run();
    }

    /** Serves until close(). */
    public void run() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                InputStream in = client.getInputStream();
                String[] request = readLine(in).split(" ");
                while (readLine(in).length() > 0) {
                    // the headers are not needed
                }
                String body = request.length > 1 ? answer(request[1]) : "1|bad request";
                OutputStream out = client.getOutputStream();
                byte[] bytes = body.getBytes("UTF-8");
                out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: "
                        + bytes.length + "\r\n\r\n").getBytes("US-ASCII"));
                out.write(bytes);
                out.flush();
            } catch (IOException e) {
                // a closed socket ends the loop; a broken request is dropped
            }
        }
    }

    public void close() throws IOException {
        socket.close();
    }

    /** The answer to a request path such as /submit?game=0&score=12. */
    synchronized String answer(String path) {
        if (path.startsWith("/connect")) {
            return "0|s" + (++sessions);
        }
        if (path.startsWith("/service")) {
            return "0|ok";
        }
        if (path.startsWith("/submit")) {
            int score = Integer.parseInt(parameter(path, "score"));
            scores.add(score);
            int rank = 1;
            for (int other : scores) {
                rank += other > score ? 1 : 0;
            }
            return "0|\u6210\u7ee9" + score + "\u5206\u5df2\u63d0\u4ea4,\u6392\u540d\u7b2c" + rank + "\u540d";
        }
        return "1|unknown request";
    }

    private static String parameter(String path, String name) {
        for (String pair : path.substring(path.indexOf('?') + 1).split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return "0";
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }
}

package engine.net.api;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;

/**
 * Working replacement of the operator's online SDK. It talks HTTP (MIDP Connector) to the score
 * server whose address the system property "score.server" gives (default: this machine, port
 * 8765). Every answer is one line "code|message"; code "0" is success.
 * connect  -> GET connect?game=ID&key=KEY&value=VALUE   answer 0|session
 * submit   -> GET submit?game=ID&score=N[&session=S]     answer 0|text shown to the player
 * start    -> GET service?game=ID                        answer 0|text
 */
public class NetClient {
    private static int gameId;
    private static String gameKey = "";
    private static String gameValue = "";
    private static boolean connected;
    private static String session;

    public static void init(int id, String key, String value) {
        gameId = id;
        gameKey = key;
        gameValue = value;
        connected = false;
        session = null;
    }

    /** Kept for the SDK's call; the replacement has no options to set. */
    public static void setOptions(int optionA, int optionB) {
    }

    public static String serverUrl() {
        String url = System.getProperty("score.server");
        return url != null ? url : "http://localhost:8765/";
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void connect() throws Exception {
        String[] answer = request("connect?game=" + gameId + "&key=" + gameKey + "&value=" + gameValue);
        connected = "0".equals(answer[0]);
        session = connected && answer[1].length() > 0 ? answer[1] : null;
    }

    public static boolean hasSession() {
        return session != null;
    }

    public static void endSession() {
        session = null;
    }

    public static String[] submit(int score) {
        return submitQuietly("submit?game=" + gameId + "&score=" + score);
    }

    public static String[] submitWithSession(int score) {
        return submitQuietly("submit?game=" + gameId + "&score=" + score + "&session=" + session);
    }

    /** Asks the server to start the online service. */
    public static void start(MIDlet midlet) throws Exception {
        request("service?game=" + gameId);
    }

    /** Starts the online service and tells the callback its result code. */
    public static void startWithCallback(MIDlet midlet, NetCallback callback) throws Exception {
        callback.onResult(request("service?game=" + gameId)[0]);
    }

    private static String[] submitQuietly(String path) {
        try {
            return request(path);
        } catch (Exception e) {
            connected = false;
            return new String[] {"-1", "\u8fde\u63a5\u5931\u8d25"};
        }
    }

    static String[] request(String path) throws Exception {
        return get(serverUrl() + path);
    }

    /** One GET of url; the answer "code|message" split in two. */
    public static String[] get(String url) throws Exception {
        HttpConnection connection = (HttpConnection) Connector.open(url);
        try {
            connection.setRequestMethod(HttpConnection.GET);
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.openInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            String text = new String(bytes.toByteArray(), "UTF-8").trim();
            int bar = text.indexOf('|');
            if (bar < 0) {
                return new String[] {text, ""};
            }
            return new String[] {text.substring(0, bar), text.substring(bar + 1)};
        } finally {
            connection.close();
        }
    }
}

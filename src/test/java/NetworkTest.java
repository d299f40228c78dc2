import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import scoreserver.ScoreServer;

/** Game end, the score upload and the online entries: NetworkScreen against the stand-in server. */
public class NetworkTest {
    static GameCanvas canvas;
    ScoreServer server;

    @BeforeClass
    public static void startPhone() throws Exception {
        canvas = Phone.start();
    }

    @Before
    public void serverUpAndNotConnected() throws Exception {
        startServer();
        canvas.listScreen.setup("", 0, "", "", "", 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, true);
    }

    @After
    public void serverDown() throws Exception {
        server.close();
    }

    /** A server on a free port of this machine, where the score.server setting points. */
    void startServer() throws Exception {
        server = new ScoreServer(0);
        System.setProperty("score.server", "http://localhost:" + server.getPort() + "/");
        new Thread(server).start();
    }

    /** Waits for the worker thread to bring NetworkScreen to state, at most 5 s. */
    static void until(int state) throws InterruptedException {
        for (int i = 0; i < 100 && NetworkScreen.state != state; i++) {
            Thread.sleep(50);
        }
        assertEquals(state, NetworkScreen.state);
        Phone.frames(1);
    }

    static void gameOverWithScore(int score) {
        Phone.newGameWithoutScene();
        canvas.monsters.score = score;
        MapLoader.setSlotData(3, 0, 0, 0); // the hero falls
        Phone.ticks(1);
        assertEquals(GameCanvas.SCREEN_END, canvas.screen);
    }

    static void upload() throws InterruptedException {
        Phone.key(-6); // "是"
        for (int i = 0; i < 100 && NetworkScreen.state == 9; i++) {
            Thread.sleep(50);
        }
        if (NetworkScreen.state != 7) {
            until(0); // not connected: the prompt to go online
            Phone.key(-6);
            until(2);
            Phone.key(-6);
        }
        until(7);
    }

    @Test
    public void theEndPromptUploadsTheScoreAndShowsEachGamesRank() throws Exception {
        gameOverWithScore(12);
        assertEquals(10, NetworkScreen.state);
        upload();
        assertFalse(canvas.textBox.isEmpty()); // the server's answer shows
        assertTrue(answer().indexOf("\u7b2c1\u540d") >= 0); // first place
        Phone.key(-7); // "返回"
        assertEquals(GameCanvas.SCREEN_MENU, canvas.screen);
        gameOverWithScore(5);
        upload();
        assertTrue(answer().indexOf("\u7b2c2\u540d") >= 0); // second place
    }

    /** The server's answer NetworkScreen keeps for its text box. */
    static String answer() throws Exception {
        java.lang.reflect.Field message = NetworkScreen.class.getDeclaredField("message");
        message.setAccessible(true);
        return (String) message.get(canvas.listScreen);
    }

    @Test
    public void withTheServerDownTheFailureScreenShowsAndRetryWorksOnceItIsUp() throws Exception {
        server.close();
        gameOverWithScore(3);
        Phone.key(-6);
        until(0);
        Phone.key(-6);
        until(3);
        Phone.key(-6); // "确定": still down
        until(3);
        final ServerSocket silent = new ServerSocket(0); // takes the call, hangs up 2 s later
        System.setProperty("score.server", "http://localhost:" + silent.getLocalPort() + "/");
        new Thread() {
            public void run() {
                try {
                    Socket call = silent.accept();
                    Thread.sleep(2000);
                    call.close();
                    silent.close();
                } catch (Exception e) {
                }
            }
        }.start();
        Phone.key(-6); // the key returns at once and the connecting screen shows
        assertEquals(1, NetworkScreen.state);
        until(3);
        startServer();
        Phone.key(-6);
        until(2);
        Phone.key(-6);
        until(7);
    }

    @Test
    public void noReturnsToTheMenu() {
        gameOverWithScore(3);
        Phone.key(-7);
        assertEquals(GameCanvas.SCREEN_MENU, canvas.screen);
    }

    @Test
    public void theMenusOnlineEntriesConnectAndStartTheService() throws Exception {
        GameCanvas.changeScreen(GameCanvas.SCREEN_MENU);
        for (int i = 0; i < 3; i++) {
            Phone.key(54); // entry 3 of the full menu: item 10, mode 4
        }
        Phone.key(-6);
        assertEquals(17, canvas.menu.state);
        until(0);
        Phone.key(-6);
        until(2);
        Phone.key(-6);
        until(4);
        for (int i = 0; i < 50 && canvas.menu.state != 3; i++) {
            Thread.sleep(50);
        }
        assertEquals(3, canvas.menu.state); // the service started, the menu is back
        Phone.key(52); // entry 2: item 11, mode 5, whose callback "0" starts the game
        Phone.key(-6);
        for (int i = 0; i < 50 && canvas.screen != GameCanvas.SCREEN_PLAY; i++) {
            Thread.sleep(50);
        }
        assertEquals(GameCanvas.SCREEN_PLAY, canvas.screen);
    }
}

package engine.net.score;

import engine.net.api.NetClient;

/**
 * Working replacement of the operator's score upload SDK (UploadResultScreen's): it sends the
 * score over HTTP to baseUrl, or when that is empty to the score server of NetClient's setting.
 */
public class ScoreUploader {
    private static int gameId;
    private static String url = "";

    /** ruleRegx (the SDK's check of the answer) is not needed: the answer is "code|message". */
    public static void init(int id, String baseUrl, String ruleRegx) {
        gameId = id;
        url = baseUrl == null ? "" : baseUrl;
    }

    /** True when the server took the score (answer code "0"). */
    public static boolean upload(int score) {
        try {
            String base = url.length() > 0 ? url : NetClient.serverUrl();
            return "0".equals(NetClient.get(base + "submit?game=" + gameId + "&score=" + score)[0]);
        } catch (Exception e) {
            return false;
        }
    }
}

/**
 * The name GameScene gives GameMath's random step.
 */
public class RandomUtil {
    static int range(int from, int to) {
        return GameMath.randomBetween(from, to);
    }
}

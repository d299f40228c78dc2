package engine.game;

/**
 * Base of GameMath; GameMath itself holds every helper its callers use.
 */
public class MathBase {
}

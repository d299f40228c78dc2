package engine.game;

/** The name this version's actor code gives engine.map.Camera, the camera and tile map. */
public class Layout extends engine.map.Camera {
}

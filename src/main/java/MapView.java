/*
 * Draws per-cell overlays on a tile layer. For each cell it reads the inherited getCellType and
 * getCellId, then draws an enemy health bar for type 1 or a charge bar above the hero for type 3.
 * Both bars are placed at world coordinates minus the camera position. A health bar shows only
 * while its SceneData timer is above zero, and each draw lowers that timer by one, so the timer
 * value is the number of frames left to show.
 */
import javax.microedition.lcdui.Graphics;

public class MapView extends engine.map.TileLayer
{

    /**
     * Passes the layer bounds to TileLayer and keeps the canvas, which supplies enemies, hero and
     * gameData when bars are drawn.
     */
    public MapView(int left, int top, int width, int height, GameCanvas game)
    {
        super(left, top, width, height);
        this.game = game;
    }

    /**
     * Clears the canvas reference before TileLayer's destroy; every bar draw goes through game, so
     * nothing may draw on this view afterwards.
     */
    public void release()
    {
        game = null;
        destroy();
    }

    public void drawTileOverlay(Graphics g, int cellIndex, int mode)
    {
        byte cellType = getCellType(cellIndex, mode);
        short index = getCellId(cellIndex, mode);
        switch(cellType)
        {
        case 0: // '\0'
        default:
            break;

        case 1:
            drawTileHealth(1, index, g);
            break;

        case 3:
            int heroMode = SceneData.get(3, 0, 0);
            // The charge bar is drawn only in these hero modes. Otherwise type 3 draws nothing.
            if(heroMode != 17 && heroMode != 28 && heroMode != 45 && heroMode != 31 && heroMode != 48 && heroMode != 14)
                break;
            // chargeTicks rises by one on every draw of this cell. The 30-by-5 backing bar sits 45
            // pixels above the hero, and the green fill is inset one pixel with height 3, so
            // Util.scale maps chargeTicks against 24 onto the 28-pixel inner width.
            game.hero.chargeTicks++;
            g.setColor(0, 82, 169);
            g.fillRect(game.hero.getX(0) - engine.map.Camera.getX() - 15, game.hero.getY(0) - engine.map.Camera.getY() - 45, 30, 5);
            g.setColor(0, 255, 0);
            g.fillRect(game.hero.getX(0) - engine.map.Camera.getX() - 14, game.hero.getY(0) - engine.map.Camera.getY() - 44, Util.scale(game.hero.chargeTicks, 24, 28), 3);
            break;
        }
    }

    /**
     * Reads the cell's type and id but draws nothing for any type.
     */
    public void drawTileHover(Graphics g, int cell, int mode)
    {
        byte cellType = getCellType(cell, mode);
        short index = getCellId(cell, mode);
        switch(cellType)
            {
            case 1:
            case 2:
            case 3:
            default:
                break;
            }
    }

    /**
     * category and index select the SceneData timer, and index also picks the enemy. Unknown types
     * keep rise 0 and halfWidth 20, so their bar is 40 pixels wide and lies at the enemy's own y.
     */
    void drawTileHealth(int category, int index, Graphics g)
    {
        if(SceneData.getTimer(category, index, 1) == 0)
            return;
        else {
            short type = game.enemies.getType(index);
            // halfWidth is half the bar width and rise its height above the enemy. Type 5, for
            // example, gives an 80-pixel bar 87 pixels up.
            int halfWidth = 20;
            int rise = 0;
            if(type == 1)
            {
                rise = 40;
            } else
            if(type == 2)
                rise = 50;
            else
            if(type == 3)
                rise = 60;
            else
            if(type == 5)
            {
                rise = 87;
                halfWidth = 40;
            } else
            if(type == 6)
            {
                rise = 90;
                halfWidth = 40;
            } else
            if(type == 7)
            {
                if(game.enemies.getVariant(index) == 0)
                    rise = 80;
                else
                    rise = 110;
                halfWidth = 40;
            } else
            if(type == 200)
                rise = 60;
            g.setColor(49, 16, 20);
            g.fillRect(game.enemies.getX(index) - halfWidth - engine.map.Camera.getX(), game.enemies.getY(index) - rise - engine.map.Camera.getY(), halfWidth * 2, 5);
            // below a third of the maximum the bar turns yellow and blinks
            if(game.gameData.getHp(index, 0) < game.gameData.getHp(index, 1) / 3) {
                g.setColor(255, 255, 0);
                // Only timer values divisible by three draw the fill, so a low-health bar shows
                // one frame in three, for example at timers 9, 6 and 3.
                if(SceneData.getTimer(category, index, 1) % 3 == 0)
                {
                    g.fillRect((game.enemies.getX(index) - halfWidth) + 1 - engine.map.Camera.getX(), (game.enemies.getY(index) - rise) + 1 - engine.map.Camera.getY(), Util.scale(game.gameData.getHp(index, 0), game.gameData.getHp(index, 1), 2 * halfWidth - 2), 3);
                }
            }
            else{
                g.setColor(255, 0, 0);
                g.fillRect((game.enemies.getX(index) - halfWidth) + 1 - engine.map.Camera.getX(), (game.enemies.getY(index) - rise) + 1 - engine.map.Camera.getY(), Util.scale(game.gameData.getHp(index, 0), game.gameData.getHp(index, 1), 2 * halfWidth - 2), 3);
            }
            SceneData.setTimer(category, index, 1, SceneData.getTimer(category, index, 1) - 1);
        }
    }

    GameCanvas game;
}

import javax.microedition.lcdui.Graphics;

public class MapView extends engine.map.TileLayer
{

    public MapView(int i, int j, int k, int l, GameCanvas gameMain)
    {
        super(i, j, k, l);
        game = gameMain;
    }

    public void release()
    {
        game = null;
        destroy();
    }

    public void drawTileOverlay(Graphics g, int cellIndex, int mode)
    {
        byte cellType = getCellType(cellIndex, mode);
        short padding = getCellId(cellIndex, mode);
        switch(cellType)
        {
        case 0: // '\0'
        default:
            break;

        case 1:
            drawTileHealth(1, padding, g);
            break;

        case 3:
            int cellValue = SceneData.get(3, 0, 0);
            // The charge bar is drawn only for these scene values. Otherwise type 3 draws nothing.
            if(cellValue != 17 && cellValue != 28 && cellValue != 45 && cellValue != 31 && cellValue != 48 && cellValue != 14)
                break;
            // chargeTicks rises once per draw of this cell, so drawing is what advances the
            // charge.
            game.hero.chargeTicks++;
            g.setColor(0, 82, 169);
            // Subtracting the camera turns world coordinates into screen coordinates. The 30x5
            // frame sits 45 pixels above the hero, and the fill starts 1 pixel inside it.
            g.fillRect(game.hero.getX(0) - engine.map.Camera.getX() - 15, game.hero.getY(0) - engine.map.Camera.getY() - 45, 30, 5);
            g.setColor(0, 255, 0);
            g.fillRect(game.hero.getX(0) - engine.map.Camera.getX() - 14, game.hero.getY(0) - engine.map.Camera.getY() - 44, Util.scale(game.hero.chargeTicks, 24, 28), 3);
            break;
        }
    }

    public void drawTileHover(Graphics g, int x, int y)
    {
        byte cellType = getCellType(x, y);
        short gid = getCellId(x, y);
        switch(cellType)
            {
            case 1:
            case 2:
            case 3:
            default:
                break;
            }
    }

    void drawTileHealth(int layer, int gid, Graphics g)
    {
        // The timer acts as a countdown. A bar is drawn only while it is non-zero, and each draw
        // lowers it by one, so the bar stays for as many draws as the timer held.
        if(SceneData.getTimer(layer, gid, 1) == 0)
            return;
        else {
            short eSelect = game.enemies.getType(gid);
            // y is half the bar width and y1 its height above the enemy. Type 5, for example,
            // gives an 80-pixel bar 87 pixels up.
            int y = 20;
            int y1 = 0;
            if(eSelect == 1)
            {
                y1 = 40;
            } else
            if(eSelect == 2)
                y1 = 50;
            else
            if(eSelect == 3)
                y1 = 60;
            else
            if(eSelect == 5)
            {
                y1 = 87;
                y = 40;
            } else
            if(eSelect == 6)
            {
                y1 = 90;
                y = 40;
            } else
            if(eSelect == 7)
            {
                if(game.enemies.getVariant(gid) == 0)
                    y1 = 80;
                else
                    y1 = 110;
                y = 40;
            } else
            if(eSelect == '\310')
                y1 = 60;
            g.setColor(49, 16, 20);
            g.fillRect(game.enemies.getX(gid) - y - engine.map.Camera.getX(), game.enemies.getY(gid) - y1 - engine.map.Camera.getY(), y * 2, 5);
            // below a third of the maximum the bar turns yellow and blinks
            if(game.gameData.getHp(gid, 0) < game.gameData.getHp(gid, 1) / 3) {
                // Integer division sets the limit. A maximum of 100 gives 33, so 32 is yellow and
                // 33 is red.
                g.setColor(255, 255, 0);
                // The yellow fill shows only when the timer is a multiple of 3. Counting down from
                // 9 to 1, it appears at 9, 6 and 3.
                if(SceneData.getTimer(layer, gid, 1) % 3 == 0)
                {
                    g.fillRect((game.enemies.getX(gid) - y) + 1 - engine.map.Camera.getX(), (game.enemies.getY(gid) - y1) + 1 - engine.map.Camera.getY(), Util.scale(game.gameData.getHp(gid, 0), game.gameData.getHp(gid, 1), 2 * y - 2), 3);
                }
            }
            else{
                g.setColor(255, 0, 0);
                g.fillRect((game.enemies.getX(gid) - y) + 1 - engine.map.Camera.getX(), (game.enemies.getY(gid) - y1) + 1 - engine.map.Camera.getY(), Util.scale(game.gameData.getHp(gid, 0), game.gameData.getHp(gid, 1), 2 * y - 2), 3);
            }
            SceneData.setTimer(layer, gid, 1, SceneData.getTimer(layer, gid, 1) - 1);
        }
    }

    GameCanvas game;
}

/*
 * Draws bars over map cells for a Widget that shares state with MainCanvas. drawStatusOverlay
 * reads a cell's type and data. Type 3 draws a 30x5 bar at board point 0 whose fill is computed
 * from board.elapsedTicks, type 1 passes the cell data to drawHealthBar as a unit index, and other
 * types draw nothing. drawHealthBar sizes its bar by unit type, fills it from two unit stats and
 * counts down a per-unit counter in MapLoader layer 1.
 */
import javax.microedition.lcdui.Graphics;

import engine.map.Camera;
import engine.map.Widget;

public class UnitOverlay
extends Widget {
    /**
     * Set in the constructor and cleared by release; every draw path reads it, so no draw call may
     * come after release.
     */
    MainCanvas game;

    public UnitOverlay(int x, int y, int width, int height, MainCanvas game) {
        super(x, y, width, height);
        this.game = game;
    }

    public void release() {
        this.game = null;
        this.dispose();
    }

    public void drawStatusOverlay(Graphics graphics, int col, int row) {
        byte cellType = this.getCellType(col, row);
        short cellData = this.getCellData(col, row);
        switch (cellType) {
            default: {
                return;
            }
            case 3: {
                int slotValue = MapLoader.getSlotValue(3, 0, 0);
                // Any slot value outside these six returns before elapsedTicks is touched, so the
                // count pauses rather than resets.
                if (slotValue != 14 && slotValue != 28 && slotValue != 45 && slotValue != 17 && slotValue != 31 && slotValue != 48) {
                    return;
                }
                // Each draw advances elapsedTicks, so the bar fills at one step per frame. It is
                // drawn in the 30x5 frame with an inner width of up to 28.
                ++this.game.board.elapsedTicks;
                graphics.setColor(0, 82, 169);
                // The frame spans 15 pixels either side of the board point and sits 45 above it.
                // The fill starts one pixel inside the frame and is 3 high, which leaves a 1-pixel
                // border.
                graphics.fillRect(this.game.board.getX(0) - Camera.getOffsetX() - 15, this.game.board.getY(0) - Camera.getOffsetY() - 45, 30, 5);
                graphics.setColor(0, 255, 0);
                graphics.fillRect(this.game.board.getX(0) - Camera.getOffsetX() - 14, this.game.board.getY(0) - Camera.getOffsetY() - 44, DrawUtil.scaleProportion(this.game.board.elapsedTicks, 24, 28), 3);
                return;
            }
            case 1: 
        }
        this.drawHealthBar(1, cellData, graphics);
    }

    public void paintCell(Graphics graphics, int col, int row) {
        byte cellType = this.getCellType(col, row);
        this.getCellData(col, row);
        switch (cellType) {
            default: {
                return;
            }
        }
    }

    void drawHealthBar(int layer, int unit, Graphics graphics) {
        int barHalfWidth;
        int barOffsetY;
        // Field 1 is a countdown that is decremented at the end of every drawing call. Starting
        // from 6, the bar draws on six calls and then returns here once the counter reaches 0.
        if (MapLoader.getSlotData(layer, unit, 1) == 0) {
            return;
        }
        short unitType = this.game.sideBar.getUnitType(unit);
        if (unitType == 1) {
            barOffsetY = 40;
            barHalfWidth = 20;
        } else {
            if (unitType == 2) {
                barOffsetY = 50;
                barHalfWidth = 20;
            } else if (unitType == 3) {
                barOffsetY = 60;
                barHalfWidth = 20;
            } else if (unitType == 5) {
                barOffsetY = 87;
                barHalfWidth = 40;
            } else if (unitType == 6) {
                barOffsetY = 90;
                barHalfWidth = 40;
            } else if (unitType == 7) {
                barHalfWidth = 40;
                barOffsetY = this.game.sideBar.getUnitForm(unit) == 0 ? 80 : 110;
            } else if (unitType == 200) {
                barOffsetY = 60;
                barHalfWidth = 20;
            } else {
                barHalfWidth = 20;
                barOffsetY = 0;
            }
        }
        graphics.setColor(49, 16, 20);
        graphics.fillRect(this.game.sideBar.getX(unit) - barHalfWidth - Camera.getOffsetX(), this.game.sideBar.getY(unit) - barOffsetY - Camera.getOffsetY(), barHalfWidth * 2, 5);
        // Integer division sets the threshold, so a maximum of 90 gives 30: a stat of 29 shows
        // yellow and a stat of 30 shows red.
        if (this.game.gameFlow.getUnitStat(unit, 0) < this.game.gameFlow.getUnitStat(unit, 1) / 3) {
            graphics.setColor(255, 255, 0);
            // low health: the bar blinks
            if (MapLoader.getSlotData(layer, unit, 1) % 3 == 0) {
                graphics.fillRect(this.game.sideBar.getX(unit) - barHalfWidth + 1 - Camera.getOffsetX(), this.game.sideBar.getY(unit) - barOffsetY + 1 - Camera.getOffsetY(), DrawUtil.scaleProportion(this.game.gameFlow.getUnitStat(unit, 0), this.game.gameFlow.getUnitStat(unit, 1), barHalfWidth * 2 - 2), 3);
            }
        } else {
            graphics.setColor(255, 0, 0);
            graphics.fillRect(this.game.sideBar.getX(unit) - barHalfWidth + 1 - Camera.getOffsetX(), this.game.sideBar.getY(unit) - barOffsetY + 1 - Camera.getOffsetY(), DrawUtil.scaleProportion(this.game.gameFlow.getUnitStat(unit, 0), this.game.gameFlow.getUnitStat(unit, 1), barHalfWidth * 2 - 2), 3);
        }
        MapLoader.setSlotData(layer, unit, 1, MapLoader.getSlotData(layer, unit, 1) - 1);
    }
}

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.engine.data.util.BitUtil;
import app.engine.save.BattleState;
import app.engine.save.Inventory;
import app.engine.util.ConfigStore;
import engine.sprite.Actor;

/**
 * The game's state: what the player has and where play stands, and the menu's settings pages.
 * The canvas reaches this one instance as state, session, stats and gameData.
 */
public class GameData {
    /** Set by the menu: the next play screen starts from the saved game. */
    static boolean loadFromSave;

    /** Frames a message line stays; frames a damage number floats. */
    static final int MESSAGE_FRAMES = 45;
    static final int NUMBER_FRAMES = 15;
    static final int MAX_NUMBERS = 16;

    /** Message texts by id, from /text.txt; loaded on first use. */
    private static String[] texts;

    private final GameCanvas game;

    /** The player's inventory. */
    final Inventory inventory = new Inventory();

    /** HP of monsters: [index][0 current, 1 max]. */
    final int[][] hp = new int[100][2];

    /** Current area (map) number. */
    int area;
    /** Hero type 1..3. */
    int heroType = 1;
    /** Selected prop index, -1 none. */
    int selected = -1;
    /** Item kinds of the four quick slots: the three skills and a potion. */
    final int[] slotKinds = {1, 2, 3, 59};
    /** Skills learned (kind 1..3 at 0..2), nonzero = learned. */
    final int[] skills = {1, 1, 1};

    boolean dashing;
    boolean skillMode;
    boolean keyHeld;
    boolean scriptActive;
    boolean waiting;
    boolean cancelable = true;
    boolean simpleMode;
    boolean conditionMet;
    boolean cameraLocked;
    boolean mirrored;
    boolean finished;
    boolean cleared;
    boolean open;
    boolean dropDisabled;
    /** Choice mode of an open choice, -1 none. */
    int choiceMode = -1;
    int stage;
    /** Play state a scene asked for, -1 none; the canvas reads and clears it. */
    int requestedState = -1;
    /** Last event a scene triggered, -1 none. */
    int lastEvent = -1;
    int boardMode;
    int cursorX;
    int menuIndex2;
    int exp;

    int coins;
    int gold;
    int rank;
    int charge;
    int level;
    int bonusIndex;
    /** Kills for the current kill quest, its id, and kills by monster type and in all. */
    int questKills;
    int killQuest;
    int type1Kills;
    int type2Kills;
    int type3Kills;
    int type3Variant1Kills;
    int totalKills;

    /** The message line at the bottom of the play screen and its frames left. */
    String message;
    int messageTimer;

    /** Floating damage numbers: value, world x, world y, frames left, crit. */
    final int[] numValue = new int[MAX_NUMBERS];
    final int[] numX = new int[MAX_NUMBERS];
    final int[] numY = new int[MAX_NUMBERS];
    final int[] numTimer = new int[MAX_NUMBERS];
    final boolean[] numCrit = new boolean[MAX_NUMBERS];
    final boolean[] numHero = new boolean[MAX_NUMBERS];

    public GameData(GameCanvas game) {
        this.game = game;
    }

    // ---- area, hero type, selection

    public void setArea(int area) {
        this.area = area;
    }

    public int getArea() {
        return area;
    }

    public int getHeroType() {
        return heroType;
    }

    public int getTargetId() {
        return selected;
    }

    public void setTarget(int i) {
        selected = i;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int i) {
        selected = i;
    }

    /** Clears the selected prop. */
    public void resetSelection() {
        selected = -1;
    }

    // ---- monster HP table

    public void setHp(int i, int n, int value) {
        hp[i][n] = value;
    }

    public int getHp(int i, int n) {
        return hp[i][n];
    }

    public int getStat(int i, int n) {
        return hp[i][n];
    }

    public void setStat(int i, int n, int value) {
        hp[i][n] = value;
    }

    // ---- hero and scene flags

    /** The hero is dashing. */
    public boolean isBusy() {
        return dashing;
    }

    public void setBusy(boolean b) {
        dashing = b;
    }

    /** A scene's skill mode: hero steps cost no energy. */
    public boolean isFast() {
        return skillMode;
    }

    public void setSkillMode(boolean b) {
        skillMode = b;
    }

    /** A direction key is held. */
    public boolean isKeyHeld() {
        return keyHeld;
    }

    public void setKeyHeld(boolean b) {
        keyHeld = b;
    }

    /** A scene holds the game. */
    public boolean isScriptActive() {
        return scriptActive;
    }

    public void setScriptActive(boolean b) {
        scriptActive = b;
    }

    /** A scene's choice or text is open and waiting. */
    public boolean isWaiting() {
        return waiting;
    }

    public void setWaiting(boolean b) {
        waiting = b;
    }

    public boolean isChoosing() {
        return waiting && choiceMode >= 0;
    }

    /** A choice of mode 1 and up opens on "yes"; the answer stays for the scene to read. */
    public void setChoiceMode(int mode) {
        choiceMode = mode;
        if (mode > 0) {
            conditionMet = true;
        }
    }

    public void setCancelable(boolean b) {
        cancelable = b;
    }

    public boolean isSimpleMode() {
        return simpleMode;
    }

    public boolean isConditionMet() {
        return conditionMet;
    }

    public int getStage() {
        return stage;
    }

    public void setCameraLocked(boolean b) {
        cameraLocked = b;
    }

    public boolean isCameraLocked() {
        return cameraLocked;
    }

    public void setMirrored(boolean b) {
        mirrored = b;
    }

    /** Records a play state for the canvas to switch to. */
    public void changeState(int s) {
        requestedState = s;
    }

    public int getRequestedState() {
        return requestedState;
    }

    /** A scene ends: its text and choice close. */
    public void endScene() {
        waiting = false;
        choiceMode = -1;
    }

    public void triggerEvent(int event) {
        lastEvent = event;
    }

    public void setFinished(boolean b) {
        finished = b;
    }

    public boolean isFinished() {
        return finished;
    }

    /** Sets the item kind of quick slot i (a scene puts the three skills on slots 0..2). */
    public void setSlotKind(int i, int kind) {
        if (i >= 0 && i < slotKinds.length) {
            slotKinds[i] = kind;
        }
    }

    /** The item kind on quick slot i, 0 when empty or out of range. */
    public int getSlotKind(int i) {
        return i >= 0 && i < slotKinds.length ? slotKinds[i] : 0;
    }

    public int getItemKind(int slot) {
        return getSlotKind(slot);
    }

    /** Nonzero when skill i (kind i + 1) is learned. */
    public int hasSkill(int i) {
        return i >= 0 && i < skills.length ? skills[i] : 0;
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isDropDisabled() {
        return dropDisabled;
    }

    /** The code marks the game saved after scenes and boss events: it is written then. */
    public void setSaved(boolean b) {
        if (b) {
            save();
        }
    }

    /** Record store "1" keeps the saved game; its first byte is never -1, the menu's "no save". */
    static final String SAVE = "1";
    static final byte SAVE_FORMAT = 1;
    /** The hero's counters (its record in rdataj.bin has this many). */
    static final int HERO_COUNTERS = 23;

    /** The saved counters, in their order in the record. */
    private int[] counters() {
        return new int[] {exp, coins, gold, rank, charge, level, bonusIndex, questKills, killQuest,
                type1Kills, type2Kills, type3Kills, type3Variant1Kills, totalKills,
                game.monsters.score, inventory.getGold(), slotKinds[0], slotKinds[1], slotKinds[2],
                slotKinds[3]};
    }

    /**
     * Writes the game: area, hero type and place, the hero's counters (HP, energy, ...), the
     * inventory, the other counters and the kill score, and the missions.
     */
    void save() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeByte(SAVE_FORMAT);
            out.writeInt(area);
            out.writeInt(heroType);
            out.writeInt(game.hero.getX(0));
            out.writeInt(game.hero.getY(0));
            for (int n = 0; n < HERO_COUNTERS; n++) {
                out.writeInt(MapLoader.getSlotData(3, 0, n));
            }
            for (int i = 0; i < Inventory.ITEMS; i++) {
                out.writeInt(inventory.countOf(i));
            }
            int[] values = counters();
            for (int i = 0; i < values.length; i++) {
                out.writeInt(values[i]);
            }
            BattleState.save(out);
            ConfigStore.writeBytes(SAVE, bytes.toByteArray(), bytes.size());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Starts play from the saved game: enters its area and puts back what save wrote. */
    void load() throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(ConfigStore.readBytes(SAVE)));
        in.readByte();
        int savedArea = in.readInt();
        heroType = in.readInt();
        game.enterArea(savedArea);
        game.hero.teleport(0, in.readInt(), in.readInt());
        engine.map.Camera.follow(game.hero.getX(0), game.hero.getY(0));
        for (int n = 0; n < HERO_COUNTERS; n++) {
            MapLoader.setSlotData(3, 0, n, in.readInt());
        }
        for (int i = 0; i < Inventory.ITEMS; i++) {
            inventory.add(i, in.readInt());
        }
        int[] v = new int[counters().length];
        for (int i = 0; i < v.length; i++) {
            v[i] = in.readInt();
        }
        exp = v[0];
        coins = v[1];
        gold = v[2];
        rank = v[3];
        charge = v[4];
        level = v[5];
        bonusIndex = v[6];
        questKills = v[7];
        killQuest = v[8];
        type1Kills = v[9];
        type2Kills = v[10];
        type3Kills = v[11];
        type3Variant1Kills = v[12];
        totalKills = v[13];
        game.monsters.score = v[14];
        inventory.setGold(v[15]);
        System.arraycopy(v, 16, slotKinds, 0, 4);
        BattleState.load(in, inventory);
    }

    public void markCleared(boolean b) {
        cleared = b;
    }

    // ---- counters

    public int getExp() {
        return exp;
    }

    public void setExp(int v) {
        exp = v;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int v) {
        coins = v;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int v) {
        gold = v;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int v) {
        rank = v;
    }

    public int getCharge() {
        return charge;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int v) {
        level = v;
    }

    public int getBonusIndex() {
        return bonusIndex;
    }

    public int getQuestKills() {
        return questKills;
    }

    public void setQuestKills(int v) {
        questKills = v;
    }

    /** The current kill-quest id. */
    public int getKillQuest() {
        return killQuest;
    }

    public void setKillQuest(int v) {
        killQuest = v;
    }

    public int getType1Kills() {
        return type1Kills;
    }

    public void setType1Kills(int v) {
        type1Kills = v;
    }

    public int getType2Kills() {
        return type2Kills;
    }

    public void setType2Kills(int v) {
        type2Kills = v;
    }

    public int getType3Kills() {
        return type3Kills;
    }

    public void setType3Kills(int v) {
        type3Kills = v;
    }

    public int getType3Variant1Kills() {
        return type3Variant1Kills;
    }

    public void setType3Variant1Kills(int v) {
        type3Variant1Kills = v;
    }

    public int getTotalKills() {
        return totalKills;
    }

    public void setTotalKills(int v) {
        totalKills = v;
    }

    // ---- effects and area skills

    /**
     * A moving effect takes its step: effect i of table a moves by its frame's velocity, and the
     * answer is whether it is still on open ground (not a wall, not off the map).
     */
    public boolean moveAndCheckOpen(int cat, int i, Actor a) {
        a.setOffset(i, (byte) a.getDx(i), (byte) a.getDy(i));
        return engine.game.Layout.tileAt(a.getX(i), a.getY(i)) != 1;
    }

    /** The hero's area skill reaches monster i when it is within 120 px of the hero. */
    public boolean canTarget(int cat, int i, Actor a) {
        return GameMath.absValue(a.getX(i) - game.hero.getX(0)) <= 120
                && GameMath.absValue(a.getY(i) - game.hero.getY(0)) <= 120;
    }

    // ---- texts and messages

    /** Message text by id from /text.txt ("id text" lines, UTF-8); "" when there is none. */
    public String getMsgId(int id) {
        if (texts == null) {
            texts = loadTexts();
        }
        return id >= 0 && id < texts.length && texts[id] != null ? texts[id] : "";
    }

    public String getText(int id) {
        return getMsgId(id);
    }

    private String[] loadTexts() {
        String[] table = new String[512];
        try {
            Vector lines = ConfigStore.readLines("/text.txt");
            for (int n = 0; n < lines.size(); n++) {
                String line = (String) lines.elementAt(n);
                int sep = 0;
                while (sep < line.length() && line.charAt(sep) >= '0' && line.charAt(sep) <= '9') {
                    sep++;
                }
                int id = sep == 0 ? -1 : Integer.parseInt(line.substring(0, sep));
                if (id >= 0 && id < table.length && sep < line.length()) {
                    table[id] = line.substring(sep + 1);
                }
            }
        } catch (IOException e) {
            // no texts
        }
        return table;
    }

    private void show(String text) {
        message = text;
        messageTimer = MESSAGE_FRAMES;
    }

    /** Shows text id on the message line; false clears the line. */
    public void showMessage(boolean show, int id) {
        if (show) {
            show(getMsgId(id));
        } else {
            messageTimer = 0;
        }
    }

    /**
     * Shows a text formatted by kind: 0 an item got ("text x value"), 3 a gain ("text +value"),
     * 4 a mission name, any other the text alone.
     */
    public void showMessage(String text, int kind, int value) {
        if (kind == 0) {
            show(text + " x" + value);
        } else if (kind == 3) {
            show(text + " +" + value);
        } else if (kind == 4) {
            show("\u4efb\u52a1:" + text);
        } else {
            show(text);
        }
    }

    /** An item got: code = (item << 8) | count. */
    public void showObtained(int code, int a, int b) {
        show("\u83b7\u5f97 " + BitUtil.getLabel((code >> 8) & 0xFF, 1) + " x" + (code & 0xFF));
    }

    /** A floating damage number at actor index of category (1 monsters, 3 the hero). */
    public void addDamageNumber(int damage, int crit, int index, int category) {
        Actor a;
        if (category == 1) {
            a = game.monsters;
        } else if (category == 3) {
            a = game.hero;
        } else {
            return;
        }
        int slot = 0;
        for (int i = 0; i < MAX_NUMBERS; i++) {
            if (numTimer[i] < numTimer[slot]) {
                slot = i;
            }
        }
        numValue[slot] = damage;
        numX[slot] = a.getX(index);
        numY[slot] = a.getY(index);
        numTimer[slot] = NUMBER_FRAMES;
        numCrit[slot] = crit != 0;
        numHero[slot] = category == 3;
    }

    /** Called once a frame: ages the message line and the damage numbers. */
    public void tick() {
        if (messageTimer > 0) {
            messageTimer--;
        }
        for (int i = 0; i < MAX_NUMBERS; i++) {
            if (numTimer[i] > 0) {
                numTimer[i]--;
            }
        }
    }

    /** The hero's HP and energy bars, the damage numbers and the message line. */
    public void drawHud(Graphics g) {
        drawBar(g, 4, 4, MapLoader.getSlotData(3, 0, 0), MapLoader.getSlotData(3, 0, 1), 0xff0000);
        drawBar(g, 4, 12, MapLoader.getSlotData(3, 0, 7), MapLoader.getSlotData(3, 0, 8), 0xffff00);
        int h = GameCanvas.font.getHeight();
        for (int i = 0; i < MAX_NUMBERS; i++) {
            if (numTimer[i] > 0) {
                g.setColor(numHero[i] ? 0xff4040 : numCrit[i] ? 0xffff00 : 0xffffff);
                g.drawString(String.valueOf(numValue[i]), numX[i] - engine.map.Camera.getX(),
                        numY[i] - engine.map.Camera.getY() - 30 - (NUMBER_FRAMES - numTimer[i]) * 2,
                        Graphics.HCENTER | Graphics.BOTTOM);
            }
        }
        if (messageTimer > 0 && message != null && message.length() > 0) {
            int y = GameCanvas.screenHeight - h - 28;
            g.setColor(0x202040);
            g.fillRect(0, y, GameCanvas.screenWidth, h + 4);
            g.setColor(0xffffff);
            g.drawString(message, GameCanvas.screenWidth / 2, y + 2, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /** A 60 x 5 bar filled by value of max over a blue back. */
    private void drawBar(Graphics g, int x, int y, int value, int max, int color) {
        g.setColor(0x000040);
        g.fillRect(x, y, 62, 7);
        g.setColor(0x4040c0);
        g.drawRect(x, y, 61, 6);
        if (max > 0 && value > 0) {
            g.setColor(color);
            g.fillRect(x + 1, y + 1, (value > max ? max : value) * 60 / max, 5);
        }
    }

    /** The sound panel (menu state 4): the left soft key turns sound on and off. */
    public void drawPanel(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0xffffff);
        g.drawString("\u58f0\u97f3\u8bbe\u7f6e", GameCanvas.screenWidth / 2, 10, Graphics.HCENTER | Graphics.TOP);
        g.drawString(GameCanvas.soundOn ? "\u58f0\u97f3: \u5f00" : "\u58f0\u97f3: \u5173",
                GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.BASELINE);
        GameCanvas.drawSoftKeys(g, (byte)0, (byte)1, 0xffffff);
    }

    /** The help text (menu state 5), paged with 2 and 8. */
    public void drawHelp(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0xffffff);
        g.drawString("\u6e38\u620f\u5e2e\u52a9", GameCanvas.screenWidth / 2, 10, Graphics.HCENTER | Graphics.TOP);
        if (game.textPager.isEmpty()) {
            game.textPager.setText("2/4/6/8\u6216\u65b9\u5411\u952e:\u884c\u8d70#r\u540c\u4e00\u65b9\u5411\u8fde\u6309\u4e24\u6b21:\u51b2\u523a#r"
                    + "5:\u653b\u51fb,\u6309\u4f4f\u8fde\u51fb#r3:\u6316\u6398#r7/9/*/#:\u5feb\u6377\u680f\u7684\u6280\u80fd\u548c\u836f\u54c1#r"
                    + "1:\u4f7f\u7528\u6750\u6599#r0:\u4f7f\u7528\u9041\u5730\u7b26#r"
                    + "\u51b2\u523a\u3001\u653b\u51fb\u548c\u6280\u80fd\u6d88\u8017\u4f53\u529b,\u4f11\u606f\u65f6\u6062\u590d\u3002",
                    GameCanvas.screenWidth - 16, GameCanvas.screenHeight - 30 - GameCanvas.font.getHeight() - 10, false, 0, 0xffffff);
        }
        game.textPager.draw(g, 8, 10 + GameCanvas.font.getHeight());
        if (game.textPager.getPageCount() > 1) {
            g.drawString(game.textPager.getCurrentPage() + " / " + game.textPager.getPageCount(),
                    GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 25, Graphics.HCENTER | Graphics.TOP);
        }
        GameCanvas.drawSoftKeys(g, (byte)-1, (byte)1, 0xffffff);
    }
}

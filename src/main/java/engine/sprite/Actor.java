package engine.sprite;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A table of actors of one category (0 props, 1 monsters and NPCs, 2 traps, 3 hero, 4 effects);
 * methods take the actor's index. Each actor plays an action of its kind's sprite set
 * (SpriteSet): frames with a duration, a body box, an attack box and a velocity, mirrored when
 * the actor is flipped. Each tick update() runs onTurn(i) for every live actor; onTurn ends with
 * animate(i), which advances the frame and runs onSelect(i) when the action's last frame ends.
 * Several names stand for one member: each version of the game's actor classes calls it by its
 * own.
 */
public class Actor {
    /** Pixels a tick that moveTo walks. */
    static final int WALK_STEP = 4;

    /** Whether draw shows this table's actors. */
    public final boolean drawn;
    public byte category;
    public int capacity;
    boolean[] live, flip, hidden, dead, finished, walking;
    int[] x, y, action, phase, tick, targetX, targetY;
    short[] kind, subtype;
    byte[] type, variant, dir, owner, flag, counter;
    String[] name;

    public Actor(boolean drawn) {
        this.drawn = drawn;
        setLayer(0, (byte) 0);
    }

    /** Makes room for capacity actors of the given category; any actor there is dropped. */
    public void setLayer(int capacity, byte category) {
        this.capacity = capacity;
        this.category = category;
        live = new boolean[capacity];
        flip = new boolean[capacity];
        hidden = new boolean[capacity];
        dead = new boolean[capacity];
        finished = new boolean[capacity];
        walking = new boolean[capacity];
        x = new int[capacity];
        y = new int[capacity];
        action = new int[capacity];
        phase = new int[capacity];
        tick = new int[capacity];
        targetX = new int[capacity];
        targetY = new int[capacity];
        kind = new short[capacity];
        subtype = new short[capacity];
        type = new byte[capacity];
        variant = new byte[capacity];
        dir = new byte[capacity];
        owner = new byte[capacity];
        flag = new byte[capacity];
        counter = new byte[capacity];
        name = new String[capacity];
    }

    // ================= hooks =================

    /** The table starts playing. */
    public void onEnter() {
    }

    /** The table stops playing. */
    public void onExit() {
    }

    /** The table was emptied. */
    public void onReset() {
    }

    /** Actor index's turn in this tick; it ends with animate(index). */
    public void onTurn(int index) {
        animate(index);
    }

    /** Actor index's action reached its end. */
    public void onSelect(int index) {
    }

    // ================= the table =================

    /**
     * Puts an actor of sprite set kind in the first free slot and returns its index, -1 when the
     * table is full. type and kind pick its record in MapLoader; owner and dir say who made an
     * effect; action is the action it starts with.
     */
    public int spawn(int x, int y, short kind, byte type, byte variant, boolean flip, String name,
            byte dir, byte owner, byte action, short subtype) {
        for (int i = 0; i < capacity; i++) {
            if (!live[i]) {
                live[i] = true;
                this.x[i] = x;
                this.y[i] = y;
                this.kind[i] = kind;
                this.type[i] = type;
                this.variant[i] = variant;
                this.flip[i] = flip;
                this.name[i] = name;
                this.dir[i] = dir;
                this.owner[i] = owner;
                this.subtype[i] = subtype;
                hidden[i] = dead[i] = finished[i] = walking[i] = false;
                flag[i] = counter[i] = 0;
                setFrame(i, action, 0);
                return i;
            }
        }
        return -1;
    }

    public int addSprite(int x, int y, short kind, byte type, byte variant, boolean flip, String name,
            byte dir, byte owner, byte action, short subtype) {
        return spawn(x, y, kind, type, variant, flip, name, dir, owner, action, subtype);
    }

    /** Frees slot index (now is kept for the callers; removal is always at once). */
    public void remove(int index, boolean now) {
        if (index >= 0 && index < capacity) {
            live[index] = false;
        }
    }

    public void clear() {
        for (int i = 0; i < capacity; i++) {
            live[i] = false;
        }
        onReset();
    }

    /** The first live actor of sprite set id, -1 when there is none. */
    public int indexOf(short id) {
        for (int i = 0; i < capacity; i++) {
            if (live[i] && kind[i] == id) {
                return i;
            }
        }
        return -1;
    }


    /** True when slot index is empty or its actor is not shown. */
    public boolean isHidden(int index) {
        return !live[index] || hidden[index];
    }

    public void setVisible(int index, boolean visible) {
        hidden[index] = !visible;
    }

    /** Marks the actor dead: update() removes it once the tick's turns are done. */
    public void setDead(int index, boolean value) {
        dead[index] = value;
    }

    /** True when slot index holds no actor that can be hit: it is empty or its actor is dead. */
    public boolean isDead(int index) {
        return index >= capacity || !live[index] || dead[index];
    }

    // ================= fields =================

    public int getX(int index) {
        return x[index];
    }

    public int posX(int index) {
        return x[index];
    }

    public int xOf(int index) {
        return x[index];
    }

    public int getY(int index) {
        return y[index];
    }

    public int posY(int index) {
        return y[index];
    }

    public int yOf(int index) {
        return y[index];
    }

    /** The sprite set (kind code). */
    public short getType(int index) {
        return kind[index];
    }

    public short typeOf(int index) {
        return kind[index];
    }

    public int getKindCode(int index) {
        return kind[index];
    }

    public int spriteId(int index) {
        return kind[index];
    }

    /** The record type that, with the kind code, picks the actor's MapLoader record. */
    public int getTypeCode(int index) {
        return type[index];
    }

    public int getVariant(int index) {
        return variant[index];
    }

    public byte dirOf(int index) {
        return dir[index];
    }

    public void setDirection(int index, byte value) {
        dir[index] = value;
    }

    public byte ownerOf(int index) {
        return owner[index];
    }

    public int getTeam(int index) {
        return owner[index];
    }

    public void setTeam(int index, byte value) {
        owner[index] = value;
    }

    public short subtypeOf(int index) {
        return subtype[index];
    }

    public int getKey(int index) {
        return subtype[index];
    }

    public boolean isReversed(int index) {
        return flip[index];
    }

    public boolean flipped(int index) {
        return flip[index];
    }

    public void setReverse(int index, boolean value) {
        flip[index] = value;
    }

    public int getFlag(int index) {
        return flag[index];
    }

    public void setFlag(int index, byte value) {
        flag[index] = value;
    }

    public int getCounter(int index) {
        return counter[index];
    }

    public void setCounter(int index, byte value) {
        counter[index] = value;
    }

    public boolean isFinished(int index) {
        return finished[index];
    }

    public void setFinished(int index, boolean value) {
        finished[index] = value;
    }

    // ================= action and frame =================

    /** The action the actor plays. */
    public int getAction(int index) {
        return action[index];
    }

    public int stateOf(int index) {
        return action[index];
    }

    /** Starts action a at frame number frame. */
    public void setFrame(int index, int a, int frame) {
        action[index] = a;
        phase[index] = frame;
        tick[index] = 0;
    }

    public void setAction(int index, int a, int frame) {
        setFrame(index, a, frame);
    }

    /** The frame number within the action. */
    public int getPhase(int index) {
        return phase[index];
    }

    public int phaseOf(int index) {
        return phase[index];
    }

    /** Ticks spent in the current frame. */
    public int getTick(int index) {
        return tick[index];
    }

    private int[] frame(int index) {
        return SpriteSet.frame(kind[index], action[index], phase[index]);
    }

    public int getSprite(int index) {
        return frame(index)[SpriteSet.SPRITE];
    }

    /** Left edge of a box from the actor's x; mirrored when the actor is flipped. */
    private int left(int index, int box) {
        int[] f = frame(index);
        return flip[index] ? -f[box] - f[box + 2] : f[box];
    }

    public int getBoxLeft(int index) {
        return left(index, SpriteSet.BODY);
    }

    public int offsetX(int index) {
        return getBoxLeft(index);
    }

    public int getOffsetX(int index) {
        return getBoxLeft(index);
    }

    public int getBoxTop(int index) {
        return frame(index)[SpriteSet.BODY + 1];
    }

    public int offsetY(int index) {
        return getBoxTop(index);
    }

    public int getOffsetY(int index) {
        return getBoxTop(index);
    }

    public int getBoxWidth(int index) {
        return frame(index)[SpriteSet.BODY + 2];
    }

    public int width(int index) {
        return getBoxWidth(index);
    }

    public int getSpreadX(int index) {
        return getBoxWidth(index);
    }

    public int getWidth(int index) {
        return getBoxWidth(index);
    }

    public int getBoxHeight(int index) {
        return frame(index)[SpriteSet.BODY + 3];
    }

    public int height(int index) {
        return getBoxHeight(index);
    }

    public int getSpreadY(int index) {
        return getBoxHeight(index);
    }

    public int getHeight(int index) {
        return getBoxHeight(index);
    }

    public int getAltLeft(int index) {
        return left(index, SpriteSet.ATTACK);
    }

    public int getAltTop(int index) {
        return frame(index)[SpriteSet.ATTACK + 1];
    }

    public int getAltWidth(int index) {
        return frame(index)[SpriteSet.ATTACK + 2];
    }

    public int getAltHeight(int index) {
        return frame(index)[SpriteSet.ATTACK + 3];
    }

    /** The current frame's velocity; mirrored when the actor is flipped. */
    public int velX(int index) {
        int vx = frame(index)[SpriteSet.VELOCITY];
        return flip[index] ? -vx : vx;
    }

    public int getDx(int index) {
        return velX(index);
    }

    public int velY(int index) {
        return frame(index)[SpriteSet.VELOCITY + 1];
    }

    public int getDy(int index) {
        return velY(index);
    }

    // ================= movement =================

    /** Moves actor index by (dx, dy). */
    public void setOffset(int index, byte dx, byte dy) {
        x[index] += dx;
        y[index] += dy;
    }

    /** Puts actor index at (x, y). */
    public void teleport(int index, int x, int y) {
        this.x[index] = x;
        this.y[index] = y;
        walking[index] = false;
    }

    /** Actor index walks to (x, y), WALK_STEP pixels a tick. */
    public void moveTo(int index, int x, int y) {
        targetX[index] = x;
        targetY[index] = y;
        walking[index] = true;
    }

    public boolean hasArrived(int index) {
        return !walking[index];
    }

    private static int step(int from, int to) {
        return from + Math.max(-WALK_STEP, Math.min(WALK_STEP, to - from));
    }

    // ================= ticking and drawing =================

    /** One tick: every live actor walks and takes its turn; then the dead are removed. */
    public void update() {
        for (int i = 0; i < capacity; i++) {
            if (live[i] && !dead[i]) {
                if (walking[i]) {
                    x[i] = step(x[i], targetX[i]);
                    y[i] = step(y[i], targetY[i]);
                    walking[i] = x[i] != targetX[i] || y[i] != targetY[i];
                }
                onTurn(i);
            }
        }
        for (int i = 0; i < capacity; i++) {
            if (dead[i]) {
                live[i] = dead[i] = false;
            }
        }
    }

    /**
     * Advances actor index's animation by a tick. When the last frame of its action ends, the
     * action-end hook runs and, unless it started another action, the action starts over.
     */
    public void animate(int index) {
        if (!live[index] || ++tick[index] < frame(index)[SpriteSet.TICKS]) {
            return;
        }
        tick[index] = 0;
        if (++phase[index] < SpriteSet.frames(kind[index], action[index])) {
            return;
        }
        int a = action[index];
        phase[index] = SpriteSet.frames(kind[index], a) - 1;
        onSelect(index);
        if (action[index] == a && phase[index] == SpriteSet.frames(kind[index], a) - 1) {
            phase[index] = 0;
        }
    }

    /** Draws actor index, its feet at its (x, y), with the view's top left at (viewX, viewY). */
    public void draw(Graphics g, int index, int viewX, int viewY) {
        Image image = SpriteSet.image(kind[index]);
        if (image != null) {
            g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(),
                    flip[index] ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
                    x[index] - viewX, y[index] - viewY, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }
}

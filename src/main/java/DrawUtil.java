/*
 * Static helpers for a game on the MIDP lcdui API: input key constants, integer math and random
 * values, rectangle overlap and point-in-rectangle tests, image loading and drawing, bitmap digit
 * text, and obstacle-aware movement. The movement code asks Camera.getCell about the cells at the
 * corners of an actor's box and then hands the result to Actor.move. The two random helpers draw
 * from MainCanvas.random. drawDigits reads the static ALIGN bit values.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engine.resource.loader.ResourceLoader;
import engine.core.Actor;
import engine.core.Camera;
import engine.core.GameBase;

public class DrawUtil extends GameBase {

	/**
	 * The digit, star and hash constants hold the character codes of those keys.
	 */
	public static final byte	DIGIT_0			= '0';

	public static final byte	DIGIT_1			= '1';

	public static final byte	DIGIT_2			= '2';

	public static final byte	DIGIT_3			= '3';

	public static final byte	DIGIT_4			= '4';

	public static final byte	DIGIT_5			= '5';

	public static final byte	DIGIT_6			= '6';

	public static final byte	DIGIT_7			= '7';

	public static final byte	DIGIT_8			= '8';

	public static final byte	DIGIT_9			= '9';

	public static final byte	STAR_CHAR		= '*';

	public static final byte	HASH_CHAR		= '#';

	public static final byte	DIR_UP			= 0x01;

	public static final byte	DIR_DOWN		= 0x06;

	public static final byte	DIR_LEFT		= 0x02;

	public static final byte	DIR_RIGHT		= 0x05;

	public static final byte	DIR_FIRE		= 0x08;

	public static final byte	KEY_3			= 0x03;

	public static final byte	KEY_4			= 0x04;

	public static boolean				enabled			= true;

	public static int abs(int value)
	{
		return value >= 0 ? value : -value;
	}

	/**
	 * Boxes overlap when the gap between their centres is less than half the sum of their sizes on
	 * both axes. For example, boxes at x 0 and 8, both 10 wide, have centres 5 and 13; the gap of
	 * 8 is below 10, so they overlap on x.
	 */
	public static boolean isColliding(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh)
	{
		// 计算两个矩形中心贴图间的x轴距离=各自中心点的距离
		final int xDistance = abs((ax + (aw >> 1)) - (bx + (bw >> 1)));
		// 计算两个矩形中心贴图间的y轴距离=各自中心点的距离
		final int yDistance = abs((ay + (ah >> 1)) - (by + (bh >> 1)));
		// 判断碰撞
		if ((xDistance < abs((aw + bw) >> 1)) && (yDistance < abs((ah + bh) >> 1)))
			return true;
		return false;
	}

	/**
	 * Returns null when the resource at "/" + name + ".dat" can't be read, so callers must check
	 * for null.
	 */
	public static Image loadImage(String name)
	{
		Image pngImage = null;

		try
		{
			pngImage = ResourceLoader.loadImage("/" + name + ".dat");
		}
		catch (IOException e)
		{
		}
		return pngImage;
	}
	
	public static void drawImageRegion(Image image, Graphics g, int x, int y, int anchor)
	{
		// drawRegion with transform 0 draws the whole image untransformed, placed by the given
		// anchor.
		g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), x, y, anchor, 0);
	}
	
	public static int randomBelow(int max)
	{
		if (max == 0)
			return 0;

		// nextInt() % max keeps the sign of nextInt(), so the result lies strictly between -max
		// and max.
		return MainCanvas.random.nextInt() % max;
	}

	public static int randomBetween(int from, int to)
	{
		if (from == to)
			return from;
		// The result lies from `from` toward `to`, short of it: from 5 to 9 gives 5 to 8, from 5
		// to 1 gives 5 down to 2.
		return from + (to < from ? -1 : 1) * abs(randomBelow(Math.abs(to - from)));
	}

	public static int scaleProportion(int current, int total, int scale)
	{
		if (total == 0 || current == 0)
			return 0;
		// Scaling by 1000 before dividing keeps three decimal places of the ratio. For example, 3
		// of 4 at scale 200 gives 3000/4 = 750, then 750*200/1000 = 150.
		return current * 1000 / total * scale / 1000;
	}
	
	/**
	 * Each axis probes the two corners on its leading edge. If both are blocked, the actor stays
	 * still on that axis. If one is blocked and checkObstacle is set, the actor moves 2 sideways,
	 * away from the blocked corner.
	 */
	public static void adjustMove(Actor actor, int type, int lefttop_x, int lefttop_y, 
			int rightdown_x, int rightdown_y, int dx, int dy, int flag, boolean checkObstacle)
	{
		//针对障碍物的检测：移动方向上两个角都被挡住则不能移动，只挡住一个角时 checkObstacle 为 true 则侧向滑动
		int moveX = 0, moveY = 0;
		if (dy > 0)
		{
			if (Camera.getCell(lefttop_x, rightdown_y + dy) == flag && Camera.getCell(rightdown_x, rightdown_y + dy) == flag)
			{
				moveY = 0;
			}
			else if (Camera.getCell(lefttop_x, rightdown_y + dy) == flag)
			{
				moveY = 0;
				if (checkObstacle)
					moveX = 2;
			}
			else if (Camera.getCell(rightdown_x, rightdown_y + dy) == flag)
			{
				moveY = 0;
				if (checkObstacle)
					moveX = -2;
			}
			else
			{
				moveY = dy;
			}
		}
		else if (dy < 0)
		{
			if (Camera.getCell(lefttop_x, lefttop_y + dy) == flag && Camera.getCell(rightdown_x, lefttop_y + dy) == flag)
			{
				moveY = 0;
			}
			else if (Camera.getCell(lefttop_x, lefttop_y + dy) == flag)
			{
				moveY = 0;
				if (checkObstacle)
					moveX = 2;
			}
			else if (Camera.getCell(rightdown_x, lefttop_y + dy) == flag)
			{
				moveY = 0;
				if (checkObstacle)
					moveX = -2;
			}
			else
			{
				moveY = dy;
			}
		}

		// The horizontal pass runs after the vertical one. A nonzero dx therefore replaces any
		// slide moveX set above, and a horizontal slide replaces moveY.
		if (dx > 0)
		{
			if (Camera.getCell(rightdown_x + dx, lefttop_y) == flag && Camera.getCell(rightdown_x + dx, rightdown_y) == flag)
			{
				moveX = 0;
			}
			else if (Camera.getCell(rightdown_x + dx, lefttop_y) == flag)
			{
				moveX = 0;
				if (checkObstacle)
					moveY = 2;
			}
			else if (Camera.getCell(rightdown_x + dx, rightdown_y) == flag)
			{
				moveX = 0;
				if (checkObstacle)
					moveY = -2;
			}
			else
			{
				moveX = dx;
			}
		}
		else if (dx < 0)
		{
			if (Camera.getCell(lefttop_x + dx, lefttop_y) == flag && Camera.getCell(lefttop_x + dx, rightdown_y) == flag)
			{
				moveX = 0;
			}
			else if (Camera.getCell(lefttop_x + dx, lefttop_y) == flag)
			{
				moveX = 0;
				if (checkObstacle)
					moveY = 2;
			}
			else if (Camera.getCell(lefttop_x + dx, rightdown_y) == flag)
			{
				moveX = 0;
				if (checkObstacle)
					moveY = -2;
			}
			else
			{
				moveX = dx;
			}
		}
		// Casting to byte wraps any step outside -128..127.
		actor.move(type, (byte) moveX, (byte) moveY);
	}
	
	/**
	 * 判定值是否在区间内
	 * @param value 被判定值
	 * @param min 区间最小值
	 * @param max 区间最大值
	 * @return	是否在区间内
	 */
	static boolean inRange(int value, int min, final int max)
	{
		// The range is half-open: min is inside and max is outside.
		return value >= min && value < max;
	}
	
	/**
	 * 判定点是否在矩形内
	 * @param x 点的x坐标
	 * @param y 点的y坐标
	 * @param rectX 矩形的x坐标
	 * @param rectY 矩形的y坐标
	 * @param width	矩形的宽度
	 * @param height 矩形的高度
	 * @return 点是否在矩形内
	 */
	static boolean inRect(int x, int y, int rectX, int rectY, int width, int height)
	{
		// The left and top edges count as inside; the right and bottom edges do not.
		return inRange(x, rectX, rectX + width) && inRange(y, rectY, rectY + height);
	}

	public static final byte	LEFT_SOFT_KEY				= -6;

	public static final byte	RIGHT_SOFT_KEY				= -7;
	
	public static final byte	RIGHT_SOFT_KEY_ALT				= -7;

	public static final byte	LEFT_SOFT_KEY_ALT			= -6;
	
	static byte ALIGN_START = 1;
	static byte ALIGN_END = 2;
	static byte ALIGN_TOP = 4;
	static byte ALIGN_BOTTOM = 8;
	/**
	 * The centre values are both edge bits combined: 3 = START|END and 12 = TOP|BOTTOM.
	 */
	static byte ALIGN_CENTER_X = 3;
	static byte ALIGN_CENTER_Y = 12;
	
	/**
	 * align1 is the index in digits of the glyph for 0, and every glyph is drawn as wide as that
	 * one. For example, "12" with 8-pixel glyphs centred on x starts at x - 8.
	 */
	static void drawDigits(Graphics g, Image[] digits, String text,
    		int x, int y, int align, int align1)
    {
		int i, digit, width, height;
		width = text.length() * digits[align1].getWidth();
		height = digits[align1].getHeight();
		int tx = x, ty = y;
		// The centre test must come first because the centre mask also contains the END bit.
		if ((align & ALIGN_CENTER_X) == ALIGN_CENTER_X)
		{
			tx -= width / 2;
		}
		else if ((align & ALIGN_END) == ALIGN_END)
		{
			tx -= width;
		}
		if ((align & ALIGN_CENTER_Y) == ALIGN_CENTER_Y)
		{
			ty -= height / 2;
		}
		else if ((align & ALIGN_BOTTOM) == ALIGN_BOTTOM)
		{
			ty -= height;
		}
		for (i = 0; i < text.length(); i++)
		{
			if(text.substring(i,i+1).equals("/")){
				// The "/" glyph sits 13 slots after the 0 glyph.
				digit=13;
			}
			else{
				// Any character other than a digit or "/" makes parseInt throw
				// NumberFormatException.
				digit=Integer.parseInt(text.substring(i,i+1));
			}
			g.drawImage(digits[align1 + digit], tx, ty, 0);
			tx += digits[align1].getWidth();
		}
    }
}

/*
 * Runs a startup sequence and draws the confirm dialogs that go with it. The constructor loads
 * eight frame images and three logos from /logo_s, and paint draws according to phase, then
 * advances tick once per call. The logo screen moves itself to the splash after 15 ticks, unless
 * hasEndScreen is set; in that case it shows a soft-key bar, sets reachedEnd, and waits for
 * handleSplashKey to call start. The splash shows three centred images in turn and sets
 * splashDone, which the caller must poll. The static dialog and key methods read the screen size
 * and confirmOnLeft that the constructor stores, so an instance must be built first.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/*
 * LogoScreen 游戏启动画面
 * 三个阶段，由 phase 区别
 * 0：游戏 logo、评分，以及左右软键图标
 * 1：splash 依次显示各 logo，黑色背景
 * 2：无内容
 */

public class LogoScreen {
	/**
	 * drawLogo and drawSplash use these by index: 0 and 1 are the unfilled and filled stars, 2 is
	 * the badge, 3 sits above the strip, 4 is the tiled strip, 5 and 6 are the soft-key icons, and
	 * 7 is the first splash image.
	 */
	Image[] frames;
	Image gameLogo, cpLogo, spLogo;
	/**
	 * These are static so that the static dialog methods, which have no instance, can lay out to
	 * the same screen.
	 */
	static int screenWidth, screenHeight;
	/**
	 * drawLogo also treats -1 as "no rating row".
	 */
	byte rating;//0~5
	byte phase = 0;
	/**
	 * paint increments this after drawing, so the first frame of each phase sees 0.
	 */
	int tick=0;
	byte lastPhase = 0;
	int extraTick = 0;
	/**
	 * When this is false, every key handler swaps its left and right codes, and every dialog draws
	 * its confirm label on the right.
	 */
	static boolean confirmOnLeft = true;
	/**
	 * handleSplashKey ignores keys until drawLogo has drawn the soft-key bar.
	 */
	boolean reachedEnd = false;
	/**
	 * This is set once the splash passes tick 45, and nothing here clears it.
	 */
	boolean splashDone = false;
	boolean hasEndScreen = false;
	Player player = null;

	public LogoScreen(int width, int height, int rating, boolean confirmOnLeft,
			boolean hasEndScreen) {
		screenWidth = width;
		screenHeight = height;
		this.rating = (byte) rating;
		LogoScreen.confirmOnLeft = confirmOnLeft;
		this.hasEndScreen = hasEndScreen;
		frames = new Image[8];
		try {	
			for (int i = 0; i < frames.length; i++) {
				frames[i] = Image.createImage("/logo_s/" + i + ".png");
			}
			gameLogo = Image.createImage("/logo_s/GameLogo.png");
			cpLogo = Image.createImage("/logo_s/CPLogo.png");
			spLogo = Image.createImage("/logo_s/SPLogo.png");
		} catch (Exception e) {
			System.out.println("ShowLogo Load Image Error");
		}
	}

	public void releaseResources() {
		if (frames != null) {
			for (int i = 0; i < frames.length; i++) {
				frames[i] = null;
			}
			frames = null;
		}
		gameLogo = null;
		cpLogo = null;
		spLogo = null;
		// MediaException from stop is caught so that close still runs and the reference is
		// dropped.
		if (player != null) {
			try {
				player.stop();
			} catch (MediaException e) {
				e.printStackTrace();
			}
			player.close();
			player = null;
		}
	}

	public void paint(Graphics g) {
		switch (phase) {
			case 0:
				drawLogo(g);
				break;
			case 1:
				drawSplash(g);
				break;
			case 2:
				drawEmpty(g);
			default:
				break;
		}
		tick++;
	}

	private void drawLogo(Graphics g) {
		g.setColor(0x00);
		g.fillRect(0, 0, screenWidth, screenHeight);
		int sum = gameLogo.getHeight() + 10 + frames[2].getHeight();
		int y = 20;
		g.drawImage(gameLogo, screenWidth/2, y, Graphics.HCENTER
				| Graphics.TOP);
		// Width of the rating row: badge, five stars with 1px gaps, and margins. With a 40px
		// badge, 12px stars and a 240px screen, rowWidth = 3+40+60+5 = 108 and rowX = 66, so
		// stars start at x = 109, 122, and so on.
		int rowWidth = 3 + frames[2].getWidth() + frames[0].getWidth() * 5 + 5;
		int rowX = (screenWidth - rowWidth) / 2;
		// A rating of -1 hides the row and centres the badge; otherwise the first rating stars
		// are filled.
		if (rating != -1) {
			// For a rating of 3, stars 0 to 2 use frames[1] and stars 3 and 4 use frames[0]. Each
			// star sits starWidth+1 further right, 20px below the game logo, while the badge sits
			// 10px below it.
			for (int i = 0; i < 5; i++) {
				if (i < rating)
					g.drawImage(frames[1], rowX + 3 + frames[2].getWidth()
							+ i * frames[0].getWidth() + i, y +20
							+gameLogo.getHeight(), 0);
				else
					g.drawImage(frames[0], rowX + 3 + frames[2].getWidth()
							+ i * frames[0].getWidth() + i, y +20
							+gameLogo.getHeight(), 0);
			}
			g.drawImage(frames[2], rowX, y + 10 +gameLogo.getHeight(),
					0);
		} else
			g.drawImage(frames[2], (screenWidth-frames[2].getWidth())/2,
					y +gameLogo.getHeight(), 0);
		// Because tick is incremented after drawing, this first holds on the 17th paint of the
		// phase. Without an end screen, control switches to the splash with tick reset; otherwise
		// the bar is redrawn on every frame from then on.
		if (tick > 15) {
			if (!hasEndScreen) {
				tick = 0;
				phase = 1;
			} else {
				reachedEnd = true;
				// frames[3] is stacked directly above the strip row, which sits above the icon
				// row, leaving a few pixels of margin at the bottom.
				g.drawImage(frames[3], screenWidth/2, screenHeight- 5
						- frames[5].getHeight() - frames[4].getHeight()
						- frames[3].getHeight(), Graphics.HCENTER
						| Graphics.TOP);
				// Adding one tile covers the remainder. For example, a 240px screen with 32px
				// tiles draws 8 tiles, which cover 256px.
				for (int i = 0; i < (screenWidth) / frames[4].getWidth() + 1; i++) {
					g.drawImage(frames[4], i * frames[4].getWidth(), screenHeight
							- 4 - frames[5].getHeight() - frames[4].getHeight(),
							0);
				}
				// frames[5] goes on the confirm side and frames[6] on the opposite side.
				if (confirmOnLeft) {
					g.drawImage(frames[5], 2, screenHeight- 2 - frames[5].getHeight(),
							0);
					g.drawImage(frames[6], screenWidth- 2 - frames[6].getWidth(),
							screenHeight- 2 - frames[6].getHeight(), 0);
				} else {
					g.drawImage(frames[6], 2, screenHeight- 2
							- frames[6].getHeight(), 0);
					g.drawImage(frames[5], screenWidth- 2 - frames[5].getWidth(),
							screenHeight- 2 - frames[5].getHeight(), 0);
				}
			}
		}
	}

	private void drawSplash(Graphics g) {
		g.setColor(0x00);
		g.fillRect(0, 0, screenWidth, screenHeight);
		// Ticks 0 to 14 show frames[7], 15 to 29 show spLogo, and 30 to 44 show cpLogo. Tick 45 is
		// plain black, and splashDone is first set at tick 46.
		if (tick < 15) {
			g.drawImage(frames[7], screenWidth/2, screenHeight/2,
					Graphics.HCENTER | Graphics.VCENTER);
		} else if (tick >= 15 && tick < 30) {
			g.drawImage(spLogo, screenWidth/2, screenHeight/2,
					Graphics.HCENTER | Graphics.VCENTER);
		} else if (tick >= 30 && tick < 45) {
			g.drawImage(cpLogo, screenWidth/2, screenHeight/2,
					Graphics.HCENTER | Graphics.VCENTER);
		}
		if (tick > 45)
			splashDone = true;
	}

	private void drawEmpty(Graphics g) {
	}

	/**
	 * This enters the splash only from phase 0, so repeated calls do nothing. The argument does
	 * not change the outcome.
	 */
	public void start(boolean returnToGame) {
		if (phase == 0) {
			phase = 1;
			tick = 0;
		}
	}
	/**
	 * Both dialogs load this lazily. handleExitKey drops it when the exit dialog is dismissed, and
	 * the next draw reloads it.
	 */
	static Image backImage;


	/**
	 * This is 0 for the first exit screen and 1 for the second. handleExitKey sets it to 1, and
	 * nothing here sets it back to 0.
	 */
	static int exitStage = 0;

	public static void drawVisitPrompt(Graphics g) {
		if (LogoScreen.backImage == null) {
			try {
				LogoScreen.backImage = Image.createImage("/logo_s/back.png");

			} catch (Exception e) {
				System.out.println("DrawExit Load Image Error");
			}
		}
		g.setColor(0);
		g.fillRect(0, 0, LogoScreen.screenWidth, LogoScreen.screenHeight);
		g.drawImage(LogoScreen.backImage, LogoScreen.screenWidth / 2,
				LogoScreen.screenHeight / 2, Graphics.HCENTER
						| Graphics.VCENTER);
		g.setColor(0xffffff);
		g.drawString("你确定要访问", LogoScreen.screenWidth / 2,
				LogoScreen.screenHeight / 2 - 25, Graphics.TOP
						| Graphics.HCENTER);
		g.drawString("游戏频道吗？", LogoScreen.screenWidth / 2,
				LogoScreen.screenHeight / 2, Graphics.TOP
						| Graphics.HCENTER);
		// The confirm label goes on the same side as the key that handleVisitKey treats as
		// confirm.
		if (LogoScreen.confirmOnLeft) {
			g.drawString("确认", 2, LogoScreen.screenHeight - 25,
					0);
			g.drawString("返回", LogoScreen.screenWidth - 2
					- g.getFont().stringWidth("返回"),
					LogoScreen.screenHeight - 25, 0);
		} else {
			g.drawString("返回", 2, LogoScreen.screenHeight - 25,
					0);
			g.drawString("确认", LogoScreen.screenWidth - 2
					- g.getFont().stringWidth("确认"),
					LogoScreen.screenHeight - 25, 0);
		}
	}

	/**
	 * Stage 0 shows the quit question with confirm and back labels. Stage 1 shows only the soft
	 * labels, with exit in place of back.
	 */
	public static void drawExitDialog(Graphics g) {
		if (LogoScreen.exitStage == 0) {
			if (LogoScreen.backImage == null) {
				try {
					LogoScreen.backImage = Image
							.createImage("/logo_s/back.png");
				} catch (Exception e) {
					System.out.println("DrawExit Load Image Error");
				}
			}
			g.setColor(0);
			g.fillRect(0, 0, LogoScreen.screenWidth, LogoScreen.screenHeight);
			g.drawImage(LogoScreen.backImage, LogoScreen.screenWidth / 2,
					LogoScreen.screenHeight / 2, Graphics.HCENTER
							| Graphics.VCENTER);
			g.setColor(0xffffff);
			g.drawString("确认退出", LogoScreen.screenWidth / 2,
					LogoScreen.screenHeight / 2, Graphics.TOP
							| Graphics.HCENTER);
			if (LogoScreen.confirmOnLeft) {
				g.drawString("确认", 2, LogoScreen.screenHeight - 25,
						0);
				g.drawString("返回", LogoScreen.screenWidth - 2
						- g.getFont().stringWidth("返回"),
						LogoScreen.screenHeight - 25, 0);
			} else {
				g.drawString("返回", 2, LogoScreen.screenHeight - 25,
						0);
				g.drawString("确认", LogoScreen.screenWidth - 2
						- g.getFont().stringWidth("确认"),
						LogoScreen.screenHeight - 25, 0);
			}
		} else {
			if (LogoScreen.backImage == null) {
				try {
					LogoScreen.backImage = Image
							.createImage("/logo_s/back.png");
				} catch (Exception e) {
					System.out.println("DrawExit Load Image Error");
				}
			}
			g.setColor(0);
			g.fillRect(0, 0, LogoScreen.screenWidth, LogoScreen.screenHeight);
			g.drawImage(LogoScreen.backImage, LogoScreen.screenWidth / 2,
					LogoScreen.screenHeight / 2, Graphics.HCENTER
							| Graphics.VCENTER);
			g.setColor(0xffffff);
			if (LogoScreen.confirmOnLeft) {
				g.drawString("确认", 2, LogoScreen.screenHeight - 25,
						0);
				g.drawString("退出", LogoScreen.screenWidth - 2
						- g.getFont().stringWidth("退出"),
						LogoScreen.screenHeight - 25, 0);
			} else {
				g.drawString("退出", 2, LogoScreen.screenHeight - 25,
						0);
				g.drawString("确认", LogoScreen.screenWidth - 2
						- g.getFont().stringWidth("确认"),
						LogoScreen.screenHeight - 25, 0);
			}
		}
	}

	/**
	 * The method returns -1 when the dialog stays open, 0 when the back key dismisses it in stage
	 * 0, and 1 when stage 1 is finished. In the swap, for example, with confirmOnLeft false, left
	 * -6 and right -7 become left -7 and right -6, so the right key confirms.
	 */
	public static int handleExitKey(int key, int left, int right, int fire,
			int keyOk, MIDlet midlet) {
		int n = left;
		if(!LogoScreen.confirmOnLeft)
		{
			left = right;
			right = n;
		}
		if (LogoScreen.exitStage == 0) {
			// Confirming at stage 0 only advances to stage 1 and returns -1, so the caller keeps
			// showing the dialog.
			if (key == fire || key == left || key == keyOk) {
				exitStage = 1;
			} else if (key == right) {
				backImage = null;//释放资源
				return 0;
			}
		} else {
			if (key == fire || key == left || key == keyOk) {
				try {
					// A failed request is only printed, and the method still returns 1.
					midlet.platformRequest("http://games.portal.example/wap/s.do?j=3channel");
				} catch (ConnectionNotFoundException e) {
					e.printStackTrace();
				}
				return 1;
			} else if (key == right) {
				return 1;
			}
		}
		return -1;
	}

	/**
	 * The method returns 1 after attempting the request on confirm, 0 on back, and -1 for any
	 * other key.
	 */
	public static int handleVisitKey(int key, int left, int right, int fire,
			int keyOk, MIDlet midlet) {
		int n = left;
		if(!confirmOnLeft)
		{
			left = right;
			right = n;
		}
		if (key == fire || key == left || key == keyOk) {
			try {
				midlet.platformRequest("http://wap.portal.example/gamecms/go/jpgd?cpId=CP_ID_PLACEHOLDER&contentId=CONTENT_ID_PLACEHOLDER");
			} catch (ConnectionNotFoundException e) {
				e.printStackTrace();
			}
			return 1;
		} else if (key == right) {
			return 0;
		}
		return -1;
	}
	/**
	 * These latch the first decision made on the end screen.
	 */
	boolean handled = false;
	boolean result = false;

	/**
	 * Before reachedEnd, the method returns ret unchanged. Once a confirm or back key has been
	 * handled, every later call returns the saved result whatever the key is. Either choice calls
	 * start, which enters the splash.
	 */
	public boolean handleSplashKey(int key, int left, int right, int fire,
			int keyOk, boolean ret) {
		if (handled) {
			return result;
		}
		int n = left;
		if(!LogoScreen.confirmOnLeft)
		{
			left = right;
			right = n;
		}
		if (reachedEnd) {
			if (key == keyOk || key == fire || key == left) {
				handled = true;
				start(true);
				ret = true;
				result = true;
			} else if (key == right) {
				handled = true;
				start(false);
				ret = false;
				result = false;
			}
		}
		return ret;
	}
}

/*
 * Shows a start-up splash and holds the shared exit and external-link prompts. paint dispatches on
 * phase: 0 draws the game logo with a star row and an optional button bar, 1 draws a still intro,
 * and 2 plays frameLayout frames. frameCounter counts paints within a phase and drives each
 * transition. The static prompt and key methods read screenWidth, screenHeight and confirmOnLeft,
 * which only the constructor sets, so an instance must be built before they are used. The key
 * handlers return -1 to stay on the prompt, 0 to leave it and 1 when finished.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public class SplashScreen {
    /**
     * Holds /logo/0.png to /logo/11.png. Index 0 backs the intro and the animation; 2 and 1 mark
     * reached and unreached star slots; 3 is drawn before the star row; 8 to 11 form the button
     * bar.
     */
    Image[] logoFrames;
    Image gameLogo;
    Image cpLogo;
    Image spLogo;
    /**
     * These are static so the static prompt methods use the size given to the last constructed
     * instance; they stay 0 until one is built.
     */
    static int screenWidth;
    static int screenHeight;
    /**
     * -1 hides the star row; otherwise values up to 5 are meaningful.
     */
    byte starCount;
    /**
     * 0 is logo, 1 intro, 2 animation. The code here only moves the phase forward.
     */
    byte phase = 0;
    /**
     * Counts paints since the current phase began; it is reset on each phase change.
     */
    int frameCounter = 0;
    byte animIndex = 0;
    /**
     * Counts animation paints separately from frameCounter; animIndex advances on even ticks.
     */
    int tick = 0;
    static boolean confirmOnLeft = true;
    /**
     * Set once the button bar has been drawn; handleChoiceKey ignores keys until then.
     */
    boolean buttonsReady = false;
    boolean animDone = false;
    boolean withButtons = false;
    Player music = null;
    static Image exitBack;
    /**
     * Each row is one animation frame. Each entry is {image id, x, y}, with the offsets measured
     * from the backdrop's top-left corner. A row of {-1} draws only the backdrop.
     */
    int[][][] frameLayout = new int[][][]{
            {{3, 14, 81}, {4, 66, 87}}, 
            {{3, 14, 91}, {4, 66, 97}}, 
            {{-1}}, 
            {{5, 64, 68}}, 
            {{-1}}, 
            {{5, 64, 68}, {6, 114, 73}}, 
            {{6, 10, 73}, {7, 114, 73}}, 
            {{7, 10, 73}, {6, 114, 73}, {5, 64, 68}}, 
            {{6, 10, 73}, {7, 114, 73}}, 
            {{3, 64, 95}, {5, 115, 70}}, 
            {{3, 64, 81}, {5, 12, 70}}, 
            {{3, 64, 81}, {5, 115, 70}}, 
            {{3, 64, 81}, {30, 12, 90}}, 
            {{3, 64, 81}, {30, 12, 81}, {5, 115, 70}}, 
            {{3, 64, 81}, {30, 12, 81}, {31, 115, 90}}, 
            {{3, 64, 81}, {30, 12, 81}, {31, 115, 81}}
    };
    /**
     * 0 shows the first exit question; any other value shows the second screen.
     */
    static int exitMode = 0;
    /**
     * Once a choice is made, handleChoiceKey keeps returning choiceResult.
     */
    boolean choiceMade = false;
    boolean choiceResult = false;

    /**
     * All images load inside one try, so the first failing image stops the loop and leaves it and
     * the later images null.
     */
    public SplashScreen(int w, int h, int starCount, boolean confirmOnLeft, boolean showButtons) {
        SplashScreen.screenWidth = w;
        SplashScreen.screenHeight = h;
        this.starCount = (byte) starCount;
        SplashScreen.confirmOnLeft = confirmOnLeft;
        this.withButtons = showButtons;
        this.logoFrames = new Image[12];
        int i = 0;
        try {
            for (i = 0; i < this.logoFrames.length; ++i) {
                this.logoFrames[i] = Image.createImage("/logo/" + i + ".png");
            }
            this.gameLogo = Image.createImage("/logo/GameLogo.png");
            this.cpLogo = Image.createImage("/logo/CPLogo.png");
            this.spLogo = Image.createImage("/logo/SPLogo.png");
        } catch (Exception e) {
            System.out.println("ShowLogo Load Image Error");
        }
        // Music is optional; on failure music stays null and playMusic plays nothing.
        try {
            // realize must come before getControl so that the VolumeControl is available; 50 sits
            // in the middle of its 0–100 range.
            this.music = Manager.createPlayer("".getClass().getResourceAsStream("/logo/sound1.mid"), "audio/midi");
            this.music.realize();
            ((VolumeControl) this.music.getControl("VolumeControl")).setLevel(50);
        } catch (Exception e) {
            System.out.println("ShowLogo Load mid Error");
        }
    }

    /**
     * Drops every image and the layout for collection. An exception from stop is printed, and
     * close still runs afterwards.
     */
    public void release() {
        int i;
        if (this.logoFrames != null) {
            for (i = 0; i < this.logoFrames.length; ++i) {
                this.logoFrames[i] = null;
            }
            this.logoFrames = null;
        }
        this.gameLogo = null;
        this.cpLogo = null;
        this.spLogo = null;
        this.frameLayout = null;
        if (this.music != null) {
            try {
                this.music.stop();
            } catch (MediaException e) {
                e.printStackTrace();
            }
            this.music.close();
            this.music = null;
        }
    }

    /**
     * frameCounter is bumped after drawing, so each phase's thresholds count whole paints.
     */
    public void paint(Graphics g) {
        switch (this.phase) {
            case 0: {
                this.drawLogoPhase(g);
                break;
            }
            case 1: {
                this.drawIntro(g);
                break;
            }
            case 2: {
                this.drawAnimation(g);
                break;
            }
        }
        ++this.frameCounter;
    }

    private void drawLogoPhase(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // Centres the logo and label block, lifted by half the logo height. For example, with a
        // 320 px screen, a 100 px logo and a 20 px label: (320 − 130 − 50) / 2 = 70.
        int topY = (screenHeight - (this.gameLogo.getHeight() + 10 + this.logoFrames[3].getHeight()) - this.gameLogo.getHeight() / 2) / 2;
        g.drawImage(this.gameLogo, screenWidth / 2, topY, 17);
        // The row is the label width, a 3 px gap, and five stars with one extra pixel per star. A
        // 40 px label and 10 px stars give 98 px, so on a 176 px screen startX is 39.
        int totalStarW = this.logoFrames[3].getWidth() + 3 + 5 * this.logoFrames[1].getWidth() + 5;
        int startX = (screenWidth - totalStarW) / 2;
        // A star count of -1 hides the star row and centres the label; otherwise that many filled
        // stars are drawn, then empty ones up to five, after the label.
        if (this.starCount != -1) {
            for (int i = 0; i < 5; ++i) {
                if (i < this.starCount) {
                    g.drawImage(this.logoFrames[2], startX + this.logoFrames[3].getWidth() + 3 + i * this.logoFrames[1].getWidth() + i, topY + this.gameLogo.getHeight() + 20, 0);
                    continue;
                }
                g.drawImage(this.logoFrames[1], startX + this.logoFrames[3].getWidth() + 3 + i * this.logoFrames[1].getWidth() + i, topY + this.gameLogo.getHeight() + 20, 0);
            }
            g.drawImage(this.logoFrames[3], startX, topY + this.gameLogo.getHeight() + 10, 0);
        } else {
            g.drawImage(this.logoFrames[3], (screenWidth - this.logoFrames[3].getWidth()) / 2, topY + this.gameLogo.getHeight() + 10, 0);
        }
        // After 15 paints the screen either moves straight on to the intro or waits on the button
        // bar, which keeps it in phase 0 until playMusic is called.
        if (this.frameCounter > 15) {
            if (!this.withButtons) {
                this.phase = 1;
                this.frameCounter = 0;
            } else {
                this.buttonsReady = true;
                // Anchor 17 is HCENTER|TOP. Image 8 sits above the strip, which sits above the
                // soft key images.
                g.drawImage(this.logoFrames[8], screenWidth / 2, screenHeight - this.logoFrames[10].getHeight() - 5 - this.logoFrames[9].getHeight() - this.logoFrames[8].getHeight(), 17);
                // width / tileWidth + 1 tiles cover the remainder; for example, a 176 px screen
                // with 40 px tiles draws 5 tiles, 200 px in all.
                for (int j = 0; j < screenWidth / this.logoFrames[9].getWidth() + 1; ++j) {
                    g.drawImage(this.logoFrames[9], j * this.logoFrames[9].getWidth(), screenHeight - this.logoFrames[10].getHeight() - 4 - this.logoFrames[9].getHeight(), 0);
                }
                if (confirmOnLeft) {
                    g.drawImage(this.logoFrames[10], 2, screenHeight - this.logoFrames[10].getHeight() - 2, 0);
                    g.drawImage(this.logoFrames[11], screenWidth - this.logoFrames[11].getWidth() - 2, screenHeight - this.logoFrames[11].getHeight() - 2, 0);
                } else {
                    g.drawImage(this.logoFrames[11], 2, screenHeight - this.logoFrames[11].getHeight() - 2, 0);
                    g.drawImage(this.logoFrames[10], screenWidth - this.logoFrames[10].getWidth() - 2, screenHeight - this.logoFrames[10].getHeight() - 2, 0);
                }
            }
        }
    }

    private void drawIntro(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        int offsetX = (screenWidth - this.logoFrames[0].getWidth()) / 2;
        int offsetY = (screenHeight - this.logoFrames[0].getHeight()) / 2;
        g.drawImage(this.logoFrames[0], offsetX, offsetY, 0);
        g.drawImage(this.logoFrames[3], offsetX + 14, offsetY + 81, 0);
        g.drawImage(this.logoFrames[4], offsetX + this.logoFrames[3].getWidth() + 18, offsetY + 87, 0);
        // The intro holds for 15 paints and then hands over to the animation with a fresh counter.
        if (this.frameCounter > 15) {
            this.phase = 2;
            this.frameCounter = 0;
        }
    }

    private void drawAnimation(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        int animX = (screenWidth - this.logoFrames[0].getWidth()) / 2;
        int animY = (screenHeight - this.logoFrames[0].getHeight()) / 2;
        g.drawImage(this.logoFrames[0], animX, animY, 0);
        // entry ids 30 and 31 stand for the CP and SP logos, the rest index logoFrames
        for (int j = 0; j < this.frameLayout[this.animIndex].length; ++j) {
            // An id of -1 marks an empty frame.
            if (this.frameLayout[this.animIndex][j][0] == -1) continue;
            if (this.frameLayout[this.animIndex][j][0] == 30) {
                g.drawImage(this.cpLogo, animX + this.frameLayout[this.animIndex][j][1], animY + this.frameLayout[this.animIndex][j][2], 0);
                continue;
            }
            if (this.frameLayout[this.animIndex][j][0] == 31) {
                g.drawImage(this.spLogo, animX + this.frameLayout[this.animIndex][j][1], animY + this.frameLayout[this.animIndex][j][2], 0);
                continue;
            }
            g.drawImage(this.logoFrames[this.frameLayout[this.animIndex][j][0]], animX + this.frameLayout[this.animIndex][j][1], animY + this.frameLayout[this.animIndex][j][2], 0);
        }
        ++this.tick;
        // The frame advances every second paint and is clamped at the last row; with 16 rows it
        // stops at index 15 after 30 ticks and keeps showing that frame.
        if (this.tick % 2 == 0) {
            this.animIndex = (byte) (++this.animIndex > this.frameLayout.length - 1 ? this.frameLayout.length - 1 : this.animIndex);
            // animDone is set when animIndex exceeds the last entry index of the current row and
            // more than 60 paints have passed in this phase.
            if (this.animIndex > this.frameLayout[this.animIndex].length - 1 && this.frameCounter > 60) {
                this.animDone = true;
            }
        }
    }

    /**
     * Acts only in phase 0: it moves on to the intro and starts or stops the music. Calls in later
     * phases change nothing, including the music.
     */
    public void playMusic(boolean isMusic) {
        if (this.phase == 0) {
            this.phase = 1;
            this.frameCounter = 0;
            if (this.music != null) {
                try {
                    if (isMusic) {
                        this.music.start();
                    } else {
                        this.music.stop();
                    }
                } catch (MediaException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads the shared background on first use. The right-hand label is placed using the font's
     * stringWidth so that it ends 2 px from the edge.
     */
    public static void drawMoreGamesPrompt(Graphics g) {
        if (exitBack == null) {
            try {
                SplashScreen.exitBack = Image.createImage("/logo/back.png");
            } catch (Exception e) {
                System.out.println("DrawExit Load Image Error");
            }
        }
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // Anchor 3 is HCENTER|VCENTER, so the image is centred on the screen.
        g.drawImage(exitBack, screenWidth / 2, screenHeight / 2, 3);
        g.setColor(0xFFFFFF);
        g.setColor(0xFFFFFF);
        g.drawString("\u4f60\u786e\u5b9a\u8981\u8bbf\u95ee", screenWidth / 2, screenHeight / 2 - 25, 17);
        g.drawString("\u6e38\u620f\u9891\u9053\u5417\uff1f", screenWidth / 2, screenHeight / 2, 17);
        if (confirmOnLeft) {
            g.drawString("\u786e\u8ba4", 2, screenHeight - 25, 0);
            g.drawString("\u8fd4\u56de", screenWidth - 2 - g.getFont().stringWidth("\u8fd4\u56de"), screenHeight - 25, 0);
        } else {
            g.drawString("\u8fd4\u56de", 2, screenHeight - 25, 0);
            g.drawString("\u786e\u8ba4", screenWidth - 2 - g.getFont().stringWidth("\u786e\u8ba4"), screenHeight - 25, 0);
        }
    }

    /**
     * exitMode picks between the two screens, and both reuse the lazily loaded background.
     */
    public static void drawExitPrompt(Graphics g) {
        if (exitMode == 0) {
            if (exitBack == null) {
                try {
                    SplashScreen.exitBack = Image.createImage("/logo/back.png");
                } catch (Exception e) {
                    System.out.println("DrawExit Load Image Error");
                }
            }
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(exitBack, screenWidth / 2, screenHeight / 2, 3);
            g.setColor(0xFFFFFF);
            g.drawString("\u786e\u8ba4\u9000\u51fa", screenWidth / 2, screenHeight / 2, 17);
            if (SplashScreen.confirmOnLeft) {
                g.drawString("\u786e\u8ba4", 2, screenHeight - 25, 0);
                g.drawString("\u8fd4\u56de", screenWidth - 2 - g.getFont().stringWidth("\u8fd4\u56de"), screenHeight - 25, 0);
            } else {
                g.drawString("\u8fd4\u56de", 2, screenHeight - 25, 0);
                g.drawString("\u786e\u8ba4", screenWidth - 2 - g.getFont().stringWidth("\u786e\u8ba4"), screenHeight - 25, 0);
            }
        } else {
            if (exitBack == null) {
                try {
                    SplashScreen.exitBack = Image.createImage("/logo/back.png");
                } catch (Exception e) {
                    System.out.println("DrawExit Load Image Error");
                }
            }
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(exitBack, screenWidth / 2, screenHeight / 2, 3);
            g.setColor(0xFFFFFF);
            g.drawString("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", screenWidth / 2, screenHeight / 2 - 25, 17);
            g.drawString("\u5c3d\u5728\u6e38\u620f\u9891\u9053", screenWidth / 2, screenHeight / 2, 17);
            g.drawString("wap.games.example", screenWidth / 2, screenHeight / 2 + 25, 17);
            if (SplashScreen.confirmOnLeft) {
                g.drawString("\u786e\u8ba4", 2, screenHeight - 25, 0);
                g.drawString("\u9000\u51fa", screenWidth - 2 - g.getFont().stringWidth("\u9000\u51fa"), screenHeight - 25, 0);
            } else {
                g.drawString("\u9000\u51fa", 2, screenHeight - 25, 0);
                g.drawString("\u786e\u8ba4", screenWidth - 2 - g.getFont().stringWidth("\u786e\u8ba4"), screenHeight - 25, 0);
            }
        }
    }

    /**
     * In mode 0, confirm moves to mode 1 and returns -1, while the other soft key clears exitBack,
     * so the next prompt reloads the image, and returns 0. In mode 1 both keys return 1; confirm
     * first issues platformRequest, and a ConnectionNotFoundException is only printed.
     */
    public static int handleExitKey(int key, int keyLsk, int keyRsk, int keyFire, int keyOk, MIDlet midlet) {
        // soft keys trade places when the layout is mirrored
        int tmp = keyLsk;
        keyLsk = confirmOnLeft ? keyLsk : keyRsk;
        keyRsk = confirmOnLeft ? keyRsk : tmp;
        if (SplashScreen.exitMode == 0) {
            if (key == keyFire || key == keyLsk || key == keyOk) {
                SplashScreen.exitMode = 1;
                return -1;
            }
            if (key == keyRsk) {
                exitBack = null;
                return 0;
            }
            return -1;
        }
        if (key == keyFire || key == keyLsk || key == keyOk) {
            try {
                midlet.platformRequest("http://portal.games.example/wap/s.do?j=3channel");
            } catch (ConnectionNotFoundException ex) {
                ex.printStackTrace();
            }
            return 1;
        }
        if (key == keyRsk) {
            return 1;
        }
        return -1;
    }

    /**
     * Confirm issues platformRequest and returns 1 even when the request throws; the other soft
     * key returns 0; any other key returns -1.
     */
    public static int handleMoreGamesKey(int key, int keyLsk, int keyRsk, int keyFire, int keyOk, MIDlet midlet) {
        int tmp = keyLsk;
        keyLsk = confirmOnLeft ? keyLsk : keyRsk;
        keyRsk = confirmOnLeft ? keyRsk : tmp;
        if (key == keyLsk || key == keyFire || key == keyOk) {
            try {
                midlet.platformRequest("http://wap.games.example/gamecms/go/jpgd?cpId=CP_ID&contentId=CONTENT_ID");
            } catch (ConnectionNotFoundException ex) {
                ex.printStackTrace();
            }
            return 1;
        }
        if (key == keyRsk) {
            return 0;
        }
        return -1;
    }

    /**
     * Until buttonsReady is set, keys are ignored and musicOn is returned unchanged. Confirm
     * yields true and the other soft key yields false; both call playMusic, which also ends phase
     * 0.
     */
    public boolean handleChoiceKey(int key, int keyLsk, int keyRsk, int keyFire, int keyOk, boolean musicOn) {
        if (this.choiceMade) {
            return this.choiceResult;
        }
        int tmp = keyLsk;
        keyLsk = confirmOnLeft ? keyLsk : keyRsk;
        keyRsk = confirmOnLeft ? keyRsk : tmp;
        if (this.buttonsReady) {
            if (key == keyLsk || key == keyFire || key == keyOk) {
                this.choiceMade = true;
                this.playMusic(true);
                musicOn = true;
                this.choiceResult = true;
            } else if (key == keyRsk) {
                this.choiceMade = true;
                this.playMusic(false);
                musicOn = false;
                this.choiceResult = false;
            }
        }
        return musicOn;
    }
}

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class GameCanvas extends Canvas implements Runnable {
	private static boolean musicOn = true;
	private static int frameCount;
	/**
	 * charWidth is measured from one full-width glyph and used as a fixed cell width for every
	 * character drawn by drawText.
	 */
	private Font font = GameCanvas.cjkFont;
	private int charWidth = font.stringWidth("我");
	private int lineHeight = 20;
	private static int screenWidth;
	private static int screenHeight;
	private static byte nextStage = 1;
	private static byte menuPhase;
	public byte levelMode;
	public static boolean paused = false;
	public static int score;
	public static short bulletSpeed;
	public static short[] slotValues = new short[5];
	public static byte mode;
	private int slideOffset;
	private int barBottom;
	private byte cutscenePhase;
	private Image[] cartoonImages;
	private Sprite backButton;
	private Sprite boat1;
	private Sprite helicopterSprite;
	private Sprite cargoSprite;
	private Sprite[] effectPool;
	private int bgX1;
	private int bgX2;
	private int cameraX2;
	private int cameraY;
	private int boardX;
	private int boardY;
	private int cameraX3;
	private int cameraY2;
	private static final int[][] dotOffsets;
	private boolean decorsReady;
	private boolean buttonPressed;
	private String[] creditLines;
	private int lineIndex;
	private int scrollY;
	private int charIndex;
	private boolean textDone;
	private boolean atTop;
	private boolean atBottom;
	private Image[] boardImages;
	private Image[] digitImages;
	private boolean active;
	private boolean canFire;
	private byte introStep;
	private byte introPhase;
	private Player musicPlayer;
	private VolumeControl volumeControl;
	private static byte globalLimit;
	private boolean musicStarted;

	/**
	 * Draws the cutscene: scrolling background images under black bars, each bar with a three-line
	 * bevel on its inner edge, then the sprites for the current cutscenePhase.
	 */
	private void drawState(Graphics graphics) {
		clearScreen(graphics, 0);
		graphics.drawImage(cartoonImages[0], 0 + bgX1, 36, 20);
		graphics.drawImage(cartoonImages[0], 0 + bgX2, 36, 20);
		graphics.drawImage(cartoonImages[1], 0 + cameraX2, 36 + cartoonImages[0].getHeight(), 20);
		graphics.drawImage(cartoonImages[1], 0 + cameraY, 36 + cartoonImages[0].getHeight(), 20);
		int slide = this.slideOffset;
		int bottom = this.barBottom;
		int top = slide;
		Graphics barGraphics = graphics;
		graphics.setColor(0);
		barGraphics.fillRect(0, 0, screenWidth, top);
		barGraphics.fillRect(0, screenHeight - bottom, screenWidth, bottom);
		barGraphics.setColor(2630173);
		barGraphics.drawLine(0, top - 3, screenWidth, top - 3);
		barGraphics.drawLine(0, top - 1, screenWidth, top - 1);
		barGraphics.drawLine(0, screenHeight - bottom + 3, screenWidth, screenHeight - bottom + 3);
		barGraphics.drawLine(0, screenHeight - bottom + 1, screenWidth, screenHeight - bottom + 1);
		barGraphics.setColor(3878952);
		barGraphics.drawLine(0, top - 2, screenWidth, top - 2);
		barGraphics.drawLine(0, screenHeight - bottom + 2, screenWidth, screenHeight - bottom + 2);
		switch(this.cutscenePhase) {
		case 0:
		default:
			break;
		case 1:
			this.backButton.draw(graphics, this.backButton.getPosX(), this.backButton.getPosY());
			this.helicopterSprite.draw(graphics, this.helicopterSprite.getPosX(), this.helicopterSprite.getPosY());
			this.boat1.draw(graphics, this.boat1.getPosX(), this.boat1.getPosY());
			break;
		case 2:
		case 3:
			this.backButton.draw(graphics, this.backButton.getPosX(), this.backButton.getPosY());
			this.helicopterSprite.draw(graphics, this.helicopterSprite.getPosX(), this.helicopterSprite.getPosY());
			this.boat1.draw(graphics, this.boat1.getPosX(), this.boat1.getPosY());
			drawFrame(graphics, 14, 250, 208, 48, 2441285, 4882827);
			if(!this.textDone) {
				graphics.setFont(this.font);
				// This clip shows two text lines plus 1 pixel, e.g. 41 pixels with lineHeight 20.
				// Lines scrolled outside it are hidden.
				graphics.setClip(16, 251, 208, 2 * this.lineHeight + 1);
				this.drawText(graphics, this.creditLines, 7653880, 18, 253 + this.scrollY, this.charIndex, this.lineIndex);
				graphics.setClip(0, 0, screenWidth, screenHeight);
			} else {
				graphics.setColor(7653880);
				graphics.setClip(16, 251, 208, 2 * this.lineHeight + 1);

				for(int line = 0; line <= this.lineIndex; ++line) {
					graphics.drawString(this.creditLines[line], 18, 253 + this.scrollY + this.lineHeight * line, 20);
				}

				graphics.setClip(0, 0, screenWidth, screenHeight);
				if(this.atBottom) {
					drawTriangleUp(graphics, 4491400, 5609881, 0 + (screenWidth >> 1), 0 + screenHeight - 14, 4);
				}

				if(this.atTop) {
					drawTriangleDown(graphics, 4491400, 5609881, 0 + (screenWidth >> 1), 0 + screenHeight - 76, 5);
				}

				graphics.setFont(this.font);
				graphics.setColor(6728413);
				graphics.drawString("继续", 5, screenHeight - this.font.getHeight(), 20);
			}
			break;
		case 4:
			this.backButton.draw(graphics, this.backButton.getPosX(), this.backButton.getPosY());
			this.helicopterSprite.draw(graphics, this.helicopterSprite.getPosX(), this.helicopterSprite.getPosY());
			this.cargoSprite.draw(graphics, this.cargoSprite.getPosX(), this.cargoSprite.getPosY());
			if(this.boat1.invincible) {
				this.boat1.draw(graphics, this.boat1.getPosX(), this.boat1.getPosY());
			}

			// Every pooled effect is flagged invincible again on each frame of this phase before
			// it is drawn.
			for(int index = 0; index < this.effectPool.length; ++index) {
				this.effectPool[index].invincible = true;
				this.effectPool[index].draw(graphics, this.effectPool[index].getPosX(), this.effectPool[index].getPosY());
			}
		}

	}

	private void drawIntro(Graphics graphics) {
		// Once the button is pressed, only the bars are drawn over the previous frame and nothing
		// is cleared.
		if(this.buttonPressed) {
			drawBars(graphics, this.slideOffset);
		} else {
			clearScreen(graphics, 0);
			this.drawShadow(graphics);
			drawBorder(graphics);
			drawFrame(graphics, 14, 0 + this.boardImages[0].getHeight() + 39, 208, 127, 2441285, 4882827);
			graphics.drawImage(this.boardImages[0], this.boardX, this.boardY, 20);
			graphics.setColor(16711680);
			// dots blink on every other frame
			if(frameCount % 2 == 0) {
				for(int dot = 0; dot < dotOffsets.length; ++dot) {
					graphics.fillRect(this.boardX + dotOffsets[dot][0], this.boardY + dotOffsets[dot][1], 4, 4);
				}
			}

			// The clip keeps the crosshair inside the board, inset by 3 pixels. The 300-pixel arms
			// are then cut at the board's edge.
			graphics.setClip(this.boardX + 3, this.boardY + 3, this.boardImages[0].getWidth() - 6, this.boardImages[0].getHeight() - 6);
			graphics.setColor(6422500);
			graphics.drawLine(this.boardX + this.cameraX3, this.boardY + this.cameraY2, this.boardX + this.cameraX3 - 300, this.boardY + this.cameraY2);
			graphics.drawLine(this.boardX + this.cameraX3, this.boardY + this.cameraY2, this.boardX + this.cameraX3 + 300, this.boardY + this.cameraY2);
			graphics.drawLine(this.boardX + this.cameraX3, this.boardY + this.cameraY2, this.boardX + this.cameraX3, this.boardY + this.cameraY2 - 300);
			graphics.drawLine(this.boardX + this.cameraX3, this.boardY + this.cameraY2, this.boardX + this.cameraX3, this.boardY + this.cameraY2 + 300);
			graphics.setClip(0, 0, screenWidth, screenHeight);
			if(!this.decorsReady) {
				// Anchor 3 is HCENTER | VCENTER, so the marker is centred on the crosshair.
				graphics.drawImage(this.boardImages[1], this.boardX + this.cameraX3, this.boardY + this.cameraY2, 3);
				if(!this.textDone) {
					graphics.setFont(this.font);
					// This text box holds six lines plus 1 pixel.
					graphics.setClip(16, 0 + this.boardImages[0].getHeight() + 42, 208, 6 * this.lineHeight + 1);
					this.drawText(graphics, this.creditLines, 7653880, 18, 0 + this.boardImages[0].getHeight() + 42 + this.scrollY, this.charIndex, this.lineIndex);
					graphics.setClip(0, 0, screenWidth, screenHeight);
				} else {
					graphics.setColor(7653880);
					graphics.setClip(16, 0 + this.boardImages[0].getHeight() + 42, 208, 6 * this.lineHeight + 1);

					for(int line = 0; line <= this.lineIndex; ++line) {
						graphics.drawString(this.creditLines[line], 18, 0 + this.boardImages[0].getHeight() + 42 + this.scrollY + this.lineHeight * line, 20);
					}

					graphics.setClip(0, 0, screenWidth, screenHeight);
					if(this.atBottom) {
						drawTriangleUp(graphics, 4491400, 5609881, 0 + (screenWidth >> 1), 0 + screenHeight - 20, 4);
					}

					if(this.atTop) {
						drawTriangleDown(graphics, 4491400, 5609881, 0 + (screenWidth >> 1), 0 + this.boardImages[0].getHeight() + 32, 5);
					}

					graphics.setFont(this.font);
					graphics.setColor(6728413);
					graphics.drawString("进入", 10, screenHeight - 7 - this.font.getHeight(), 20);
				}

			}
		}
	}

	private static void drawBars(Graphics graphics, int barHeight) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, barHeight);
		graphics.fillRect(0, screenHeight - barHeight, screenWidth, barHeight);
		graphics.setColor(2630173);
		graphics.drawLine(0, barHeight - 3, screenWidth, barHeight - 3);
		graphics.drawLine(0, barHeight - 1, screenWidth, barHeight - 1);
		graphics.drawLine(0, screenHeight - barHeight + 3, screenWidth, screenHeight - barHeight + 3);
		graphics.drawLine(0, screenHeight - barHeight + 1, screenWidth, screenHeight - barHeight + 1);
		graphics.setColor(3878952);
		graphics.drawLine(0, barHeight - 2, screenWidth, barHeight - 2);
		graphics.drawLine(0, screenHeight - barHeight + 2, screenWidth, screenHeight - barHeight + 2);
	}

	// Draws finished lines whole, then the current line up to charCount characters, followed by a cursor bar.
	private void drawText(Graphics g, String[] lines, int color, int x, int y, int charCount, int lineIndex) {
		g.setColor(color);

		int i;
		for(i = 0; i < lineIndex; ++i) {
			g.drawString(lines[i], 18, y + this.lineHeight * i, 20);
		}

		for(i = 0; i < charCount; ++i) {
			g.drawString(lines[lineIndex].substring(i, i + 1), i * this.charWidth + 18, y + lineIndex * this.lineHeight, 20);
		}

		// The cursor sits 4 pixels past the last cell. For example, with 3 characters in 16-pixel
		// cells it starts at x 18 + 48 + 4 = 70.
		g.fillRect(charCount * this.charWidth + 18 + 4, y + lineIndex * this.lineHeight + 2, 3, this.lineHeight - 4);
	}

	private void drawShadow(Graphics graphics) {
		graphics.setColor(1064510);
		graphics.drawLine(0, 0 + this.boardImages[0].getHeight() + 31, screenWidth, 0 + this.boardImages[0].getHeight() + 31);
		graphics.setColor(6134426);
		graphics.drawLine(0, 0 + this.boardImages[0].getHeight() + 30, screenWidth, 0 + this.boardImages[0].getHeight() + 30);
		graphics.setColor(4950666);
		graphics.drawLine(0, 0 + this.boardImages[0].getHeight() + 29, screenWidth, 0 + this.boardImages[0].getHeight() + 29);
		graphics.setColor(14150378);
		graphics.drawLine(0, 0 + this.boardImages[0].getHeight() + 28, screenWidth, 0 + this.boardImages[0].getHeight() + 28);
		graphics.setColor(7974831);
		graphics.drawLine(0, 0 + this.boardImages[0].getHeight() + 27, screenWidth, 0 + this.boardImages[0].getHeight() + 27);
		graphics.setColor(2054232);
		graphics.drawLine(0, 0 + this.boardImages[0].getHeight() + 26, screenWidth, 0 + this.boardImages[0].getHeight() + 26);
		graphics.setColor(5410960);
		graphics.drawLine(0, 0 + this.boardImages[0].getHeight() + 25, screenWidth, 0 + this.boardImages[0].getHeight() + 25);
		graphics.setColor(5410960);
		graphics.drawLine(0, 0 + this.boardImages[0].getHeight() + 24, screenWidth, 0 + this.boardImages[0].getHeight() + 24);
	}

	/**
	 * The border is drawn first at a 1-pixel offset. The fill then covers its top and left edges,
	 * leaving a 1-pixel edge on the right and bottom.
	 */
	private static void drawFrame(Graphics graphics, int x, int y, int width, int height, int fillColor, int borderColor) {
		graphics.setColor(borderColor);
		graphics.drawRect(x + 1, y + 1, width, height);
		graphics.setColor(fillColor);
		graphics.fillRect(x, y, width, height);
		graphics.setColor(borderColor);
		graphics.drawRect(x, y, width, height);
	}

	/**
	 * Seven nested 1-pixel rectangles, each inset by one more pixel. drawRect covers width + 1
	 * pixels, hence screenWidth - 1 for the outer one.
	 */
	private static void drawBorder(Graphics graphics) {
		graphics.setColor(1064510);
		graphics.drawRect(0, 0, screenWidth - 1, screenHeight - 1);
		graphics.setColor(6134426);
		graphics.drawRect(1, 1, screenWidth - 3, screenHeight - 3);
		graphics.setColor(4950666);
		graphics.drawRect(2, 2, screenWidth - 5, screenHeight - 5);
		graphics.setColor(14150378);
		graphics.drawRect(3, 3, screenWidth - 7, screenHeight - 7);
		graphics.setColor(7974831);
		graphics.drawRect(4, 4, screenWidth - 9, screenHeight - 9);
		graphics.setColor(2054232);
		graphics.drawRect(5, 5, screenWidth - 11, screenHeight - 11);
		graphics.setColor(5410960);
		graphics.drawRect(6, 6, screenWidth - 13, screenHeight - 13);
	}

	public static void shutdown() {
		musicOn = false;
		System.gc();
	}

	private static void clearScreen(Graphics graphics, int color) {
		graphics.setColor(color);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
	}

	// Draws a number centred on centerX; each digit cell is 8 pixels wide with 1 pixel spacing.
	private void drawScore(Graphics graphics, int centerX, int baseY, int number) {
		if(number < 0) {
			this.drawDigit(graphics, centerX, baseY, 0);
		} else if(number < 10) {
			this.drawDigit(graphics, centerX, baseY, number);
		} else if(number < 100) {
			this.drawDigit(graphics, centerX - 4 - 1, baseY, number / 10);
			this.drawDigit(graphics, centerX + 4 + 1, baseY, number % 10);
		} else if(number < 1000) {
			this.drawDigit(graphics, centerX - 8 - 1, baseY, number / 100);
			// number / 10 may be above 9; drawDigit reduces it to its last digit.
			this.drawDigit(graphics, centerX, baseY, number / 10);
			this.drawDigit(graphics, centerX + 8 + 1, baseY, number % 10);
		} else if(number < 10000) {
			this.drawDigit(graphics, centerX - 8 - 1 - 4 - 1, baseY, number / 1000);
			this.drawDigit(graphics, centerX - 4 - 1, baseY, number / 100);
			this.drawDigit(graphics, centerX + 4 + 1, baseY, number / 10);
			this.drawDigit(graphics, centerX + 8 + 1 + 4 + 1, baseY, number % 10);
		} else if(number < 100000) {
			this.drawDigit(graphics, centerX - 8 - 1 - 8 - 1, baseY, number / 10000);
			this.drawDigit(graphics, centerX - 8 - 1, baseY, number / 1000);
			this.drawDigit(graphics, centerX, baseY, number / 100);
			this.drawDigit(graphics, centerX + 8 + 1, baseY, number / 10);
			this.drawDigit(graphics, centerX + 8 + 1 + 8 + 1, baseY, number % 10);
		} else {
			this.drawDigit(graphics, centerX - 16 - 1 - 4 - 1, baseY, number / 100000);
			this.drawDigit(graphics, centerX - 8 - 1 - 4 - 1, baseY, number / 10000);
			this.drawDigit(graphics, centerX - 4 - 1, baseY, number / 1000);
			this.drawDigit(graphics, centerX + 4 + 1, baseY, number / 100);
			this.drawDigit(graphics, centerX + 8 + 1 + 4 + 1, baseY, number / 10);
			this.drawDigit(graphics, centerX + 16 + 1 + 4 + 1, baseY, number % 10);
		}

	}

	private void drawDigit(Graphics graphics, int x, int y, int num) {
		// digit << 3 is the cell's x offset in the digit strip. For example, 7 maps to 56.
		int digit = num % 10;
		drawImageClipped(graphics, this.digitImages[0], x, y, digit << 3, 0, 8, 14);
	}

	// Draws one cell of a strip image by clipping to the cell and offsetting the image.
	private static void drawImageClipped(Graphics graphics, Image image, int clipX, int clipY, int sourceX, int sourceY, int clipWidth, int clipHeight) {
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		// Anchor 20 is TOP | LEFT.
		graphics.drawImage(image, clipX - sourceX, clipY - sourceY, 20);
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * The apex is at (x, y) and the base runs 5 pixels below it. The left and right halves are
	 * filled in separate colours.
	 */
	private static void drawTriangleDown(Graphics graphics, int leftColor, int rightColor, int x, int y, int size) {
		graphics.setColor(leftColor);
		graphics.fillTriangle(x, y, x - 5, y + 5, x, y + 5);
		graphics.setColor(rightColor);
		graphics.fillTriangle(x, y, x, y + 5, x + 5, y + 5);
	}

	/**
	 * The apex is at (x, y) and the base runs 4 pixels above it.
	 */
	private static void drawTriangleUp(Graphics graphics, int leftColor, int rightColor, int x, int y, int size) {
		graphics.setColor(leftColor);
		graphics.fillTriangle(x, y, x - 4, y - 4, x, y - 4);
		graphics.setColor(rightColor);
		graphics.fillTriangle(x, y, x, y - 4, x + 4, y - 4);
	}

	/**
	 * Builds a looping player from a resource but does not start it. musicStarted is left
	 * unchanged, so resumeMusic plays only if it was already set. setLoopCount(-1) repeats without
	 * end. Any failure, including a missing VolumeControl, is swallowed; musicPlayer may then be
	 * set while volumeControl is not.
	 */
	private void startMusic(String resource, String mimeType) {
		try {
			this.musicPlayer = Manager.createPlayer(((Object)this).getClass().getResourceAsStream(resource), mimeType);
			this.musicPlayer.stop();
			this.musicPlayer.realize();
			this.musicPlayer.prefetch();
			this.musicPlayer.setLoopCount(-1);
			this.volumeControl = (VolumeControl)this.musicPlayer.getControl("VolumeControl");
			// setLevel expects 0 to 100.
			this.volumeControl.setLevel(globalLimit);
		} catch (Exception exception) {
			return;
		}
	}

	private void resumeMusic() {
		if (this.musicPlayer != null && this.musicStarted) {
			try {
				this.musicPlayer.start();
			} catch (Exception exception) {
			}
		}
	}

	public final void pauseMusic() {
		try {
			if (this.musicPlayer == null) {
				return;
			}
			this.musicPlayer.stop();
			return;
		} catch (MediaException mediaException) {
			return;
		}
	}

	public final void releaseMusic() {
		try {
			// stop precedes close. Clearing the reference makes pauseMusic and resumeMusic no-ops
			// until startMusic runs again.
			if (this.musicPlayer != null) {
				this.musicPlayer.stop();
				this.musicPlayer.close();
				this.musicPlayer = null;
			}
			if (this.volumeControl != null) {
				this.volumeControl = null;
			}
			System.gc();
			return;
		} catch (MediaException mediaException) {
			mediaException.printStackTrace();
			return;
		}
	}

	/**
	 * Music is released whenever the canvas is hidden. On stage 9 the keys and intro state are
	 * also reset, so the intro restarts from step 0.
	 */
	protected final void hideNotify() {
		if (nextStage == 9) {
			this.clearKeys();
			this.pauseMusic();
			this.releaseMusic();
			this.active = false;
			this.introStep = 0;
			this.introPhase = 1;
			this.canFire = true;
		} else {
			this.pauseMusic();
			this.releaseMusic();
		}
	}

	/**
	 * Showing the canvas also releases music. Outside stage 9 it sets selection to 1.
	 */
	protected final void showNotify() {
		if (nextStage == 9) {
			this.clearKeys();
			this.pauseMusic();
			this.releaseMusic();
			this.active = false;
			this.introStep = 0;
			this.introPhase = 1;
			this.canFire = true;
		} else {
			this.selection = 1;
			this.pauseMusic();
			this.releaseMusic();
		}
	}
}

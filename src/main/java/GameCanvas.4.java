import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable
{
  private static boolean firstRun = true;
  private static int frameCount;
  private Random random = new Random();
  private static final Font SMALL_FONT = Font.getFont(64, 0, 8);
  private Font font = SMALL_FONT;
  private int charWidth = font.stringWidth("\u6211");
  private int lineHeight = 20;
  private static int screenWidth;
  private static int screenHeight;
  private static ImageLoader stage;
  private static long frameDelay = 80L;
  private static int coinCount = 0;
  private boolean menuOpen = false;
  private static byte gameState = 1;
  private static byte gameStage;
  public byte levelMode;
  public static boolean paused = false;
  public static byte bDifficulty;
  public static int score;
  public static short bulletSpeed;
  public static short[] slotValues = new short[5];
  public static byte mode;
  public static int[] highScores2 = new int[5];
  private byte animFrame;
  private boolean cartoonPlaying;
  private int barHeight;
  private int tone;
  private byte cutsceneState;
  private Image[] cartoonImages;
  private Player2 backButton;
  private Player2 boat1;
  private Player2 helicopterSprite;
  private Player2 cargoSprite;
  private Player2 effectA;
  private Player2 cursorSprite;
  private Player2[] effectPool;
  private int bgX1;
  private int bgX2;
  private int cameraX2;
  private int cameraY;
  private int frameIndex;
  private int[][] pathPoints;
  private int[][] collisionMap;
  private String[] briefingTexts;
  private int boardX;
  private int boardY;
  private static final int[][] dotOffsets;
  private int[][] waypoints;
  private String[] helpTexts2;
  private boolean decorsReady;
  private boolean exitRequested;
  private String[] creditLines;
  private int lineIndex;
  private int scrollY;
  private int charIndex;
  private boolean textDone;
  private boolean atTop;
  private boolean atBottom;
  private Image[] boardImages;
  private Image[] digitImages;
  private int bgOffset;
  private int fgOffset;
  private int boundsX;
  private int boundsY;
  private int btnX2;
  private int btnY2;
  private int hitRight;
  private int hitBottom;
  private boolean active;
  private boolean canFire;
  private byte introStep;
  private byte introPhase;
  private static final String[] menuItems;
  private int dialogX;
  private int ammo;
  private int dialogWidth;
  private int accuracy;
  private boolean crouching;
  private Image[] cursorImages;
  private static final int[] levelCounts;
  private MapData gameMap;
  private Player2[] enemies;
  private Player2[] bosses;
  private Enemy[] layerSprites1;
  private Enemy[] actors;
  private Effect background;
  private Projectile[] coinSprites;
  private Projectile[] effects;
  private Enemy[] attackPatterns;
  private Enemy[] bossUnits;
  private Door[] doorSprites1;
  private Door[] bossTypes;
  private Rect camera;
  private WorldController collider;
  
  private void loadMap(int mapIndex1)
  {
    System.out.println("===Now Init GameMap!===");
    gameMap = new MapData((byte)2, 149, 118);
    gameMap.loadMap(new StringBuffer().append("/Map/").append(mapIndex1).append("/no").append(mapIndex1).append("_map.dat").toString());
    gameMap.loadMapRects(new StringBuffer().append("/Map/").append(mapIndex1).append("/no").append(mapIndex1).append("_rect.dat").toString());
    gameMap.loadSpriteData(new StringBuffer().append("/Map/").append(mapIndex1).append("/no").append(mapIndex1).append("_enemy.dat").toString());
    if (mapIndex1 == 5) {
      // Map 5 has no animation frames of its own and reuses map 4's frames and frame count. Maps
      // are numbered from 1, so levelCounts is read at mapIndex1 - 1.
      gameMap.loadAnimFrames("/Map/", mapIndex1 - 1, levelCounts[mapIndex1 - 2]);
    } else {
      gameMap.loadAnimFrames("/Map/", mapIndex1, levelCounts[mapIndex1 - 1]);
    }
    System.out.println("===Init GameMap End!===");
  }
  
  /**
   * Runs once per frame and spreads loading over several ticks, one step per matching tick.
   * animFrame2 must be 0 on entry; the cutscene's last state resets it. Steps depend on earlier
   * ones: the ticks 10 and 12 sprites and the tick 25 widths need cartoonImages from tick 5.
   */
  private void initStage() {
	  animFrame2++;
	  switch (animFrame2) {
      case 1://begin;
    	  releaseMenuImages();
    	  pauseMusic();
    	  releaseMusic();
        return;
      case 5://Images;
    	  cartoonImages = new Image[4];
        for (int i = 0; i < cartoonImages.length; i++) {
          cartoonImages[i] = stage.loadImage(new StringBuffer().append("/Cartoon/c").append(i).append(".3pg").toString(), 0);
        }
        return;

      case 10://Sprites:Boat0;
    	  backButton = new Player2("/Cartoon/Boat0.sprite", cartoonImages[2]);
    	  backButton.invincible = true;
    	  // Parks the sprite off screen until the cutscene path places it.
    	  backButton.setPos(-500, -500);
        return;
      case 12:
    	  boat1 = new Player2("/Cartoon/Boat1.sprite", cartoonImages[3]);
    	  boat1.invincible = true;
    	  boat1.setPos(-500, -500);
        return;
      case 14:
    	  helicopterSprite = new Player2("/Sprite/s0.sprite", stage.loadImage("/Sprite/s0.3pg", 0));
    	  helicopterSprite.invincible = true;
    	  helicopterSprite.setPos(-500, -500);
        return;
      case 18://TextList:
    	loadWrappedText(messageLines[0], (short)190);
        return;
      case 20:
    	cargoSprite = new Player2("/EnemyShot/es1.sprite", stage.loadImage("/EnemyShot/es1.3pg", 0));
        
    	cursorSprite = new Player2("/Effect/ef3.sprite", stage.loadImage("/Effect/ef3.3pg", 0));
    	cursorSprite.direction = 0;
    	cursorSprite.invincible = false;
        
    	effectA = new Player2("/Effect/ef0.sprite", stage.loadImage("/Effect/ef0.3pg", 0));
    	effectA.direction = 0;
    	effectA.invincible = false;
        
    	cargoSprite.setPos(-500, -500);
    	effectA.setPos(-500, -500);
    	cursorSprite.setPos(-500, -500);
        
    	effectPool = new Player2[10];
        for (int i = 0; i < effectPool.length; i++) {
          // Pool slots start as copies of the cursor template. State 0 marks a free slot for
          // spawnEffect.
          effectPool[i] = new Player2(cursorSprite);
          effectPool[i].direction = 0;
          effectPool[i].invincible = false;
        }
        return;
      case 22:
        return;
      case 25:
        // Both bars start at half the screen height and close to 40 and 80 in steps of 10. At 320
        // px high they start at 160, and the first reaches 40 after 12 frames.
        slideOffset = (screenHeight >> 1);
        barBottom = (screenHeight >> 1);
        bgX1 = 0;
        bgX2 = cartoonImages[0].getWidth();
        cameraX2 = 0;
        // The second copy of each layer starts one image width to the right, so the two copies
        // tile.
        cameraY = cartoonImages[1].getWidth();
        cutscenePhase = 0;
        frameIndex = 0;
        if (selection == 0) {
          releaseMusic();
          startMusic("/Sound/game.mid", "audio/midi");
          resumeMusic();
        } else {
          pauseMusic();
          releaseMusic();
        }
        nextStage = (byte)5;
        return;
    }
  }
  
  /**
   * Drops every cutscene reference so the images and sprites can be collected. AssetCache is
   * cleared last.
   */
  private void unloadAssets() {
    if (cartoonImages != null) {
      for (int i = 0; i < cartoonImages.length; i++) {
        if (cartoonImages[i] != null) {
          cartoonImages[i] = null;
        }
      }
      cartoonImages = null;
    }
    System.gc();
    backButton = null;
    boat1 = null;
    helicopterSprite = null;
    cargoSprite = null;
    effectA = null;
    cursorSprite = null;
    if (effectPool != null) {
      for (int i = 0; i < effectPool.length; i++) {
        if (effectPool[i] != null) {
          effectPool[i] = null;
        }
      }
      effectPool = null;
    }
    AssetCache.clear();
    System.gc();
  }
  
  private void updateScene() {
    // Each layer has two copies. A copy that has moved a full width off the left edge jumps to
    // +width, so the loop has no visible end. The far layer moves 2 px per frame and the near
    // layer 16 px.
    bgX1 -= 2;
    bgX2 -= 2;
    if (bgX1 <= -cartoonImages[0].getWidth()) {
      bgX1 = cartoonImages[0].getWidth();
    }
    if (bgX2 <= -cartoonImages[0].getWidth()) {
      bgX2 = cartoonImages[0].getWidth();
    }
    cameraX2 -= 16;
    cameraY -= 16;
    if (cameraX2 <= -cartoonImages[1].getWidth()) {
      cameraX2 = cartoonImages[1].getWidth();
    }
    if (cameraY <= -cartoonImages[1].getWidth()) {
      cameraY = cartoonImages[1].getWidth();
    }
    switch (cutscenePhase) {
      case 0:
        if (slideOffset > 40) {
          slideOffset -= 10;
        } else {
          slideOffset = 40;
          backButton.setAnimation(0);
          boat1.setAnimation(0);
          helicopterSprite.setAnimation(18);
          cutscenePhase = 1;
        }
        if (barBottom > 80) {
          barBottom -= 10;
        } else {
          barBottom = 80;
        }
        return;
      case 1:
        backButton.nextFrame();
        boat1.nextFrame();
        helicopterSprite.nextFrame();
        frameIndex += 1;
        // Moves one path entry per frame. It clamps at the last entry and then starts the text
        // state.
        if (frameIndex > pathPoints.length - 1) {
          frameIndex = pathPoints.length - 1;
          cutscenePhase = 2;
        }
        backButton.setPos(pathPoints[frameIndex][0], pathPoints[frameIndex][1]);
        // The helicopter is drawn 5 px above the boat's path point.
        helicopterSprite.setPos(pathPoints[frameIndex][0], pathPoints[frameIndex][1] - 5);
        boat1.setPos(pathPoints[frameIndex][0], pathPoints[frameIndex][1]);
        return;
      case 2:
        backButton.nextFrame();
        boat1.nextFrame();
        helicopterSprite.nextFrame();
        if (!textDone) {
          // Types one character per frame. From the third line on, the text scrolls up one line
          // height so the newest line stays in view.
          charIndex += 1;
          if (charIndex >= creditLines[lineIndex].length()) {
            lineIndex += 1;
            charIndex = 0;
            if (lineIndex >= 2) {
              scrollY -= lineHeight;
            }
          }
          if (lineIndex >= creditLines.length) {
            lineIndex = (creditLines.length - 1);
            charIndex = creditLines[lineIndex].length();
            textDone = true;
          }
        } else {
          // Scrolling is bounded between 0 and -(lines - 1) * lineHeight. The flags say whether
          // more scrolling is possible in each direction.
          if (scrollY > -(creditLines.length - 1) * lineHeight) {
            atBottom = true;
          } else {
            atBottom = false;
          }
          if (scrollY < 0) {
            atTop = true;
          } else {
            atTop = false;
          }
          if ((wasKeyPressed(8192)) || (wasKeyPressed(256))) {
            if (scrollY > -(creditLines.length - 1) * lineHeight) {
              scrollY -= lineHeight;
            }
          }
          if ((wasKeyPressed(4096)) || (wasKeyPressed(4))) {
            if (scrollY < 0) {
              scrollY += lineHeight;
            }
          }
          // Fixed screen regions act as scroll buttons for pointer input.
          if (isPointerInRect(60, 250, 120, 25) && 
            scrollY < 0) {
            scrollY += lineHeight;
          }
          if (isPointerInRect(60, 275, 120, 25) && 
            scrollY > -(creditLines.length - 1) * lineHeight) {
            scrollY -= lineHeight;
          }
          // Confirming loads the second briefing. loadWrappedText refills creditLines, so the same
          // typing logic restarts.
          if ((wasKeyPressed(65536)) || 
            (isLeftSoftTapped()) || (wasKeyPressed(262144))) {
            loadWrappedText(messageLines[1], (short)190);
            cutscenePhase = 3;
            return;
          }
        }
        return;
      case 3:
        backButton.nextFrame();
        boat1.nextFrame();
        helicopterSprite.nextFrame();
        if (!textDone) {
          charIndex += 1;
          if (charIndex >= creditLines[lineIndex].length()) {
            lineIndex += 1;
            charIndex = 0;
            if (lineIndex >= 2) {
              scrollY -= lineHeight;
            }
          }
          if (lineIndex >= creditLines.length) {
            lineIndex = (creditLines.length - 1);
            charIndex = creditLines[lineIndex].length();
            textDone = true;
          }
        } else {
          if (scrollY > -(creditLines.length - 1) * lineHeight) {
            atBottom = true;
          } else {
            atBottom = false;
          }
          if (scrollY < 0) {
            atTop = true;
          } else {
            atTop = false;
          }
          if ((wasKeyPressed(8192)) || (wasKeyPressed(256))) {
            if (scrollY > -(creditLines.length - 1) * lineHeight) {
              scrollY -= lineHeight;
            }
          }
          if ((wasKeyPressed(4096)) || (wasKeyPressed(4))) {
            if (scrollY < 0) {
              scrollY += lineHeight;
            }
          }
          if (isPointerInRect(60, 250, 120, 25) && 
            scrollY < 0) {
            scrollY += lineHeight;
          }
          if (isPointerInRect(60, 275, 120, 25) && 
            scrollY > -(creditLines.length - 1) * lineHeight) {
            scrollY -= lineHeight;
          }
          if ((wasKeyPressed(65536)) || (isLeftSoftTapped()) || (wasKeyPressed(262144))) {
            // frameIndex restarts for the walk along collisionMap.
            frameIndex = 0;
            if (cargoSprite.getAnimation() != 6) {
              cargoSprite.setAnimation(6);
            }
            cutscenePhase = 4;
            return;
          }
        }
        return;
      case 4:
        backButton.nextFrame();
        boat1.nextFrame();
        helicopterSprite.nextFrame();
        cargoSprite.nextFrame();
        frameIndex += 1;
        // Each collisionMap row holds six values: boat x,y at 0-1, cargo x,y at 2-3, and
        // helicopter x,y at 4-5, which are used only after step 7.
        if (frameIndex > collisionMap.length - 1) {
          frameIndex = collisionMap.length - 1;
          cutscenePhase = 5;
        }
        // Step 7 is the switch point. Stances change and boat1 gets invincible = false.
        if (frameIndex == 7) {
          backButton.setAnimation(1);
          helicopterSprite.setAnimation(72);
          boat1.invincible = false;
        }
        if (frameIndex > 7) {
          helicopterSprite.setPos(collisionMap[frameIndex][4], collisionMap[frameIndex][5] - 5);
          // After step 7, effects appear near backButton, offset within half its center extents on
          // each axis. Before that, they follow the cargo.
          spawnEffect(effectA, (byte)0, backButton.getPosX() + randomInRange(-backButton.getCenterX() >> 1, backButton.getCenterX() >> 1), backButton.getPosY() + randomInRange(-backButton.getCenterY() >> 1, backButton.getCenterY() >> 1));
        } else {
          spawnEffect(cursorSprite, (byte)0, cargoSprite.getPosX(), cargoSprite.getPosY());
          helicopterSprite.setPos(collisionMap[frameIndex][0], collisionMap[frameIndex][1] - 5);
        }
        backButton.setPos(collisionMap[frameIndex][0], collisionMap[frameIndex][1]);
        boat1.setPos(collisionMap[frameIndex][0], collisionMap[frameIndex][1]);
        cargoSprite.setPos(collisionMap[frameIndex][2], collisionMap[frameIndex][3]);
        for (int i = 0; i < effectPool.length; i++) {
          effectPool[i].invincible = true;
          effectPool[i].nextFrame();
          // A slot returns to free (state 0) once its animation reaches the last frame.
          if (effectPool[i].getFrame() == effectPool[i].getFrameCount() - 1) {
            effectPool[i].direction = 0;
            effectPool[i].invincible = false;
          }
        }
        return;
      case 5:
        // The bars open back to half the screen height. The cutscene then ends, animFrame2 resets
        // so initStage can run again, and state 6 follows.
        if (slideOffset < screenHeight >> 1) {
          slideOffset += 10;
        } else {
          slideOffset = (screenHeight >> 1);
          fading = false;
          animFrame2 = 0;
          nextStage = (byte)6;
        }
        if (barBottom < screenHeight >> 1) {
          barBottom += 10;
        } else {
          barBottom = (screenHeight >> 1);
        }
        return;
    }
  }
  
  private void spawnEffect(Player2 sprite1, byte random, int x, int y) {
    // Takes the first free slot and replaces it with a fresh copy of the given template. If all 10
    // slots are busy, the effect is not shown.
    for (int i = 0; i < effectPool.length; i++) {
      if (effectPool[i].direction == 0) {
        effectPool[i] = new Player2(sprite1);
        effectPool[i].direction = 1;
        effectPool[i].setAnimation(0);
        effectPool[i].invincible = true;
        effectPool[i].setPos(x, y);
        return;
      }
    }
  }
  
  private void loadBeginImages() {
    boardImages = new Image[2];
    for (int i = 0; i < boardImages.length; i++) {
      boardImages[i] = stage.loadImage(new StringBuffer().append("/Begin/b").append(i).append(".3pg").toString(), 0);
    }
    // Subtraction binds tighter than the shift, so this centers the board. A 240 px screen and a
    // 200 px image give 20.
    boardX = screenWidth - boardImages[0].getWidth() >> 1;
    boardY = 16;
  }
  
  private void unloadBeginImages() {
    if (boardImages != null) {
      for (int i = 0; i < boardImages.length; i++) {
        if (boardImages[i] != null) {
          boardImages[i] = null;
        }
      }
      boardImages = null;
    }
    System.gc();
  }
  
  private void initLevelDecor() {
    // difficulty indexes both wrappedLines and dotOffsets, so it must be a valid row in each.
    loadWrappedText(wrappedLines[difficulty], (short)190);
    slideOffset = 0;
    loadBeginImages();
    // Leftover level assets are released before the decor is built.
    if (crouching) {
      unloadGameAssets();
      crouching = false;
    }
    if (difficulty == 2) {
      resetGame();
      exitRequested = false;
    }
    releaseMenuImages();
    // The board images must already be loaded here. Each side must be at least 4 px, or the modulo
    // below divides by zero.
    int cellWidth = boardImages[0].getWidth() / 4;
    int cellHeight = boardImages[0].getHeight() / 4;
    waypoints = new int[5][2];
    for (int i = 0; i < waypoints.length - 1; i++) {
      // >>> 1 makes the value non-negative. The result is a multiple of 4 inside the board. A 200
      // px wide board gives cellWidth 50 and x in 0..196.
      waypoints[i][0] = ((random.nextInt() >>> 1) % cellWidth << 2);
      waypoints[i][1] = ((random.nextInt() >>> 1) % cellHeight << 2);
    }
    // The last waypoint is fixed per difficulty. Only the first four are random.
    waypoints[(waypoints.length - 1)][0] = dotOffsets[difficulty][0];
    waypoints[(waypoints.length - 1)][1] = dotOffsets[difficulty][1];
    
    decorsReady = true;
    nextStage = (byte)7;
  }
  
  private void loadUiImages() {
    digitImages = new Image[14];
    for (int i = 0; i < digitImages.length; i++) {
      digitImages[i] = stage.loadImage(new StringBuffer().append("/Ui/ui").append(i).append(".3pg").toString(), 0);
    }
    bgOffset = screenWidth - 60;
    fgOffset = 10;
    // Dividing first truncates to whole 16ths. A 240 px screen gives 90 and 135.
    boundsX = screenWidth / 16 * 6;
    boundsY = screenHeight - 40;
    btnX2 = screenWidth / 16 * 9;
    btnY2 = screenHeight - 40;
    // Hit sizes come from image 10, so all 14 images must load.
    hitRight = digitImages[10].getWidth();
    hitBottom = digitImages[10].getHeight();
  }
  
  private void unloadGameAssets() {
    if (digitImages != null) {
      for (int i = 0; i < digitImages.length; i++) {
        digitImages[i] = null;
      }
      digitImages = null;
    }
    
    // Expects a loaded map. The map frees its images and data before the reference is dropped.
    gameMap.releaseImages();
    gameMap.releaseMapData();
    if (gameMap != null) {
      gameMap = null;
    }
    if (camera != null) {
      camera = null;
    }
    // Only the entries are cleared. The arrays themselves stay, so every array here must already
    // be allocated.
    for (int i = 0; i < bosses.length; i++) {
      if (bosses[i] != null) {
        bosses[i] = null;
      }
    }
    for (int i = 0; i < layerSprites1.length; i++) {
      if (layerSprites1[i] != null) {
        layerSprites1[i] = null;
      }
    }
    for (int i = 0; i < actors.length; i++) {
      if (actors[i] != null) {
        actors[i] = null;
      }
    }
    
    if (background != null) {
      background = null;
    }
    for (int i = 0; i < attackPatterns.length; i++) {
      if (attackPatterns[i] != null) {
        attackPatterns[i] = null;
      }
    }
    for (int i = 0; i < bossUnits.length; i++) {
      if (bossUnits[i] != null) {
        bossUnits[i] = null;
      }
    }
    for (int i = 0; i < coinSprites.length; i++) {
      if (coinSprites[i] != null) {
        coinSprites[i] = null;
      }
    }
    for (int i = 0; i < effects.length; i++) {
      if (effects[i] != null) {
        effects[i] = null;
      }
    }
    for (int i = 0; i < doorSprites1.length; i++) {
      if (doorSprites1[i] != null) {
        doorSprites1[i] = null;
      }
    }
    for (int i = 0; i < bossTypes.length; i++) {
      if (bossTypes[i] != null) {
        bossTypes[i] = null;
      }
    }
    for (int i = 0; i < enemies.length; i++) {
      if (enemies[i] != null) {
        enemies[i] = null;
      }
    }
    if (collider != null) {
      collider = null;
    }
    AssetCache.clear();
    System.gc();
  }
  
  private static void saveHighScore()
  {
    // The score overwrites the first entry it equals or beats, then the table is re-sorted high to
    // low. With [500,300,200,100,50] and 250, the 200 becomes 250. A score below every entry
    // leaves the table unchanged.
    for (int i = 0; i < slotCounts.length; i++) {
      if (score >= slotCounts[i]) {
        slotCounts[i] = score;
        break;
      }
    }
    TrigTable.sortDescending(slotCounts, -1);
  }
  
  private void updateMenu() {
    // introStep 0 is browsing, and 1 to 4 run the chosen item. introPhase is the highlighted item,
    // from 1 to 4.
    switch (introStep) {
    	case 0: 
    		if ((wasKeyPressed(8192)) || (wasKeyPressed(256))) {
    			// The highlight wraps: past 4 it goes back to 1, and below 1 it goes to 4.
    			introPhase = ((byte)(introPhase < 4 ? introPhase + 1 : 1));
    		}
    		if ((wasKeyPressed(4096)) || (wasKeyPressed(4))) {
    			introPhase = ((byte)(introPhase > 1 ? introPhase - 1 : 4));
    		}
    		if ((wasKeyPressed(262144)) || (wasKeyPressed(65536)) || (wasKeyPressed(32))) {
    			introStep = introPhase;
    		}
    		if (menuOpen) {
    			for (int i = 0; i < menuItems.length; i++) {
    				// Item rows are 20 px tall and start 20 px below ammo. A tap selects and runs
    				// the item at once.
    				if (isPointerInRect(dialogX, ammo + 20 + i * 20, dialogWidth, 20)) {
    					introPhase = ((byte)(i + 1));
    					introStep = introPhase;
    					return;
    				}
    			}
    		}
    		return;
    	case 1://start game;
    		// Music plays only when selection is 0. Any other value stops and releases it.
    		if (selection == 0) {
    			releaseMusic();
    			startMusic("/Sound/game.mid", "audio/midi");
    			resumeMusic();
    		} else {
    			pauseMusic();
    			releaseMusic();
    		}
    		canFire = false;
    		active = true;
    		return;
    	case 2:
    		if ((wasKeyPressed(-1)) || (isScreenTapped())) {
    			introStep = 0;
    		}
    		return;
    	case 3:
    		if ((wasKeyPressed(32768)) || (wasKeyPressed(64)) || 
    				(wasKeyPressed(16384)) || (wasKeyPressed(16))) {
    			selection = ((byte)(selection <= 0 ? 1 : 0));
    		}
    		// The left half of the row selects 0 and the right half selects 1.
    		if (isPointerInRect(dialogX, ammo + 60, dialogWidth >> 1, 20)) {
				selection = 0;
			}
			if (isPointerInRect(dialogX + (dialogWidth >> 1), ammo + 60, dialogWidth >> 1, 20)) {
				selection = 1;
			}
    		if ((wasKeyPressed(65536)) || (isLeftSoftTapped()) || (wasKeyPressed(262144)) || (wasKeyPressed(32))) {
    			introStep = 0;
    		}
    		if ((wasKeyPressed(131072)) || (isRightSoftTapped())) {
    			introStep = 0;
    		}
    		if (isPointerInRect(dialogX, ammo + accuracy - 20, dialogWidth >> 1, 20)) {
    			introStep = 0;
    		}
    		return;
    	case 4:
    		nextStage = (byte)18;
    		return;
    }
  }
  
  private void loadEndImages() {
    cursorImages = new Image[3];
    for (int i = 0; i < cursorImages.length; i++) {
      cursorImages[i] = stage.loadImage(new StringBuffer().append("/End/end").append(i).append(".3pg").toString(), 0);
    }
  }

}

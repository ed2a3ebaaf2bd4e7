import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

  private static int frameCount;

  private static final Font cjkFont = Font.getFont(
      Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

  /**
   * font starts as cjkFont, so widths measured with cjkFont match text drawn with font until font
   * is reassigned.
   */
  private Font font = cjkFont;
  private int lineHeight = 20;

  private static int screenWidth;
  private static int screenHeight;

  // 0 = music on, otherwise off
  public byte levelMode;

  public static boolean paused = false;

  public static int score;

  public static short[] slotValues = new short[5];

  public static byte mode;

  public static int[] highScores2 = new int[5];

  // loading progress, shown as a quarter of the percentage
  private byte animFrame2;

  private Image[] menuImages;

  private static byte dirX;

  private static byte audioChoice;

  private Image[] spriteImages;

  private short[] menuOffsets = new short[2];

  private byte itemCount;

  private static final short[] hitPoints;

  private static final byte[][] itemOffsets;

  private boolean blinkOn;

  private short[] itemX = new short[mainMenuTexts.length];
  /**
   * The row height in paintScreen divides by itemLevels.length. A zero length would therefore
   * throw when the highlight is drawn.
   */
  private byte[] itemLevels = new byte[mainMenuTexts.length];

  private int listTop;

  private boolean fading;

  private int slideOffset;

  private String[][] pageLines = new String[4][];
  private byte pageIndex;

  private short bossHp;
  private boolean canScrollDown;
  private boolean canScrollUp;

  private byte animState;

  private short animOffset;

  private int bonusScore;

  private int boardX;
  private int boardY;
  private int cameraX3;
  private int cameraY2;

  private static final int[][] dotOffsets;

  private boolean decorsReady;

  private String[] creditLines;

  private int lineIndex;
  private int scrollY;
  private int charIndex;

  private boolean textDone;
  private boolean atTop;
  private boolean atBottom;

  private Image[] boardImages;
  private Image[] digitImages;

  private byte introStep;
  private byte introPhase;

  private static final String[] menuItems;

  private int dialogX;
  private int dialogY;
  private int dialogWidth;
  private int dialogHeight;
  private int cursorWidth;
  private int cursorHeight;

  private static final short[][] cursorPositions;

  private static final short[][] bossStats;

  private void paintDialogs(Graphics g) {
    switch (introStep) {
      case 0:
        drawFrame(
          g,
          dialogX,
          ammo,
          dialogWidth,
          accuracy,
          2441285,
          4882827);
        g.setFont(font);
        g.setColor(4882827);
        for (int b = 0; b < menuItems.length; b++) {
          // Shift binds looser than minus, so this is (dialogWidth - textWidth) >> 1, the offset
          // that centres the text. A width of 120 and text of 60 give 30.
          g.drawString(
              menuItems[b],
              dialogX + (dialogWidth - font.stringWidth(menuItems[b]) >> 1),
              ammo + 20 + b * 20,
              20);
        }
        g.setColor(16777215);
        // introPhase is 1-based and must lie in 1..menuItems.length. The selected row is drawn
        // again in 0xFFFFFF on top of its normal-colour copy.
        g.drawString(menuItems[introPhase - 1],
            dialogX + (dialogWidth - font.stringWidth(menuItems[introPhase - 1]) >> 1),
            ammo + 20 + 20 * (introPhase - 1), 20);
        return;
      case 1:
        return;
      case 2:
        for (int b = 0; b < 4; b++) {
          // Each sheet is cut into four equal horizontal bands, and row b uses band b. A
          // 120-pixel-high image gives bands 30 high at offsets 0, 30, 60 and 90. bossStats and
          // cursorPositions need at least four rows each.
          drawImageClipped(
            g,
            digitImages[8],
            bossStats[b][0],
            bossStats[b][1],
            0,
            b * (digitImages[8].getHeight() >> 2),
            digitImages[8].getWidth(),
            digitImages[8].getHeight() >> 2);
          drawFrame(
            g,
            cursorPositions[b][0],
            cursorPositions[b][1],
            cursorWidth,
            cursorHeight,
            2441285,
            4882827);
          drawImageClipped(
            g,
            digitImages[7],
            cursorPositions[b][0] + 3,
            cursorPositions[b][1] + 2,
            0,
            b * (digitImages[7].getHeight() >> 2),
            digitImages[7].getWidth(),
            digitImages[7].getHeight() >> 2);
        }
        return;
      case 3:
        drawFrame(
          g,
          dialogX,
          ammo,
          dialogWidth,
          accuracy,
          2441285,
          4882827);
        g.setFont(font);
        g.setColor(4882827);
        g.drawString("是否开启音乐？", dialogX + 3, ammo + 30, 20);
        g.drawString("开 启", dialogX + 5, ammo + 60, 20);
        g.drawString("关 闭", dialogX + 55, ammo + 60, 20);
        g.setColor(16777215);
        // selection 0 marks music as on. The chosen label is redrawn in 0xFFFFFF over its
        // normal-colour copy.
        if (selection == 0) {
          g.drawString("开 启", dialogX + 5, ammo + 60, 20);
        } else {
          g.drawString("关 闭", dialogX + 55, ammo + 60, 20);
        }
        g.setColor(4882827);
        g.drawString("确定", dialogX + 2, ammo + accuracy - font.getHeight(), 20);
        break;
      default:
        break;
    }
  }

  private void paintMusicPrompt(Graphics g) {
    clearScreen(g, 0);
    g.setColor(2630173);
    // Lines at -3, -1, 1, 3 and then -2, 0, 2 around the vertical middle alternate the two colours
    // across a 7-pixel band.
    for (int b = -3; b <= 3; b += 2) {
      g.drawLine(0, (screenHeight >> 1) + b, screenWidth, (screenHeight >> 1) + b);
    }
    g.setColor(3878952);
    for (int b = -2; b <= 2; b += 2) {
      g.drawLine(0, (screenHeight >> 1) + b, screenWidth, (screenHeight >> 1) + b);
    }

    // Shift binds looser than minus, so each image is horizontally centred. Anchor 20 is TOP|LEFT.
    g.drawImage(menuImages[10], screenWidth - menuImages[10].getWidth() >> 1, 20, 20);
    g.drawImage(menuImages[0], screenWidth - menuImages[0].getWidth() >> 1, 90, 20);
    // The question sits seven eighths of the way down, so a height of 320 gives y = 280.
    TextRenderer.drawOutlined(
        g,
        15654246,
        11171618,
        "是 否 开 启 音 乐 ？",
        screenWidth - cjkFont.stringWidth("是 否 开 启 音 乐 ？") >> 1,
        (screenHeight >> 3) * 7,
        36);
    TextRenderer.drawOutlined(g, 15654246, 11171618, "是", 2, screenHeight - cjkFont.getHeight() - 2, 20);
    // "否" is right-aligned 3 pixels from the edge, mirroring "是" in the other bottom corner.
    TextRenderer.drawOutlined(
        g,
        15654246,
        11171618,
        "否",
        screenWidth - cjkFont.stringWidth("否") - 3,
        screenHeight - cjkFont.getHeight() - 2,
        20);
  }

  private void paintProgressBar(Graphics g) {
    clearScreen(g, 0);
    g.setColor(2630173);
    for (int i = -3; i <= 3; i += 2) {
      g.drawLine(0, (screenHeight >> 1) + i, screenWidth, (screenHeight >> 1) + i);
    }
    g.setColor(3878952);
    for (int i = -2; i <= 2; i += 2) {
      g.drawLine(0, (screenHeight >> 1) + i, screenWidth, (screenHeight >> 1) + i);
    }
    byte b = animFrame2;
    int y = screenHeight - 50;
    int w = screenWidth - 40;
    int h = 3;
    int fg = 9204786;
    int bg = 4337419;
    int x = 20;
    g.setColor(bg);
    g.drawRect(x - 2, y - 2, w + 4, 6);
    g.setColor(fg);
    g.setFont(font);
    // animFrame2 holds a quarter of the percentage, and << 2 restores it. It must stay in 0..25
    // for the fill to stay inside the frame. Anchor 33 is BOTTOM|HCENTER, so the label sits just
    // above the bar.
    g.drawString(String.valueOf(b << 2).concat(" % "), x + (w >> 1), y, 33);
    // Multiplying before dividing keeps integer division from truncating the fill early. On a
    // 240-pixel screen w is 200, and animFrame2 = 10 gives 40% and an 80-pixel fill.
    g.fillRect(x, y, w * (b << 2) / 100, h);
  }

  private void paintScreen(Graphics g) {
    // dirX picks the screen, and animState picks the step within screen 0. Each step redraws the
    // background and every layer of the earlier steps in full.
    switch (dirX) {
      case 0:
        switch (animState) {
          case 0:
            g.drawImage(spriteImages[0], 0, 0, 20);
            drawBars(g, animOffset);
            return;
          case 1:
            g.drawImage(spriteImages[0], 0, 0, 20);
            g.drawImage(spriteImages[5], menuOffsets[0], menuOffsets[1], 20);
            return;
          case 2:
            g.drawImage(spriteImages[0], 0, 0, 20);
            g.drawImage(spriteImages[5], menuOffsets[0], menuOffsets[1], 20);

            // itemCount must not exceed the rows of menuPositions and menuLayout. Entry b uses
            // sprite b + 6.
            for (int b = 0; b < itemCount; b++) {
              g.drawImage(
                spriteImages[(b + 6)],
                menuOffsets[0] + menuPositions[b],
                menuOffsets[1],
                20);

              g.drawImage(
                  spriteImages[15],
                  menuOffsets[0] + menuPositions[b] + menuLayout[b][0],
                  menuOffsets[1] + menuLayout[b][1],
                  20);
            }
            return;
          case 3:
            g.drawImage(spriteImages[0], 0, 0, 20);
            g.drawImage(spriteImages[5], menuOffsets[0], menuOffsets[1], 20);

            for (int b = 0; b < itemCount; b++) {
              g.drawImage(
                spriteImages[(b + 6)],
                menuOffsets[0] + menuPositions[b],
                menuOffsets[1],
                20);
              g.drawImage(
                  spriteImages[15],
                  menuOffsets[0] + menuPositions[b] + menuLayout[b][0],
                  menuOffsets[1] + menuLayout[b][1],
                  20);
            }
            for (int b = 0; b < itemX.length; b++) {
              // Entry 3 uses sprite 16 as its background instead of sprite 10.
              if (b == 3) {
                g.drawImage(spriteImages[16], itemX[b], listTop + b * 20, 17);
              } else {
                g.drawImage(spriteImages[10], itemX[b], listTop + b * 20, 17);
              }
              // The strip spriteImages[12] stacks one row per entry, itemLevels.length rows in
              // all. The clip exposes a single row, and the image is shifted up by b rows so that
              // row b lands in it. With a 100-pixel strip and 5 entries, each row is 20 pixels
              // high and entry 2 is drawn 40 pixels higher.
              g.setClip(itemX[b] - 50,
                  listTop + b * 20 + 2,
                  spriteImages[10].getWidth(),
                  spriteImages[12].getHeight() / itemLevels.length);

              g.drawImage(spriteImages[12],
                  itemX[b],
                  listTop + b * 20 - b * (spriteImages[12].getHeight() / itemLevels.length) + 2,
                  17);
              // The clip goes back to the full screen here. Otherwise the next entry, and
              // everything painted after the loop, would be cut to this one row.
              g.setClip(0, 0, screenWidth, screenHeight);
            }
            return;
          case 4:
          case 5:
            g.drawImage(spriteImages[0], 0, 0, 20);
            g.drawImage(spriteImages[5], menuOffsets[0], menuOffsets[1], 20);

            for (int b = 0; b < itemCount; b++) {

              g.drawImage(
                spriteImages[(b + 6)],
                menuOffsets[0] + menuPositions[b],
                menuOffsets[1],
                20);

              g.drawImage(
                  spriteImages[15],
                  menuOffsets[0] + menuPositions[b] + menuLayout[b][0],
                  menuOffsets[1] + menuLayout[b][1],
                  20);
            }

            for (int b = 0; b < itemX.length; b++) {
              if (b == 3) {
                g.drawImage(spriteImages[16], itemX[b], listTop + b * 20, 17);
              } else {
                g.drawImage(spriteImages[10], itemX[b], listTop + b * 20, 17);
              }

              g.setClip(itemX[b] - 50,
                  listTop + b * 20 + 2,
                  spriteImages[10].getWidth(),
                  spriteImages[12].getHeight() / itemLevels.length);

              g.drawImage(spriteImages[12],
                  itemX[b],
                  listTop + b * 20 - b * (spriteImages[12].getHeight() / itemLevels.length) + 2,
                  17);

              g.setClip(0, 0, screenWidth, screenHeight);
            }

            // highlighted entry
            if (!blinkOn) {
              g.drawImage(spriteImages[11], 120, listTop + 20 * (audioChoice - 1), 17);

              g.setClip(itemX[(audioChoice - 1)] - 50,
                  listTop + 20 * (audioChoice - 1) + 2,
                  spriteImages[11].getWidth(),
                  spriteImages[13].getHeight() / itemLevels.length);

              g.drawImage(spriteImages[13],
                  itemX[(audioChoice - 1)],
                  listTop + 20 * (audioChoice - 1) - (audioChoice - 1)
                      * (spriteImages[13].getHeight() / itemLevels.length) + 2,
                  17);

              g.setClip(0, 0, screenWidth, screenHeight);
              break;
            }
            return;
          default:
            break;
        }
        return;
      case 1:
        // While fading, only the bars at slideOffset are drawn.
        if (fading) {
          drawBars(g, slideOffset);
          return;
        }

        clearScreen(g, 0);
        drawShadow(g);
        drawBorder(g);
        drawFrame(
          g,
          12 + 2,
          boardImages[0].getHeight() + 39,
          208,
          127,
          2441285,
          4882827);

        g.drawImage(boardImages[0], boardX, boardY, 20);
        g.setColor(16711680);
        // The dots are drawn on even frames only, so they blink.
        if (frameCount % 2 == 0) {
          for (int b = 0; b < dotOffsets.length; b++) {
            g.fillRect(boardX + dotOffsets[b][0], boardY + dotOffsets[b][1], 4, 4);
          }

        }

        // crosshair inside the board
        g.setClip(boardX + 3, boardY + 3, boardImages[0].getWidth() - 6, boardImages[0].getHeight() - 6);
        // The clip set just above insets the board by 3 pixels on each side. The 300-pixel arms
        // from (cameraX3, cameraY2) are cut there, so they reach the inner edge wherever the cross
        // sits on a board smaller than 300 pixels.
        g.setColor(6422500);
        g.drawLine(
          boardX + cameraX3,
          boardY + cameraY2,
          (boardX + cameraX3) - 300,
          boardY + cameraY2);
        g.drawLine(
          boardX + cameraX3,
          boardY + cameraY2,
          (boardX + cameraX3) + 300,
          boardY + cameraY2);
        g.drawLine(
          boardX + cameraX3,
          boardY + cameraY2,
          boardX + cameraX3,
          (boardY + cameraY2) - 300);
        g.drawLine(
          boardX + cameraX3,
          boardY + cameraY2,
          boardX + cameraX3,
          (boardY + cameraY2) + 300);
        // The full clip is restored before the text window sets its own.
        g.setClip(0, 0, screenWidth, screenHeight);
        if (!decorsReady) {
          if (!textDone) {
            g.setFont(font);
            // The text window is six lines plus one pixel, which is 121 pixels with lineHeight 20.
            // scrollY moves the text inside it.
            g.setClip(
              11 + 5,
              boardImages[0].getHeight() + 42,
              208,
              6 * lineHeight + 1);
            // Until textDone, drawText receives charIndex and lineIndex. After that, every line up
            // to lineIndex is drawn whole.
            drawText(
              g,
              creditLines,
              7653880,
              11 + 7,
              boardImages[0].getHeight() + 42 + scrollY,
              charIndex,
              lineIndex);
            g.setClip(0, 0, screenWidth, screenHeight);
            return;
          }
          g.setColor(7653880);
          g.setClip(
            11 + 5,
            boardImages[0].getHeight() + 42,
            208,
            6 * lineHeight + 1);
          // lineIndex must stay below creditLines.length.
          for (int b = 0; b <= lineIndex; b++) {
            g.drawString(
              creditLines[b],
              11 + 7,
              boardImages[0].getHeight() + 42 + scrollY + lineHeight * b,
              20);
          }

          g.setClip(0, 0, screenWidth, screenHeight);
          if (atBottom) {
            drawTriangleUp(
              g,
              4491400,
              5609881,
              0 + (screenWidth >> 1),
              0 + screenHeight - 20,
              4);
          }
          if (atTop) {
            drawTriangleDown(
              g,
              4491400,
              5609881,
              0 + (screenWidth >> 1),
              0 + boardImages[0].getHeight() + 32,
              5);
          }
          g.setFont(font);
          g.setColor(6728413);
          g.drawString("进入", 10, screenHeight - 7 - font.getHeight(), 20);
          return;
        }
        break;
      case 2:
        return;
      case 3:
        // While paused is false, this screen shows only the notice and the "返回" label.
        if (!paused) {
          clearScreen(g, 0);
          drawBorder(g);

          TextRenderer.drawOutlined(
              g,
              15654246,
              11171618,
              "完成全部任务才可开启！",
              screenWidth - cjkFont.stringWidth("完成全部任务才可开启！") >> 1,
              0 + (screenHeight >> 1),
              36);
          g.setColor(6728413);
          g.drawString(
            "返回",
            screenWidth - 10 - font.stringWidth("返回"),
            screenHeight - 7 - font.getHeight(),
            20);
          return;
        }
        if (fading) {
          drawBars(g, slideOffset);
          return;
        }

        clearScreen(g, 0);
        drawShadow(g);
        drawBorder(g);
        drawFrame(
          g,
          12 + 2,
          boardImages[0].getHeight() + 39,
          208,
          127,
          2441285,
          4882827);
        g.drawImage(boardImages[0], boardX, boardY, 20);
        g.setColor(16711680);
        if (frameCount % 2 == 0) {
          for (int b = 0; b < dotOffsets.length; b++) {
            g.fillRect(boardX + dotOffsets[b][0], boardY + dotOffsets[b][1], 4, 4);
          }
        }

        // This screen draws no crosshair; only the clip reset remains.
        g.setClip(0, 0, screenWidth, screenHeight);
        if (!decorsReady) {
          if (!textDone) {
            g.setFont(font);
            g.setClip(
              11 + 5,
              boardImages[0].getHeight() + 42,
              208,
              6 * lineHeight + 1);
            // bonusScore is passed in the slot where screen 1 passes charIndex.
            drawText(
              g,
              creditLines,
              7653880,
              11 + 7,
              boardImages[0].getHeight() + 42 + scrollY,
              bonusScore,
              lineIndex);
            g.setClip(0, 0, screenWidth, screenHeight);
            return;
          }
          g.setColor(7653880);
          g.setClip(
            11 + 5,
            boardImages[0].getHeight() + 42,
            208,
            6 * lineHeight + 1);
          for (int b = 0; b <= lineIndex; b++) {
            g.drawString(
              creditLines[b],
              11 + 7,
              boardImages[0].getHeight() + 42 + scrollY + lineHeight * b,
              20);
          }

          g.setClip(0, 0, screenWidth, screenHeight);
          if (atBottom) {
            drawTriangleUp(
              g,
              4491400,
              5609881,
              0 + (screenWidth >> 1),
              0 + screenHeight - 20,
              4);
          }
          if (atTop) {
            drawTriangleDown(
              g,
              4491400,
              5609881,
              0 + (screenWidth >> 1),
              0 + boardImages[0].getHeight() + 32,
              5);
          }
          g.setFont(font);
          g.setColor(6728413);
          g.drawString("进入", 10, screenHeight - 7 - font.getHeight(), 20);
          return;
        }
        break;
      case 5:
        clearScreen(g, 0);
        drawBorder(g);
        g.setFont(font);
        g.setColor(6728413);
        // The clip leaves 20 pixels at the top and 40 at the bottom. Scrolled text therefore never
        // covers the arrows or the soft-key labels.
        g.setClip(0, 20, screenWidth, screenHeight - 60);
        // pageIndex must be 0..3, and that page must be non-null. bossHp acts as the vertical
        // scroll offset, with rows 20 pixels apart.
        for (int b = 0; b < pageLines[pageIndex].length; b++) {
          g.drawString(
            pageLines[pageIndex][b],
            10,
            bossHp + 20 + (b * 20),
            20);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        if (canScrollUp) {
          drawTriangleDown(
            g,
            4491400,
            5609881,
            0 + (screenWidth >> 1),
            10,
            5);
        }
        if (canScrollDown) {
          drawTriangleUp(
            g,
            4491400,
            5609881,
            0 + (screenWidth >> 1),
            0 + screenHeight - 10,
            4);
        }
        g.setColor(6728413);
        g.drawString(
          "翻页",
          10,
          screenHeight - 7 - font.getHeight(),
          20);
        g.drawString(
          "返回",
          screenWidth - 10 - font.stringWidth("返回"),
          screenHeight - 7 - font.getHeight(),
          20);
        return;
      case 6:
        clearScreen(g, 0);
        drawBorder(g);
        g.setFont(font);
        g.setColor(6728413);
        g.drawString("荣誉榜", screenWidth >> 1, 20, 17);
        // slotCounts needs five entries, one per rank row.
        g.drawString("第一名：" + slotCounts[0], 10, 60, 20);
        g.drawString("第二名：" + slotCounts[1], 10, 80, 20);
        g.drawString("第三名：" + slotCounts[2], 10, 100, 20);
        g.drawString("第四名：" + slotCounts[3], 10, 120, 20);
        g.drawString("第五名：" + slotCounts[4], 10, 140, 20);

        g.drawString(
          "返回",
          screenWidth - 10 - font.stringWidth("返回"),
          screenHeight - 7 - font.getHeight(),
          20);
        break;
      case 7:
        clearScreen(g, 0);
        drawBorder(g);
        g.setFont(font);
        TextRenderer.drawOutlined(
            g,
            15654246,
            11171618,
            "是 否 开 启 音 乐 ？",
            screenWidth - cjkFont.stringWidth("是 否 开 启 音 乐 ？") >> 1,
            0 + (screenHeight >> 3),
            36);
        // (screenWidth - width) >> 2 places the first option a quarter across, and the second
        // option uses three times that. A 240-pixel screen and 40-pixel text give 50 and 150.
        TextRenderer.drawOutlined(
            g,
            15654246,
            11171618,
            "开 启",
            screenWidth - cjkFont.stringWidth("开 启") >> 2,
            0 + (screenHeight >> 3) + 30,
            36);
        TextRenderer.drawOutlined(
            g,
            15654246,
            11171618,
            "关 闭",
            (screenWidth - cjkFont.stringWidth("关 闭") >> 2) * 3,
            0 + (screenHeight >> 3) + 30,
            36);

        // selection 0 marks music as on. The chosen option is redrawn with 0xFF0000 text over
        // its plain copy.
        if (selection == 0) {
          TextRenderer.drawOutlined(
              g,
              15654246,
              16711680,
              "开 启",
              screenWidth - cjkFont.stringWidth("开 启") >> 2,
              0 + (screenHeight >> 3) + 30,
              36);
        } else {
          TextRenderer.drawOutlined(
              g,
              15654246,
              16711680,
              "关 闭",
              (screenWidth - cjkFont.stringWidth("关 闭") >> 2) * 3,
              0 + (screenHeight >> 3) + 30,
              36);
        }
        g.setColor(6728413);
        g.drawString(
          "确定",
          10,
          screenHeight - 7 - font.getHeight(),
          20);
        g.drawString(
          "返回",
          screenWidth - 10 - font.stringWidth("返回"),
          screenHeight - 7 - font.getHeight(),
          20);
        return;
      default:
        break;
    }
  }

}

package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Screen {
   public int softKeyState;
   public int mode;
   public int subState;
   public int state;
   public static Font font;
   private int selectorX;
   private int selectorY;
   private static short offsetX;
   private static short offsetY;
   private Actor[][] board;
   public Actor cursor2;
   private Sprite background;
   private Sprite scoreDigits;
   private Sprite timerDigits;
   private AnimPlayer statusAnim;
   private Sprite frameTiles;
   private Sprite titleSprite;
   private Sprite frameCorner;
   private Sprite comboBg;
   private Sprite comboDigits;
   private Sprite softKeys;
   private Sprite popupDigitsStart;
   private Sprite popupDigitsRise;
   private Sprite popupDigitsHigh;
   private Sprite popupDigitsTop;
   private Sprite overlayImage;
   private AnimPlayer middleEffect;
   private AnimPlayer boardEffect;
   private AnimPlayer extraAnim;
   private AnimPlayer bottomBar;
   private AnimPlayer baseAnim;
   private AnimPlayer selector;
   private AnimPlayer flashAnim;
   private AnimPlayer blackoutMarker;
   private AnimPlayer moveMarker;
   public short[] data;
   public int stage;
   private int popupTimer;
   private int bottomBarX;
   private int combo;
   private int maxScore;
   private int markerX;
   private int markerY;
   public int counter;
   private int tutorialRow;
   private int tutorialCol;
   private int tutorialStep;
   private long timeLimit;
   private long timer;
   private boolean flashing;
   private boolean blackout;
   private boolean showMoveMarker;
   private boolean showTargetMarker;
   private boolean showExtraAnim;
   public int scoreMultiplier;
   private AnimPlayer upperEffect;
   private AnimPlayer lowerEffect;
   private int direction;
   private Sprite scoreIcon;
   private int targetX;
   private int targetY;
   public Vector messageList;
   private AnimPlayer popupAnim;
   private Sprite tutorialPanel;
   private Sprite tutorialTextStep0;
   private Sprite tutorialTextStep1;
   private Sprite tutorialArrow;
   private Sprite tutorialTextStep10;
   private long cutsceneStart;
   private AnimPlayer tutorialPointer;
   private Sprite tutorialTextStep3;
   private Sprite tutorialTextStep5;
   private Sprite tutorialTextStep7;
   private AnimPlayer topOverlay;

   /**
    * Paints the border around the 240-px-wide screen from a tile sheet. Only frameTiles and
    * frameCorner are loaded here, so titleSprite must already be loaded unless mode is 38.
    */
   public final void drawFrame(Graphics g) {
      if (this.frameTiles == null) {
         this.frameTiles = Resource.getBitmap(301);
      }

      if (this.frameCorner == null) {
         this.frameCorner = Resource.getBitmap(304);
      }

      this.frameCorner.draw(g, 0, 0, 0);
      this.frameCorner.draw(g, 240 - this.frameCorner.getWidth(), 0, 2);
      // Each row is four pieces 54+66+66+54 = 240 px wide, with the 66-px middle piece drawn
      // twice. Rows start below the corner height.
      Resource.drawRegion(g, this.frameTiles.getImage(), 0, 0, 54, 43, 0, 0, this.frameCorner.getHeight(), 0);
      Resource.drawRegion(g, this.frameTiles.getImage(), 54, 0, 66, 43, 0, 54, this.frameCorner.getHeight(), 0);
      Resource.drawRegion(g, this.frameTiles.getImage(), 54, 0, 66, 43, 0, 120, this.frameCorner.getHeight(), 0);
      Resource.drawRegion(g, this.frameTiles.getImage(), 120, 0, 54, 43, 0, 186, this.frameCorner.getHeight(), 0);

      int i;
      // Each pass places three 32-px strips 10 px apart, so they overlap. After five passes the
      // body runs from 43 to 43+128+20+32 = 223 px below the corners.
      for(i = 0; i < 5; ++i) {
         Resource.drawRegion(g, this.frameTiles.getImage(), 0, 43, 54, 32, 0, 0, this.frameCorner.getHeight() + 43 + 32 * i, 0);
         Resource.drawRegion(g, this.frameTiles.getImage(), 54, 43, 66, 32, 0, 54, this.frameCorner.getHeight() + 43 + 32 * i, 0);
         Resource.drawRegion(g, this.frameTiles.getImage(), 54, 43, 66, 32, 0, 120, this.frameCorner.getHeight() + 43 + 32 * i, 0);
         Resource.drawRegion(g, this.frameTiles.getImage(), 120, 43, 54, 32, 0, 186, this.frameCorner.getHeight() + 43 + 32 * i, 0);
         Resource.drawRegion(g, this.frameTiles.getImage(), 0, 43, 54, 32, 0, 0, this.frameCorner.getHeight() + 43 + 32 * i + 10, 0);
         Resource.drawRegion(g, this.frameTiles.getImage(), 54, 43, 66, 32, 0, 54, this.frameCorner.getHeight() + 43 + 32 * i + 10, 0);
         Resource.drawRegion(g, this.frameTiles.getImage(), 54, 43, 66, 32, 0, 120, this.frameCorner.getHeight() + 43 + 32 * i + 10, 0);
         Resource.drawRegion(g, this.frameTiles.getImage(), 120, 43, 54, 32, 0, 186, this.frameCorner.getHeight() + 43 + 32 * i + 10, 0);
         Resource.drawRegion(g, this.frameTiles.getImage(), 0, 43, 54, 32, 0, 0, this.frameCorner.getHeight() + 43 + 32 * i + 10 + 10, 0);
         Resource.drawRegion(g, this.frameTiles.getImage(), 54, 43, 66, 32, 0, 54, this.frameCorner.getHeight() + 43 + 32 * i + 10 + 10, 0);
         Resource.drawRegion(g, this.frameTiles.getImage(), 54, 43, 66, 32, 0, 120, this.frameCorner.getHeight() + 43 + 32 * i + 10 + 10, 0);
         Resource.drawRegion(g, this.frameTiles.getImage(), 120, 43, 54, 32, 0, 186, this.frameCorner.getHeight() + 43 + 32 * i + 10 + 10, 0);
      }

      // The 20-px bottom strip starts at 43+160+20 = 223, where the last overlapping body strip
      // ends.
      Resource.drawRegion(g, this.frameTiles.getImage(), 0, 75, 54, 20, 0, 0, this.frameCorner.getHeight() + 43 + 160 + 10 + 10, 0);
      Resource.drawRegion(g, this.frameTiles.getImage(), 54, 75, 66, 20, 0, 54, this.frameCorner.getHeight() + 43 + 160 + 10 + 10, 0);
      Resource.drawRegion(g, this.frameTiles.getImage(), 54, 75, 66, 20, 0, 120, this.frameCorner.getHeight() + 43 + 160 + 10 + 10, 0);
      Resource.drawRegion(g, this.frameTiles.getImage(), 120, 75, 54, 20, 0, 186, this.frameCorner.getHeight() + 43 + 160 + 10 + 10, 0);
      if (this.mode != 38) {
         this.titleSprite.draw(g, (240 - this.titleSprite.getWidth()) / 2, -5, 0);
      }

   }

   /**
    * The icon moves left as the value gains digits, so it stays clear of the score drawn leftward
    * from x=220. Zero has its own spot. Values of 10,000,000 or more draw no icon.
    */
   public final void drawLevelBadge(Graphics g, int i) {
      if (i == 0) {
         Resource.drawRes(g, this.scoreIcon, 180, -2, 0);
      } else if (i < 1000) {
         Resource.drawRes(g, this.scoreIcon, 155, -2, 0);
      } else if (i < 10000) {
         Resource.drawRes(g, this.scoreIcon, 140, -2, 0);
      } else if (i < 100000) {
         Resource.drawRes(g, this.scoreIcon, 130, -2, 0);
      } else if (i < 1000000) {
         Resource.drawRes(g, this.scoreIcon, 115, -2, 0);
      } else if (i < 10000000) {
         Resource.drawRes(g, this.scoreIcon, 100, -2, 0);
      }

   }

   private void drawScene(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      if (!this.blackout) {
         this.background.draw(g, 0 + offsetX, 0 + offsetY, 0);
         this.drawNumberLeftward(g, this.scoreDigits.getImage(), this.maxScore, 220, 1);
         this.drawLevelBadge(g, this.maxScore);
         this.drawNumberRightward(g, this.scoreDigits.getImage(), this.stage, 50, 1);
         // timer is divided by 15 before it is taken from timeLimit. For example, timeLimit 60 and
         // timer 150 show 50.
         this.drawPaddedNumber(g, this.timerDigits.getImage(), (int)(this.timeLimit - this.timer / 15L), 186, 267);
      } else {
         g.setColor(0);
         g.fillRect(0, 0, 240, 320);
      }

      if (this.flashing && this.state != 32) {
         this.flashAnim.draw(g, 0);
      }

      // Tiles and their score popups are clipped to the 228x228 board area so they cannot spill
      // onto the frame.
      g.setClip(6, 16, 228, 228);
      int i;
      int j;
      for(i = 0; i < 6; ++i) {
         for(j = 0; j < 6; ++j) {
            this.board[i][j].draw(g);
            if (this.board[i][j].showScore) {
               this.drawTileEffect(g, this.board[i][j].getLevel() * this.scoreMultiplier, this.board[i][j].x, this.board[i][j].y);
            }
         }
      }

      if (this.boardEffect != null) {
         this.boardEffect.draw(g, 0);
      }

      // The clip must go back to the full screen before markers, messages and overlays are drawn,
      // or they would be cut to the board area.
      g.setClip(0, 0, 240, 320);
      if (this.showMoveMarker && this.moveMarker != null) {
         this.drawMarkers(g, this.markerX, this.markerY, 2);
      }

      if (this.showTargetMarker && this.moveMarker != null) {
         this.drawMarkers(g, this.targetX, this.targetY, 4);
      }

      if (this.blackout && this.blackoutMarker != null) {
         this.drawMarkers(g, this.markerX, this.markerY, 1);
      }

      // Messages are drawn from last to first, so earlier entries end up on top.
      for(i = this.messageList.size() - 1; i >= 0; --i) {
         Actor2 message;
         (message = (Actor2)this.messageList.elementAt(i)).draw(g);
      }

      this.baseAnim.draw(g, 0);
      this.bottomBar.setPosition(this.bottomBarX + offsetX, 305 + offsetY);
      this.bottomBar.draw(g, 0);
      if (this.cursor2 != null) {
         this.cursor2.draw(g);
      }

      if (this.state != 26) {
         this.statusAnim.draw(g, 0);
      }

      if (this.showExtraAnim) {
         this.extraAnim.draw(g, 0);
      }

      // The position is updated every frame, shake offsets included, even in the states where the
      // selector is hidden.
      this.selector.setPosition(this.selectorX + offsetX, this.selectorY + offsetY);
      if (this.state != 32 && this.state != 34 && this.state != 26 && this.state != 36 && this.state != 38) {
         this.selector.draw(g, 0);
      }

      if (this.state == 30) {
         this.drawArrow(g, this.direction);
      }

      if (this.combo >= 1) {
         this.comboBg.draw(g, 120, (320 - this.comboBg.getHeight()) / 2, 0);
         // The digit image is split into ten glyphs, so this places the number two glyph widths
         // left of centre. The shown value is combo + 1.
         this.drawNumberLeftward(g, this.comboDigits.getImage(), this.combo + 1, 120 - this.comboDigits.getWidth() / 10 * 2, (320 - this.comboBg.getHeight()) / 2 + 3);
      }

      if (this.lowerEffect != null) {
         this.lowerEffect.draw(g, 0);
      }

      if (this.middleEffect != null) {
         this.middleEffect.draw(g, 0);
      }

      if (this.upperEffect != null) {
         this.upperEffect.draw(g, 0);
      }

      int rect_size;
      // For the first 10 ticks, black bars close in from the top and bottom. At tick 0 each bar is
      // 320*10/20 = 160 px and covers the whole screen. At tick 5 each is 80 px, at tick 9 each is
      // 16 px, and at tick 10 there are none.
      if (this.timer < 10L) {
         rect_size = 0;
         g.setColor(0, 0, 0);
         if (this.timer < 10) {
            g.fillRect(0, 0, 240, 320 * (10 - (int)this.timer) / 20);
            g.fillRect(0, 320 - 320 * (10 - (int)this.timer) / 20, 240, 320 * (10 - (int)this.timer) / 20);
         }

         // The banner with the stage number is drawn only on tick 0, over the fully black screen.
         if (this.timer == 0L) {
            g.setColor(255, 255, 255);
            g.fillRect(0, 150, 240, 20);
            g.setColor(255, 0, 0);
            g.drawString("S" + this.stage + "Đóng", 100, 151, 0);
         }
      }

      // The sheet's right 31x16 glyph goes in the left corner and its left glyph goes at the right
      // edge.
      if (this.softKeyState == 10) {
         Resource.drawRegion(g, this.softKeys.getImage(), 31, 0, 31, 16, 0, 0, 320 - this.softKeys.getHeight(), 0);
         Resource.drawRegion(g, this.softKeys.getImage(), 0, 0, 31, 16, 0, 240 - this.softKeys.getWidth() / 2, 320 - this.softKeys.getHeight(), 0);
      }

      if (this.popupAnim != null) {
         this.popupAnim.draw(g, 0);
      }

      if (this.topOverlay != null) {
         this.topOverlay.draw(g, 0);
      }

      // Loaded on first use in state 38 and kept afterwards.
      if (this.state == 38) {
         if (this.overlayImage == null) {
            this.overlayImage = Resource.getBitmap(599);
         }

         Resource.drawRes(g, this.overlayImage, (240 - this.overlayImage.getWidth()) / 2, (320 - this.overlayImage.getHeight()) / 2, 0);
      }

      // The pointer is created once, at the tile tutorialRow/tutorialCol names at that moment. Its
      // position is not updated on later frames.
      if (this.stage == 1 && (this.tutorialStep == 2 || this.tutorialStep == 4 || this.tutorialStep == 3)) {
         if (this.tutorialPointer == null) {
            this.tutorialPointer = new AnimPlayer(Resource.getImageRes(698), this.board[this.tutorialRow][this.tutorialCol].x, this.board[this.tutorialRow][this.tutorialCol].y);
            this.tutorialPointer.play(0, -1);
         }

         this.tutorialPointer.draw(g, 0);
      }

      // Tutorial bitmaps are loaded lazily, only in stage 1, and only after the opening bars have
      // cleared (timer > 10).
      if (this.stage == 1 && this.tutorialStep < 9 && this.timer > 10L) {
         if (this.tutorialPanel == null) {
            this.tutorialPanel = Resource.getBitmap(693);
         }

         if (this.tutorialTextStep0 == null) {
            this.tutorialTextStep0 = Resource.getBitmap(687);
         }

         if (this.tutorialTextStep1 == null) {
            this.tutorialTextStep1 = Resource.getBitmap(691);
         }

         if (this.tutorialTextStep3 == null) {
            this.tutorialTextStep3 = Resource.getBitmap(690);
         }

         if (this.tutorialTextStep5 == null) {
            this.tutorialTextStep5 = Resource.getBitmap(689);
         }

         if (this.tutorialTextStep7 == null) {
            this.tutorialTextStep7 = Resource.getBitmap(688);
         }

         if (this.tutorialStep != 0 && this.tutorialStep != 1) {
            Resource.drawRes(g, this.tutorialPanel, 1, 242, 0);
         } else {
            Resource.drawRes(g, this.tutorialPanel, 0, 106, 0);
         }

         if (this.tutorialStep == 0) {
            Resource.drawRes(g, this.tutorialTextStep0, 120 - this.tutorialTextStep0.getWidth() / 2, 151, 0);
         } else if (this.tutorialStep == 1) {
            Resource.drawRes(g, this.tutorialTextStep1, 120 - this.tutorialTextStep1.getWidth() / 2, 153, 0);
         } else if (this.tutorialStep == 3 || this.tutorialStep == 4) {
            Resource.drawRes(g, this.tutorialTextStep3, 120 - this.tutorialTextStep3.getWidth() / 2 - 5, 288, 0);
         } else if (this.tutorialStep == 5 || this.tutorialStep == 6) {
            Resource.drawRes(g, this.tutorialTextStep5, 120 - this.tutorialTextStep5.getWidth() / 2, 288, 0);
         } else if (this.tutorialStep == 7 || this.tutorialStep == 8) {
            Resource.drawRes(g, this.tutorialTextStep7, 120 - this.tutorialTextStep7.getWidth() / 2, 288, 0);
         }
      }

      // The step-10 message is shown for 15 ticks after cutsceneStart.
      if (this.stage == 1 && this.tutorialStep == 10 && this.timer - this.cutsceneStart < 15L) {
         if (this.tutorialPanel == null) {
            this.tutorialPanel = Resource.getBitmap(693);
         }

         Resource.drawRes(g, this.tutorialPanel, 0, 106, 0);
         if (this.tutorialTextStep10 == null) {
            this.tutorialTextStep10 = Resource.getBitmap(692);
         }

         Resource.drawRes(g, this.tutorialTextStep10, 120 - this.tutorialTextStep10.getWidth() / 2, 151, 0);
      }

      // After 25 ticks, the tutorial panel, pointer and arrow are released and nulled. Any later
      // draw reloads them through the null checks. This branch does not check the stage.
      if (this.timer - this.cutsceneStart > 25L && this.tutorialStep == 10) {
         if (this.tutorialPanel != null) {
            ResourceManager.removeCached(this.tutorialPanel.resourceId);
            this.tutorialPanel = null;
         }

         if (this.tutorialPointer != null) {
            this.tutorialPointer.player.release();
            this.tutorialPointer = null;
         }

         if (this.tutorialArrow != null) {
            ResourceManager.removeCached(this.tutorialArrow.resourceId);
            this.tutorialArrow = null;
         }
      }

      // The arrow sheet holds four equal frames side by side. Each direction picks one frame and
      // offsets it to sit above (0), below (1), left of (2) or right of (3) the tutorial tile.
      if (this.stage == 1 && this.tutorialStep == 8) {
         if (this.tutorialArrow == null) {
            this.tutorialArrow = Resource.getBitmap(686);
         }

         if (this.direction == 0) {
            Resource.drawRegion(g, this.tutorialArrow.getImage(), this.tutorialArrow.getWidth() / 4, 0, this.tutorialArrow.getWidth() / 4, this.tutorialArrow.getHeight(), 0, this.board[this.tutorialRow][this.tutorialCol].x - 10, this.board[this.tutorialRow][this.tutorialCol].y - 35, 0);
         } else if (this.direction == 1) {
            Resource.drawRegion(g, this.tutorialArrow.getImage(), this.tutorialArrow.getWidth() / 4 * 3, 0, this.tutorialArrow.getWidth() / 4, this.tutorialArrow.getHeight(), 0, this.board[this.tutorialRow][this.tutorialCol].x - 10, this.board[this.tutorialRow][this.tutorialCol].y + 25, 0);
         } else if (this.direction == 2) {
            Resource.drawRegion(g, this.tutorialArrow.getImage(), 0, 0, this.tutorialArrow.getWidth() / 4, this.tutorialArrow.getHeight(), 0, this.board[this.tutorialRow][this.tutorialCol].x - 35, this.board[this.tutorialRow][this.tutorialCol].y - 13, 0);
         } else if (this.direction == 3) {
            Resource.drawRegion(g, this.tutorialArrow.getImage(), this.tutorialArrow.getWidth() / 4 * 2, 0, this.tutorialArrow.getWidth() / 4, this.tutorialArrow.getHeight(), 0, this.board[this.tutorialRow][this.tutorialCol].x + 10, this.board[this.tutorialRow][this.tutorialCol].y - 13, 0);
         }
      }

   }

   // Score popup that rises over a tile, switching digit images every six frames.
   private void drawTileEffect(Graphics g, int value, int x, int y) {
      // popupTimer is shared by all tiles and advanced once per showing tile per frame. Several
      // popups at once therefore step through the cycle faster.
      ++this.popupTimer;
      if (this.popupTimer < 6) {
         this.drawNumber(g, this.popupDigitsStart.getImage(), value, x, y);
      } else if (this.popupTimer < 12) {
         this.drawNumber(g, this.popupDigitsRise.getImage(), value, x, y - 10);
      } else if (this.popupTimer < 18) {
         this.drawNumber(g, this.popupDigitsHigh.getImage(), value, x, y - 15);
      } else if (this.popupTimer < 24) {
         this.drawNumber(g, this.popupDigitsTop.getImage(), value, x, y - 20);
      } else {
         // The 24th call only resets the counter and draws nothing.
         this.popupTimer = 0;
      }

   }

   // Draws text wrapped into the given box, skipping lines before firstLine; returns the number of lines passed.
   public static final int drawWrappedText(Graphics g, String text, int firstLine, int x, int y, int width, int height, int lineGap) {
      // Lines before firstLine are counted but not drawn and do not move lineY. This lets a caller
      // scroll by raising firstLine.
      int lineX = x;
      int lineY = y;
      int lineCount = 0;

      while(text.length() > 0) {
         int newlineEnd = text.indexOf("\n") + 1;
         // Sizing the first chunk by a wide CJK glyph assumes it is the widest character, so the
         // chunk will not overflow. For example, width 100 with a 12-px glyph allows 8 chars. The
         // loop below then tops the line up with narrower characters.
         int maxChars = (width - (lineX - x)) / font.charWidth('\u5bbd');
         // A newline is taken together with the text before it only when it falls inside the
         // chunk. Otherwise the line breaks at maxChars.
         int take = newlineEnd > 0 && newlineEnd <= maxChars ? newlineEnd : maxChars;
         String line;
         if ((line = text.substring(0, text.length() > take ? take : text.length())).endsWith("\n")) {
            String trimmed = line.substring(0, line.length() - 1);
            lineX = x;
            text = text.substring(take);
            if (lineCount >= firstLine) {
               g.drawString(trimmed, x, lineY, 0);
               lineY = lineY + font.getHeight() + lineGap;
            }

            ++lineCount;
            // When the box is full, this falls through to the break and returns the count so far.
            if (lineY + font.getHeight() < y + height) {
               continue;
            }
         } else {
            lineX += font.stringWidth(line);
            if (text.length() > take) {
               // Characters are appended while they fit before the right edge. The loop stops at a
               // newline so the next outer pass handles the break.
               for(text = text.substring(take); lineX + font.charWidth(text.charAt(0)) < x + width && text.charAt(0) != '\n'; text = text.substring(1)) {
                  lineX += font.charWidth(text.charAt(0));
                  line = line + text.charAt(0);
                  // This empties text after its last character is taken, so charAt(0) is never
                  // called on an empty string.
                  if (text.length() <= 1) {
                     text = "";
                     break;
                  }
               }

               if (lineCount >= firstLine) {
                  g.drawString(line, x, lineY, 0);
                  lineY = lineY + font.getHeight() + lineGap;
               }

               ++lineCount;
               if (text.length() > 0) {
                  lineX = x;
               }

               if (lineY + font.getHeight() >= y + height) {
                  return lineCount;
               }

               continue;
            }

            // This is the final fragment with nothing left after it. It is drawn without advancing
            // lineY.
            if (lineCount >= firstLine) {
               g.drawString(line, x, lineY, 0);
            }

            ++lineCount;
         }

         break;
      }

      return lineCount;
   }

   /**
    * The image is a strip of 11 equal glyphs: digits 0-9, then glyph 10. Glyph 10 is always drawn
    * one glyph left of x. For example, with a width of 110, glyphs are 10 px, and 47 puts '4' at
    * x, '7' at x+10 and glyph 10 at x-10.
    */
   public final void drawNumber(Graphics g, Image image, int value, int x, int y) {
      Resource.drawRegion(g, image, 10 * image.getWidth() / 11, 0, image.getWidth() / 11, image.getHeight(), 0, x - image.getWidth() / 11, y, 0);
      // Digits are drawn only for values 10 to 999. Any other value draws glyph 10 alone.
      if (value >= 10 && value < 100) {
         Resource.drawRegion(g, image, value % 10 * image.getWidth() / 11, 0, image.getWidth() / 11, image.getHeight(), 0, x + image.getWidth() / 11, y, 0);
         Resource.drawRegion(g, image, value / 10 * image.getWidth() / 11, 0, image.getWidth() / 11, image.getHeight(), 0, x, y, 0);
      } else if (value >= 100 && value < 1000) {
         Resource.drawRegion(g, image, value % 10 * image.getWidth() / 11, 0, image.getWidth() / 11, image.getHeight(), 0, x + image.getWidth() / 11 * 2, y, 0);
         Resource.drawRegion(g, image, value / 10 % 10 * image.getWidth() / 11, 0, image.getWidth() / 11, image.getHeight(), 0, x + image.getWidth() / 11, y, 0);
         Resource.drawRegion(g, image, value / 100 * image.getWidth() / 11, 0, image.getWidth() / 11, image.getHeight(), 0, x, y, 0);
      }

   }
}

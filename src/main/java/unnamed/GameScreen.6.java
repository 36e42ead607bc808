package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Screen {

  private static final int S_TILE_SIZE = 38;
  /**
   * S_TILE_HALF (19) is also slideTile's step, so two slide calls cover one full tile.
   */
  private static final int S_TILE_HALF = S_TILE_SIZE / 2;

  //===========================================================================
  //  Constants
  //===========================================================================

  private static final int GRID_ANCHOR_X = 6;
  /**
   * Cell centres are 6 + 38*c + 19 across and 16 + 38*r + 19 down. For example, column 0 is at x
   * 25, column 5 at x 215, row 0 at y 35 and row 5 at y 225. The keypad wrap limits use these same
   * values.
   */
  private static final int GRID_ANCHOR_Y = 16;

  private static final int BONUS_STAGE_START = 4;
  private static final int BONUS_STAGE_END = 6;
  private static final int BONUS_STAGE_EXIT = 7;
  private static final int BONUS_STAGE_INTERMEDIATE = 5;

  //===========================================================================
  //  Input state
  //===========================================================================

  public int counter;
  public int phase;
  public int state;


  //===========================================================================
  //  Gem / tile state
  //===========================================================================

  private Actor[][] tiles;           // 6x6 grid of tiles
  public short[] gemTypes;

  private Actor selectedTile;        // temp for swap

  //===========================================================================
  //  Rendering
  //===========================================================================

  // Static fields
  public static int marker = 0;
  public String[] labels;

  private boolean dragging;             // a tile is currently selected
  private Image bgImage;
  private Image backgroundImage;
  public int unlockState;
  private Image overlayImage;

  private Image flagImage;

  private Sprite menuSprite;
  private Sprite bgSprite;

  //===========================================================================
  //  UI / menus
  //===========================================================================

  public AnimPlayer backButton;

  //===========================================================================
  //  Game state
  //===========================================================================

  public int levelIndex;
  private int slideOffset;            // pixels slid in current move (0..38)
  public int hintShown;
  private int cursorX;                // pixel x of cursor / selected tile
  private int cursorY;                // pixel y of cursor / selected tile
  private int cursorRow;              // current grid row
  public int level;

  private int selectedRow;
  private int selectedCol;
  private int bonusStage;
  private long elapsedTime;

  private AnimPlayer cursorEffect;
  private int col;                    // current grid column
  private int targetRow;              // row of the second touch
  private int targetCol;              // column of the second touch
  private int moveDir;                // direction of the queued move
  private int introStep;

  private int pieceIndex;
  private int frame;
  private long cutsceneStart;
  private Image tileSheet;
  private Image[] frameImages;

  //===========================================================================
  //  Grid helpers
  //===========================================================================

  public final void swapWith(int direction) {
    // Swaps the tile at (cursorRow, col) with its neighbour up (0), down (1), left (2) or right
    // (3). It then rewrites curFrame and frameCount on both tiles to their new row and column.
    // There is no bounds check, so the neighbour must lie inside the 6x6 grid. selectedTile is
    // overwritten as scratch.
    switch (direction) {
      case 0:
        selectedTile = tiles[cursorRow][col];
        tiles[cursorRow][col] = tiles[cursorRow - 1][col];
        tiles[cursorRow][col].curFrame = cursorRow;
        tiles[cursorRow][col].frameCount = col;
        tiles[cursorRow - 1][col] = selectedTile;
        tiles[cursorRow - 1][col].curFrame = cursorRow - 1;
        tiles[cursorRow - 1][col].frameCount = col;
        break;
      case 1:
        selectedTile = tiles[cursorRow][col];
        tiles[cursorRow][col] = tiles[cursorRow + 1][col];
        tiles[cursorRow][col].curFrame = cursorRow;
        tiles[cursorRow][col].frameCount = col;
        tiles[cursorRow + 1][col] = selectedTile;
        tiles[cursorRow + 1][col].curFrame = cursorRow + 1;
        tiles[cursorRow + 1][col].frameCount = col;
        break;
      case 2:
        selectedTile = tiles[cursorRow][col];
        tiles[cursorRow][col] = tiles[cursorRow][col - 1];
        tiles[cursorRow][col].curFrame = cursorRow;
        tiles[cursorRow][col].frameCount = col;
        tiles[cursorRow][col - 1] = selectedTile;
        tiles[cursorRow][col - 1].curFrame = cursorRow;
        tiles[cursorRow][col - 1].frameCount = col - 1;
        break;
      case 3:
        selectedTile = tiles[cursorRow][col];
        tiles[cursorRow][col] = tiles[cursorRow][col + 1];
        tiles[cursorRow][col].curFrame = cursorRow;
        tiles[cursorRow][col].frameCount = col;
        tiles[cursorRow][col + 1] = selectedTile;
        tiles[cursorRow][col + 1].curFrame = cursorRow;
        tiles[cursorRow][col + 1].frameCount = col + 1;
        break;
    }

  }

  //===========================================================================
  //  Animated slide-swap
  //  Slides the selected tile toward its neighbour by half a tile per call.
  //===========================================================================

  public final void slideTile(int direction) {
    // Each call moves both tiles 19 px in opposite directions, so a slide ends after two calls (0,
    // 19, 38). slideOffset is never reset here, so it must be cleared before the next move or
    // every later call returns at once.
    if (slideOffset >= 38) {
      return;
    }

    switch (direction) {
      case 0:
        // Slide the selected tile up by one step
        dragging = false;
        tiles[cursorRow][col].y -= 19;
        tiles[cursorRow - 1][col].y += 19;
        slideOffset += 19;
        tiles[cursorRow][col].moveTo(tiles[cursorRow][col].x, tiles[cursorRow][col].y);
        tiles[cursorRow - 1][col].moveTo(tiles[cursorRow - 1][col].x, tiles[cursorRow - 1][col].y);
        // Only the selected tile's animation is restarted, and only when it is not markedDone; the
        // neighbour's animation is left as it is.
        if (!tiles[cursorRow][col].markedDone) {
          tiles[cursorRow][col].setAnimPos(0, -1);
        }
        break;
      case 1:
        // Slide the selected tile down by one step
        dragging = false;
        tiles[cursorRow][col].y += 19;
        tiles[cursorRow + 1][col].y -= 19;
        slideOffset += 19;
        tiles[cursorRow][col].moveTo(tiles[cursorRow][col].x, tiles[cursorRow][col].y);
        tiles[cursorRow + 1][col].moveTo(tiles[cursorRow + 1][col].x, tiles[cursorRow + 1][col].y);
        if (!tiles[cursorRow][col].markedDone) {
          tiles[cursorRow][col].setAnimPos(0, -1);
        }
        break;
      case 2:
        // Slide the selected tile left by one step
        dragging = false;
        tiles[cursorRow][col].x -= 19;
        tiles[cursorRow][col - 1].x += 19;
        slideOffset += 19;
        tiles[cursorRow][col].moveTo(tiles[cursorRow][col].x, tiles[cursorRow][col].y);
        tiles[cursorRow][col - 1].moveTo(tiles[cursorRow][col - 1].x, tiles[cursorRow][col - 1].y);
        if (!tiles[cursorRow][col].markedDone) {
          tiles[cursorRow][col].setAnimPos(0, -1);
        }
        break;
      case 3:
        // Slide the selected tile right by one step
        dragging = false;
        tiles[cursorRow][col].x += 19;
        tiles[cursorRow][col + 1].x -= 19;
        slideOffset += 19;
        tiles[cursorRow][col].moveTo(tiles[cursorRow][col].x, tiles[cursorRow][col].y);
        tiles[cursorRow][col + 1].moveTo(tiles[cursorRow][col + 1].x, tiles[cursorRow][col + 1].y);
        if (!tiles[cursorRow][col].markedDone) {
          tiles[cursorRow][col].setAnimPos(0, -1);
        }
        break;
    }

  }

  //===========================================================================
  //  Exit check
  //  Returns true if the pointer is over one of the soft-key areas at the
  //  bottom corners of the screen.
  //===========================================================================

  private boolean inExitArea() {
    // These are the strips below y 300 at the bottom-left (x 1..39) and bottom-right (x above
    // 200), matching the soft-key hit boxes in handleKeys.
    if (Input.pointerX > 0 && Input.pointerX < 40 && Input.pointerY > 300) {
      return true;
    }
    if (Input.pointerX > 200 && Input.pointerY > 300) {
      return true;
    }
    return false;
  }

  //===========================================================================
  //  Touch input
  //  Handles tile selection and the swap direction from pointer presses on
  //  the grid.
  //===========================================================================

  private void handleTouch() {
    // Presses on a soft-key strip are ignored here, so they act only as soft keys in handleKeys.
    if (!Input.isPointerIn((byte) 1, Input.pointerX, Input.pointerY, 38, 38) || inExitArea()) {
      return;
    }

    if (!dragging) {
      // First touch: select tile under finger
      col = (Input.pointerX - GRID_ANCHOR_X) / S_TILE_SIZE;
      cursorRow = (Input.pointerY - GRID_ANCHOR_Y) / S_TILE_SIZE;
      if (cursorRow < 6) {
        if (col < 6) {
          // Snaps to the centre of the touched cell: x 100 gives (94 / 38) * 38 + 6 + 19 = 101,
          // the centre of column 2.
          cursorX = (Input.pointerX - GRID_ANCHOR_X) / S_TILE_SIZE * S_TILE_SIZE + GRID_ANCHOR_X + S_TILE_HALF;
          cursorY = (Input.pointerY - GRID_ANCHOR_Y) / S_TILE_SIZE * S_TILE_SIZE + GRID_ANCHOR_Y + S_TILE_HALF;
        }
      }
      // Skip cells outside the grid and inactive tiles
      if (cursorRow >= 6 || col >= 6 || tiles[cursorRow][col].inactive) {
        return;
      }
      if (level == 1 && bonusStage == BONUS_STAGE_INTERMEDIATE) {
        return;
      }
      if (bonusStage == BONUS_STAGE_START) {
        // Only the tile at the remembered position may be picked
        if (cursorX != tiles[selectedRow][selectedCol].x || cursorY != tiles[selectedRow][selectedCol].y) {
          return;
        }
      }
      dragging = true;
      cursorEffect.moveTo(cursorX, cursorY);
      if (!tiles[cursorRow][col].markedDone) {
        cursorEffect.setAnimPos(0, -1);
        tiles[cursorRow][col].nudge(1, 0);
      }
    } else {
      // Second touch: determine which neighbour tile was touched and start swap
      targetCol = (Input.pointerX - GRID_ANCHOR_X) / S_TILE_SIZE;  // col of 2nd touch
      targetRow = (Input.pointerY - GRID_ANCHOR_Y) / S_TILE_SIZE;  // row of 2nd touch

      // Only an orthogonally adjacent pair of active tiles queues a move; levelIndex is set to 1
      // together with moveDir.
      if (targetRow + 1 == cursorRow && targetCol == col) {
        // Tile above
        if (cursorRow != 0 && !tiles[cursorRow][col].inactive && !tiles[targetRow][col].inactive) {
          moveDir = 0;
          levelIndex = 1;
        }
      } else if (targetRow - 1 == cursorRow && targetCol == col) {
        // Tile below
        if (cursorRow != 5 && !tiles[cursorRow][col].inactive && !tiles[targetRow][col].inactive) {
          moveDir = 1;
          levelIndex = 1;
        }
      } else if (targetCol + 1 == col && targetRow == cursorRow) {
        // Tile to the left (second touch col is one less than current)
        if (col != 0 && !tiles[cursorRow][col].inactive && !tiles[cursorRow][targetCol].inactive) {
          moveDir = 2;
          levelIndex = 1;
        }
      } else if (targetCol - 1 == col && targetRow == cursorRow) {
        // Tile to the right
        if (col != 5 && !tiles[cursorRow][col].inactive && !tiles[cursorRow][targetCol].inactive) {
          moveDir = 3;
          levelIndex = 1;
        }
      }
      // Any second touch clears the selection, even one that is not adjacent or whose move was
      // refused, so the player has to select again.
      dragging = false;
    }
  }

  //===========================================================================
  //  Keyboard / D-pad input
  //  Handles the soft keys, cursor movement and tile selection from the keypad.
  //===========================================================================

  private void handleKeys() {
    // Pointer input is handled first
    handleTouch();

    // The else-if chain handles at most one input per call, in this order: soft keys, then up,
    // down, left, right, then fire.
    if (Input.isKeyPressed(0x20000) || Input.isPointerIn((byte) 1, 0, 300, 40, 20)) {
      // Left soft key
      dragging = false;
      // This bounds check is needed because a touch outside the grid can leave cursorRow or col at
      // 6 or more.
      if (cursorRow < 6 && col < 6 && !tiles[cursorRow][col].markedDone) {
        tiles[cursorRow][col].setAnimPos(0, -1);
        // 4 is not one of the swap directions 0..3; it is set when a selection on a tile that is
        // not markedDone is dropped.
        moveDir = 4;
      }
      phase = 2;
      state = 4;
    } else if (Input.isKeyPressed(0x40000) || Input.isPointerIn((byte) 1, 200, 300, 40, 20)) {
      // Right soft key
      dragging = false;
      if (!tiles[cursorRow][col].markedDone) {
        tiles[cursorRow][col].setAnimPos(0, -1);
        moveDir = 4;
      }
      phase = 2;
      state = 22;
      hintShown = 0;
    } else if (Input.isKeyPressed(1)) {
      // In BONUS_STAGE_END the arrows neither move the cursor nor queue a move; only fire leaves
      // that stage.
      if (bonusStage != BONUS_STAGE_END) {
        if (!dragging) {
          // Move cursor up one row
          cursorY -= S_TILE_SIZE;
          cursorRow--;
          // Row and pixel are stepped together. Going above 35 (row 0's centre) wraps to row 5 at
          // y 225, and columns wrap the same way between 25 and 215.
          if (cursorY < 35) {
            // Wrap cursor to bottom row
            cursorY = 225;
            cursorRow = 5;
          }
        } else if (cursorRow != 0 && !tiles[cursorRow][col].inactive && !tiles[cursorRow - 1][col].inactive) {
          moveDir = 0;
          levelIndex = 1;
        }
      }
    } else if (Input.isKeyPressed(2)) {
      if (bonusStage != BONUS_STAGE_END) {
        if (!dragging) {
          // Move cursor down one row
          cursorY += S_TILE_SIZE;
          cursorRow++;
          if (cursorY > 225) {
            // Wrap cursor to top row
            cursorY = 35;
            cursorRow = 0;
          }
        } else if (cursorRow != 5 && !tiles[cursorRow][col].inactive && !tiles[cursorRow + 1][col].inactive) {
          moveDir = 1;
          levelIndex = 1;
        }
      }
    } else if (Input.isKeyPressed(4)) {
      if (bonusStage != BONUS_STAGE_END) {
        if (!dragging) {
          // Move cursor left one column
          cursorX -= S_TILE_SIZE;
          col--;
          if (cursorX < 25) {
            // Wrap cursor to rightmost column
            cursorX = 215;
            col = 5;
          }
        } else if (col != 0 && !tiles[cursorRow][col].inactive && !tiles[cursorRow][col - 1].inactive) {
          moveDir = 2;
          levelIndex = 1;
        }
      }
    } else if (Input.isKeyPressed(8)) {
      if (bonusStage != BONUS_STAGE_END) {
        if (!dragging) {
          // Move cursor right one column
          cursorX += S_TILE_SIZE;
          col++;
          if (cursorX > 215) {
            // Wrap cursor to leftmost column
            cursorX = 25;
            col = 0;
          }
        } else if (col != 5 && !tiles[cursorRow][col].inactive && !tiles[cursorRow][col + 1].inactive) {
          moveDir = 3;
          levelIndex = 1;
        }

      }
    } else if (Input.isKeyPressed(65536)) {
      // Center key (fire): select / confirm swap
      // Cannot select an inactive tile
      if (!tiles[cursorRow][col].inactive) {
        // In level 1 the fire key cannot select during BONUS_STAGE_START; touch input in that
        // stage is limited to the remembered tile instead.
        if (level != 1 || bonusStage != BONUS_STAGE_START) {
          // Toggle drag state
          if (dragging) {
            dragging = false;
          } else {
            dragging = true;
          }

          if (dragging) {
            cursorEffect.moveTo(cursorX, cursorY);
            if (!tiles[cursorRow][col].markedDone) {
              cursorEffect.setAnimPos(0, -1);
              tiles[cursorRow][col].nudge(1, 0);
            }
            // Selecting any tile in BONUS_STAGE_END ends the stage: cutsceneStart records
            // elapsedTime and levelIndex becomes 40.
            if (bonusStage == BONUS_STAGE_END) {
              bonusStage = BONUS_STAGE_EXIT;
              cutsceneStart = elapsedTime;
              levelIndex = 40;
            }
          } else if (!tiles[cursorRow][col].markedDone) {
            tiles[cursorRow][col].setAnimPos(0, -1);
            moveDir = 4;
          }
        }
      }
    }

    // Keys are reset on every call, whichever branch ran.
    Input.resetKeys();
  }

  //===========================================================================
  //  Paint
  //  Draws the splash and intro screens for the current intro step.
  //===========================================================================

  private void paint(Graphics g) {
    switch (introStep) {

    case 0:
      // Images and sprites are loaded the first time their step is painted and then kept.
      if (flagImage == null) {
        flagImage = ImageUtil.loadImage("/splogo.png");
      }
      g.setColor(255, 255, 255);
      g.fillRect(0, 0, 240, 320);
      // The screen is 240x320, so (240 - w) / 2 and (320 - h) / 2 centre an image.
      g.drawImage(flagImage, (240 - flagImage.getWidth()) / 2, (320 - flagImage.getHeight()) / 2, 0);
      break;

    case 1:
      g.drawImage(bgImage, 0, 277, 0);
      if (frame < 16) {
        // The source region is half of tileSheet's width, so every frameImages entry must have
        // tileSheet's size. The right half shows before frame 16, and the left half from frame 34
        // on. From frame 16 (right half) and frame 48 (left half), index 3 replaces pieceIndex.
        g.drawRegion(frameImages[pieceIndex], tileSheet.getWidth() / 2, 0, tileSheet.getWidth() / 2, tileSheet.getHeight(), 0, (240 - tileSheet.getWidth() / 2) / 2, (320 - tileSheet.getHeight()) / 2, 0);
      }

      if (frame >= 16) {
        g.drawRegion(frameImages[3], tileSheet.getWidth() / 2, 0, tileSheet.getWidth() / 2, tileSheet.getHeight(), 0, (240 - tileSheet.getWidth() / 2) / 2, (320 - tileSheet.getHeight()) / 2, 0);
      }

      if (frame > 20 && frame < 30) {
        // backgroundImage is cut into six equal columns picked by pieceIndex, so pieceIndex must
        // be 0..5 here. The column is drawn 92 px right of the half-sheet's left edge during
        // frames 21..29.
        g.drawRegion(backgroundImage, backgroundImage.getWidth() / 6 * pieceIndex, 0, backgroundImage.getWidth() / 6, backgroundImage.getHeight(), 0, (240 - tileSheet.getWidth() / 2) / 2 + 92, (320 - tileSheet.getHeight()) / 2, 0);
      }

      if (frame >= 30) {
        g.drawRegion(frameImages[3], tileSheet.getWidth() / 2, 0, tileSheet.getWidth() / 2, tileSheet.getHeight(), 0, (240 - tileSheet.getWidth() / 2) / 2, (320 - tileSheet.getHeight()) / 2, 0);
      }

      if (frame >= 34 && frame < 48) {
        g.drawRegion(frameImages[pieceIndex], 0, 0, tileSheet.getWidth() / 2, tileSheet.getHeight(), 0, (240 - tileSheet.getWidth() / 2) / 2, (320 - tileSheet.getHeight()) / 2, 0);
      }

      if (frame >= 48) {
        g.drawRegion(frameImages[3], 0, 0, tileSheet.getWidth() / 2, tileSheet.getHeight(), 0, (240 - tileSheet.getWidth() / 2) / 2, (320 - tileSheet.getHeight()) / 2, 0);
      }

      if (frame >= 48) {
        // The clip width (frame - 52) * 6 is not positive until frame 53. It then widens 6 px per
        // frame (frame 60 gives 48 px), revealing the overlay left to right in a 9 px strip.
        g.setClip((240 - tileSheet.getWidth() / 2) / 2 + 45, (320 - tileSheet.getHeight()) / 2 + 42, (frame - 52) * 6, 9);
        g.drawImage(overlayImage, (240 - tileSheet.getWidth() / 2) / 2 + 45, (320 - tileSheet.getHeight()) / 2 + 42, 0);
      }
      break;

    case 2:
      if (bgSprite == null) {
        bgSprite = Resource.getBitmap(348);
      }
      bgSprite.draw(g, 0, 0, 1);
      bgSprite.draw(g, 0, 320 - bgSprite.getHeight(), 0);

      if (menuSprite == null) {
        menuSprite = Resource.getBitmap(685);
      }
      Resource.drawRes(g, menuSprite, (240 - menuSprite.getWidth()) / 2, (320 - menuSprite.getHeight()) / 2, 0);
      // These two draws sit at y 295 in the bottom corners, over the soft-key touch areas.
      Resource.drawById(g, 637, 0, 295, 0);
      Resource.drawById(g, 638, 215, 295, 0);

      break;
    }
  }
}

package unnamed;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen menu and result pages painted from a single state switch on a 240x320 canvas.
 * Sprites load lazily on first paint of a state and stay cached in their fields afterwards.
 */
public final class GameScreen extends Screen {
	public boolean canFocus = true;

	/**
	 * Selects the page paintState draws. Values outside its cases draw nothing.
	 */
	public int state;
	public int comboCount;
	/** Main UI/game font. */
	public static Font font;

	/**
	 * Static, so every instance shares the menu painted by states 36 and 44.
	 */
	private static RecommendPage actionMenu;

	public Actor cursor2;

	/**
	 * Sprite assets, loaded on first use.
	 */
	private Sprite iconC;
	private Sprite backdrop;
	private Sprite mainBackground;
	private Sprite titleImage;
	private Sprite bannerImage;
	private Sprite frameSprite;
	private Sprite frameBorder;
	private Sprite frameImage;
	private Sprite gemShadow;
	private Sprite bannerSprite;
	private Sprite dialogFrame;
	private Sprite bannerImage2;
	private Sprite footerBar;

	private Sprite centerBadge;
	private Sprite hintIcon;
	private Sprite bgSprite;
	private Sprite logoImage;
	private Sprite gaugeBar;
	private Sprite cornerImage;
	private Sprite cardImage;
	private Sprite buttonLeftImage;
	private Sprite buttonRightImage;
	private Sprite arrowImage;
	private Sprite bottomBanner;

	public AnimPlayer backButton;

	public short[] gemTypes;
	/** Internal logic/animation counters. */
	public int lastIndex;
	public int level;
	/**
	 * Index of the highlighted entry. Its range depends on the page: 0..5 in state 4, 0..1 in
	 * state 6, 0..8 in state 12 and 0..3 in state 22.
	 */
	public int hintShown;
	private int bestIdleTicks;
	private int comboStep;
	private int bestScore;
	private int bonusValue;
	public int counter;
	private int animFrame2;
	private int actionCount;
	private long elapsedTime;

	/** Text shown by the menu screens. */
	private String[] messages;
	/**
	 * Read only by state 34, and only entry 0, so the whole text must stay in one string.
	 */
	public static final String[] creditsText = { "Việt hóa by vnfan \n Điện thoại 0900000000 \n Email: vnfan@mail.example" };
	private String[] itemNames;

	public boolean inGame;

	/**
	 * Shared by states 6 and 12. Each paint steps it through 0..5 and back to 0, giving a
	 * six-frame outward nudge of the side arrows.
	 */
	private int animTick;
	public int meterLevel;
	private int[] itemCounts;
	public int[] counts;
	public int unlockState;
	private Sprite footerIcon;
	private Sprite lockIcon;

	private Sprite gameImage;
	private int gemCount;
	private Sprite confirmImage;
	private Sprite winImage;
	private Sprite loseImage;
	private Sprite charaImage;
	private Sprite hudImageB;
	private Sprite endImage;

	/**
	 * Draws the page for the current state. Sprites are fetched the first time a page needs them,
	 * so the first frame of a page pays the load cost.
	 */
	private void paintState(final Graphics g) {
		switch (state) {
		case 4:
			if (frameBorder == null) {
				frameBorder = Assets.getBitmap(300);
			}
			if (mainBackground == null) {
				mainBackground = Assets.getBitmap(303);
			}
			mainBackground.draw(g, 0, 0, 0);

			Assets.drawById(g, 328, 0, 152, 0);
			Assets.drawById(g, 328, 0, 185, 0);
			Assets.drawById(g, 331, 65, 152, 0);
			Assets.drawById(g, 331, 120, 152, 0);
			Assets.drawById(g, 328, 174, 152, 2);
			Assets.drawById(g, 328, 174, 185, 2);
			frameBorder.draw(g, 120 - frameBorder.getWidth(), 0, 0);
			frameBorder.draw(g, 120, 0, 2);
			frameBorder.draw(g, 120 - frameBorder.getWidth(), 320 - frameBorder.getHeight(), 1);
			frameBorder.draw(g, 120, 320 - frameBorder.getHeight(), 3);
			if (frameSprite == null) {
				frameSprite = Assets.getBitmap(311);
			}
			// Six rows spaced 30 px around y 160: row 0 at y 70, row 5 at y 220.
			for (int idx = 0; idx < 6; idx++) {
				// The sheet holds two columns of six rows. The highlighted row takes the left
				// column and the others take the right.
				if (hintShown == idx) {
					// Each column is half the sheet wide, so x = 120 - width/4 centres it on the
					// 240 px screen.
					Assets.drawRegion(g, frameSprite.getImage(), 0, idx
							* frameSprite.getHeight() / 6, frameSprite.getWidth() / 2,
							frameSprite.getHeight() / 6, 0, 120 - frameSprite.getWidth() / 4,
							160 + (idx - 3) * 30, 0);
				} else {
					Assets.drawRegion(g, frameSprite.getImage(), frameSprite.getWidth() / 2,
							idx * frameSprite.getHeight() / 6, frameSprite.getWidth() / 2,
							frameSprite.getHeight() / 6, 0, 120 - frameSprite.getWidth() / 4,
							160 + (idx - 3) * 30, 0);
				}
			}
			break;
		case 6: {
			if (mainBackground == null) {
				mainBackground = Assets.getBitmap(303);
			}
			mainBackground.draw(g, 0, 0, 0);
			if (bannerSprite == null) {
				bannerSprite = Assets.getBitmap(305);
			}
			if (gemShadow == null) {
				gemShadow = Assets.getBitmap(307);
			}
			if (frameBorder == null) {
				frameBorder = Assets.getBitmap(300);
			}
			if (centerBadge == null) {
				centerBadge = Assets.getBitmap(312);
			}
			if (hintIcon == null) {
				hintIcon = Assets.getBitmap(313);
			}
			if (bannerImage == null) {
				bannerImage = Assets.getBitmap(314);
			}
			if (cornerImage == null) {
				cornerImage = Assets.getBitmap(590);
			}
			if (gaugeBar == null) {
				gaugeBar = Assets.getBitmap(589);
			}
			final int idx = 0;
			final int idx2 = 0;
			// The four corner pieces are one bitmap drawn with different transforms.
			frameBorder.draw(g, 110, 60, 2);
			frameBorder.draw(g, 10, 60, 0);
			frameBorder.draw(g, 10, frameBorder.getHeight() - 50, 1);
			frameBorder.draw(g, 110, frameBorder.getHeight() - 50, 3);
			// The two arrows sit 60 px apart per entry and drift outward with animTick, the left
			// one mirrored.
			bannerImage.draw(g, 180 + animTick, hintShown * 60 + 110, 0);
			bannerImage.draw(g, 100 - animTick, hintShown * 60 + 110, 2);
			animTick++;
			if (animTick > 5) {
				animTick = 0;
			}
			centerBadge.draw(g, 119, 114, 0);
			// Width grows with meterLevel in thirds. With a 90 px icon, level 0 draws nothing and
			// level 2 draws 60 px.
			Assets.drawRegion(g, hintIcon.getImage(), 0, 16, meterLevel
					* hintIcon.getWidth() / 3, hintIcon.getHeight(), 0, 119,
					114, 0);

			// Top row of a 2x2 sheet. hintShown (0 or 1) picks the column.
			Assets.drawRegion(g, cornerImage.getImage(),
					hintShown * cornerImage.getWidth() / 2, 0,
					cornerImage.getWidth() / 2, cornerImage.getHeight() / 2, 0, 40, 105, 0);
			// The bottom-row cell switches column opposite to the top one, so only one option
			// looks selected.
			if (hintShown == 1) {
				Assets.drawRegion(g, cornerImage.getImage(), 0, cornerImage.getHeight() / 2,
						cornerImage.getWidth() / 2, cornerImage.getHeight() / 2, 0, 40, 165, 0);
				Assets.drawRegion(g, gaugeBar.getImage(), animFrame2
						* gaugeBar.getWidth() / 2, 0, gaugeBar.getWidth() / 2,
						gaugeBar.getHeight(), 0, 135, 165, 0);
			} else {
				Assets.drawRegion(g, cornerImage.getImage(), cornerImage.getWidth() / 2,
						cornerImage.getHeight() / 2, cornerImage.getWidth() / 2,
						cornerImage.getHeight() / 2, 0, 40, 165, 0);
				Assets.drawRegion(g, gaugeBar.getImage(), animFrame2
						* gaugeBar.getWidth() / 2, 0, gaugeBar.getWidth() / 2,
						gaugeBar.getHeight(), 0, 135, 165, 0);
			}

			bannerSprite.draw(g, (240 - bannerSprite.getWidth()) / 2, 0, 0);
			// The 7-row title sheet gives one row per page: 13 uses row 0, 16 row 1, 22 row 2, 34
			// row 3, 20 row 4 and 6 row 5. Dividing before multiplying rounds differently: with
			// height 100, 100/7*5 is 70 but 5*100/7 is 71.
			Assets.drawRegion(g, gemShadow.getImage(), 0, gemShadow.getHeight() / 7 * 5,
					gemShadow.getWidth(), gemShadow.getHeight() / 7, 0,
					(240 - gemShadow.getWidth()) / 2, 30, 0);

			// Row 0 of the six-row footer sheet goes at the left and row 1 right-aligned. The +5
			// pushes both 5 px past the bottom edge.
			Assets.drawRegion(g, footerBar.getImage(), 0, 0, footerBar.getWidth(),
					footerBar.getHeight() / 6, 0, 0, 320 - footerBar.getHeight() / 6 + 5, 0);
			Assets.drawRegion(g, footerBar.getImage(), 0, footerBar.getHeight() / 6,
					footerBar.getWidth(), footerBar.getHeight() / 6, 0, 240 - footerBar.getWidth(),
					320 - footerBar.getHeight() / 6 + 5, 0);
			break;
		}
		case 11:
			if (bgSprite == null) {
				bgSprite = Assets.getBitmap(348);
			}
			// Same bitmap twice, with transform 1 at the top and transform 0 against the bottom
			// edge.
			bgSprite.draw(g, 0, 0, 1);
			bgSprite.draw(g, 0, 320 - bgSprite.getHeight(), 0);
			backButton.draw(g, 0);
			// The cursor is optional. A null value just skips it.
			if (cursor2 != null) {
				cursor2.draw(g);
			}
			break;
		case 12:
			if (backdrop == null) {
				backdrop = Assets.getBitmap(342);
			}
			backdrop.draw(g, 0, 0, 0);
			if (gameImage == null) {
				gameImage = Assets.getBitmap(648);
			}
			if (titleImage == null) {
				titleImage = Assets.getBitmap(341);
			}
			if (bannerImage == null) {
				bannerImage = Assets.getBitmap(314);
			}
			Assets.draw(g, titleImage,
					(240 - titleImage.getWidth()) / 2, 285, 0);

			// Nine stacked rows, one per hintShown value, placed 10 px above the bottom edge.
			Assets.drawRegion(g, gameImage.getImage(), 0, hintShown
					* gameImage.getHeight() / 9, gameImage.getWidth(),
					gameImage.getHeight() / 9, 0, (240 - gameImage.getWidth()) / 2,
					320 - gameImage.getHeight() / 9 - 10, 0);
			Assets.draw(g, bannerImage,
					(240 + gameImage.getWidth()) / 2 + animTick, 286, 0);
			// The extra 20 px keeps the left arrow clear of the centred image, matching the right
			// one mirrored.
			Assets.draw(g, bannerImage,
					(240 - gameImage.getWidth()) / 2 - 20 - animTick, 286, 2);
			animTick++;
			if (animTick > 5) {
				animTick = 0;
			}
			break;
		case 13:
			if (mainBackground == null) {
				mainBackground = Assets.getBitmap(303);
			}
			mainBackground.draw(g, 0, 0, 0);
			if (bannerSprite == null) {
				bannerSprite = Assets.getBitmap(305);
			}
			if (gemShadow == null) {
				gemShadow = Assets.getBitmap(307);
			}
			if (dialogFrame == null) {
				dialogFrame = Assets.getBitmap(310);
			}
			drawFrame(g);
			Assets.drawRegion(g, gemShadow.getImage(), 0, 0, gemShadow.getWidth(),
					gemShadow.getHeight() / 7, 0, (240 - gemShadow.getWidth()) / 2, 30, 0);
			// level -1 takes the second layout: five labelled rows and a fallback for the last
			// value.
			if (level != -1) {
				// Only the 80x135 area of the dialog frame shows. The clip is reset to the full
				// screen at once so later draws are not cut.
				g.setClip(30, 100, 80, 135);
				dialogFrame.draw(g, 30, 100, 0);
				g.setClip(0, 0, 240, 320);
				// The stored value is 0-based and is shown plus one.
				drawNumberRightward(g, iconC.getImage(),
						bestIdleTicks + 1, 130, 105);
				// The cast applies before the division, so the long is narrowed first. 150 shows
				// as 10.
				drawNumberRightward(g, iconC.getImage(),
						(int) elapsedTime / 15, 130, 132);
				drawNumberRightward(g, iconC.getImage(), comboStep,
						130, 160);
				drawNumberRightward(g, iconC.getImage(), actionCount,
						130, 190);
				drawNumberRightward(g, iconC.getImage(), bestScore,
						130, 215);
			} else {
				Assets.drawById(g, 705, 30, 100, 0);
				Assets.drawById(g, 707, 30, 130, 0);
				Assets.drawById(g, 708, 30, 160, 0);
				Assets.drawById(g, 711, 30, 190, 0);
				Assets.drawById(g, 710, 30, 220, 0);
				drawNumberRightward(g, iconC.getImage(),
						bestIdleTicks + 1, 130, 105);
				drawNumberRightward(g, iconC.getImage(), comboStep,
						130, 135);
				drawNumberRightward(g, iconC.getImage(), actionCount,
						130, 165);
				drawNumberRightward(g, iconC.getImage(), bestScore,
						130, 195);
				// A zero gemCount repeats bestScore in the last row instead of showing 0.
				if (gemCount == 0) {
					drawNumberRightward(g, iconC.getImage(),
							bestScore, 130, 225);
				} else {
					drawNumberRightward(g, iconC.getImage(), gemCount,
							130, 225);
				}
			}
			Assets.drawRegion(g, footerBar.getImage(), 0, 0, footerBar.getWidth(),
					footerBar.getHeight() / 6, 0, 120 - footerBar.getWidth() / 2,
					320 - footerBar.getHeight() / 6, 0);
			break;
		case 15:
			if (bgSprite == null) {
				bgSprite = Assets.getBitmap(348);
			}
			bgSprite.draw(g, 0, 0, 1);
			bgSprite.draw(g, 0, 320 - bgSprite.getHeight(), 0);
			backButton.draw(g, 0);
			if (cursor2 != null) {
				cursor2.draw(g);
			}
			// Index 4 shows no bonus line.
			if (lastIndex != 4) {
				if (logoImage == null) {
					logoImage = Assets.getBitmap(598);
				}
				logoImage.draw(g, (240 - logoImage.getWidth()) / 2 - 35, 240, 0);

				drawNumberRightward(g, iconC.getImage(), bonusValue, 130,
						245);
			}
			break;
		case 16: {
			if (mainBackground == null) {
				mainBackground = Assets.getBitmap(303);
			}
			mainBackground.draw(g, 0, 0, 0);
			if (bannerSprite == null) {
				bannerSprite = Assets.getBitmap(305);
			}
			drawFrame(g);
			if (gemShadow == null) {
				gemShadow = Assets.getBitmap(307);
			}
			g.setColor(0xfddd7b);
			// Wraps in a 200 px box at (20, 80), at most ten lines tall. messages needs at least
			// one entry.
			drawWrappedText(g, messages[0], 0, 20, 80, 200,
					font.getHeight() * 10, 0);
			Assets.drawRegion(g, gemShadow.getImage(), 0, gemShadow.getHeight() / 7,
					gemShadow.getWidth(), gemShadow.getHeight() / 7, 0,
					(240 - gemShadow.getWidth()) / 2, 30, 0);

			Assets.drawRegion(g, footerBar.getImage(), 0, 0, footerBar.getWidth(),
					footerBar.getHeight() / 6, 0, 0,
					320 - footerBar.getHeight() / 6 + 5, 0);
			Assets.drawRegion(g, footerBar.getImage(), 0, footerBar.getHeight() / 6,
					footerBar.getWidth(), footerBar.getHeight() / 6,
					0, 240 - footerBar.getWidth(),
					320 - footerBar.getHeight() / 6 + 5, 0);
			break;
		}
		case 18:
			if (mainBackground == null) {
				mainBackground = Assets.getBitmap(303);
			}
			mainBackground.draw(g, 0, 0, 0);

			if (confirmImage == null) {
				confirmImage = Assets.getBitmap(649);
			}
			Assets.draw(g, confirmImage, 120 - confirmImage.getWidth() / 2,
					160 - confirmImage.getHeight() / 2, 0);
			Assets.drawById(g, 652, 0, 295, 0);
			Assets.drawById(g, 653, 165, 295, 0);
			break;
		case 20:
			if (mainBackground == null) {
				mainBackground = Assets.getBitmap(303);
			}
			mainBackground.draw(g, 0, 0, 0);
			if (bannerSprite == null) {
				bannerSprite = Assets.getBitmap(305);
			}
			if (gemShadow == null) {
				gemShadow = Assets.getBitmap(307);
			}
			if (cardImage == null) {
				cardImage = Assets.getBitmap(345);
			}
			drawFrame(g);
			// Three equal columns of one sheet, centred 80 px left, 20 px left and 80 px right of
			// the middle.
			Assets.drawRegion(g, cardImage.getImage(), 0, 0, cardImage.getWidth() / 3,
					cardImage.getHeight(), 0,
					(240 - cardImage.getWidth() / 3) / 2 - 80, 78, 0);
			Assets.drawRegion(g, cardImage.getImage(), cardImage.getWidth() / 3, 0,
					cardImage.getWidth() / 3, cardImage.getHeight(), 0,
					(240 - cardImage.getWidth() / 3) / 2 - 20, 78, 0);
			Assets.drawRegion(g, cardImage.getImage(), cardImage.getWidth() / 3 * 2, 0,
					cardImage.getWidth() / 3, cardImage.getHeight(), 0,
					(240 - cardImage.getWidth() / 3) / 2 + 80, 78, 0);
			bannerSprite.draw(g, (240 - bannerSprite.getWidth()) / 2, -5, 0);
			Assets.drawRegion(g, gemShadow.getImage(), 0, 4 * gemShadow.getHeight() / 7,
					gemShadow.getWidth(), gemShadow.getHeight() / 7, 0,
					(240 - gemShadow.getWidth()) / 2, 30, 0);
			// itemNames and itemCounts need at least five entries. Names step 31 px while numbers
			// step 30, so the two drift 1 px apart per row.
			for (int idx = 0; idx < 5; idx++) {
				drawNumberRightward(g, iconC.getImage(), idx + 1, 30, 110 + idx
						* 30);
				g.drawString(itemNames[idx],
						(240 - font.stringWidth(itemNames[idx])) / 2
						- 25, 100 + idx * 31, 0);
				drawNumberLeftward(g, iconC.getImage(), itemCounts[idx], 205,
						110 + idx * 30);
			}

			Assets.drawRegion(g, footerBar.getImage(), 0, 0, footerBar.getWidth(),
					footerBar.getHeight() / 6, 0, 0,
					320 - footerBar.getHeight() / 6 + 5, 0);
			Assets.drawRegion(g, footerBar.getImage(), 0, footerBar.getHeight() / 6,
					footerBar.getWidth(), footerBar.getHeight() / 6, 0,
					240 - footerBar.getWidth(), 320 - footerBar.getHeight() / 6 + 5, 0);
			break;
		case 22:
			if (mainBackground == null) {
				mainBackground = Assets.getBitmap(303);
			}
			mainBackground.draw(g, 0, 0, 0);
			if (bannerSprite == null) {
				bannerSprite = Assets.getBitmap(305);
			}
			if (gemShadow == null) {
				gemShadow = Assets.getBitmap(307);
			}
			if (bannerImage2 == null) {
				bannerImage2 = Assets.getBitmap(304);
			}
			if (frameImage == null) {
				frameImage = Assets.getBitmap(301);
			}
			if (arrowImage == null) {
				arrowImage = Assets.getBitmap(617);
			}
			if (buttonLeftImage == null) {
				buttonLeftImage = Assets.getBitmap(343);
			}
			if (buttonRightImage == null) {
				buttonRightImage = Assets.getBitmap(93);
			}
			bannerImage2.draw(g, 25, -15, 0);
			bannerImage2.draw(g, 240 - bannerImage2.getWidth() - 30, -15, 2);
			// Each of four boxes is built from fixed pixel cuts of one sheet. Caps 54 px wide at x
			// 25 and 155, and a 66 px middle drawn twice at 79 and 90 to fill the gap. The 43 px
			// top part ends at y 78, where the 20 px bottom part starts.
			for (int idx = 0; idx < 4; idx++) {
				Assets.drawRegion(g, frameImage.getImage(), 0, 0, 54, 43, 0, 25,
						35 + idx * 55, 0);
				Assets.drawRegion(g, frameImage.getImage(), 54, 0, 66, 43, 0, 79,
						35 + idx * 55, 0);
				Assets.drawRegion(g, frameImage.getImage(), 54, 0, 66, 43, 0, 90,
						35 + idx * 55, 0);
				Assets.drawRegion(g, frameImage.getImage(), 120, 0, 54, 43, 0, 155,
						35 + idx * 55, 0);
				Assets.drawRegion(g, frameImage.getImage(), 0, 75, 54, 20, 0, 25,
						78 + idx * 55, 0);
				Assets.drawRegion(g, frameImage.getImage(), 54, 75, 66, 20, 0, 79,
						78 + idx * 55, 0);
				Assets.drawRegion(g, frameImage.getImage(), 54, 75, 66, 20, 0, 90,
						78 + idx * 55, 0);
				Assets.drawRegion(g, frameImage.getImage(), 120, 75, 54, 20, 0, 155,
						78 + idx * 55, 0);
			}

			for (int idx = 0; idx < 4; idx++) {
				// The button sheet is two columns by four rows. Here the highlighted row takes the
				// right column, the reverse of state 4.
				if (hintShown == idx) {
					Assets.drawRegion(g, buttonLeftImage.getImage(),
							buttonLeftImage.getWidth() / 2, idx
							* buttonLeftImage.getHeight() / 4,
							buttonLeftImage.getWidth() / 2, buttonLeftImage.getHeight() / 4,
							0, 80, 55 * idx + 60, 0);
					// Row 3 shows the lock only when unlockState is 2 and never shows a count.
					// Rows 0..2 read counts, so counts needs three entries.
					if (idx == 3) {
						if (unlockState == 2) {
							Assets.drawRegion(g, lockIcon.getImage(), lockIcon.getWidth() / 2,
									0, lockIcon.getWidth() / 2,
									lockIcon.getHeight(), 0, 165, 227, 0);
						}
					} else {
						drawNumberRow(g, arrowImage.getImage(), counts[idx],
								165, idx * 55 + 65, false);
					}
				} else {
					Assets.drawRegion(g, buttonLeftImage.getImage(), 0, idx
							* buttonLeftImage.getHeight() / 4, buttonLeftImage.getWidth()
							/ 2, buttonLeftImage.getHeight() / 4, 0, 80,
							55 * idx + 60, 0);
					if (idx == 3) {
						if (unlockState == 2) {
							Assets.drawRegion(g, lockIcon.getImage(), 0, 0,
									lockIcon.getWidth() / 2, lockIcon.getHeight(), 0, 165, 227,
									0);
						}
					} else {
						drawNumberRow(g, arrowImage.getImage(), counts[idx],
								165, idx * 55 + 65, true);
					}
				}
			}
			// The four button columns are placed in the order 1, 0, 2, 3 from top to bottom.
			Assets.drawRegion(g, buttonRightImage.getImage(), buttonRightImage.getWidth() / 4,
					0, buttonRightImage.getWidth() / 4, buttonRightImage.getHeight(), 0,
					55, 58, 0);

			Assets.drawRegion(g, buttonRightImage.getImage(), 0, 0,
					buttonRightImage.getWidth() / 4, buttonRightImage.getHeight(), 0, 55, 113,
					0);

			Assets.drawRegion(g, buttonRightImage.getImage(), 2 * buttonRightImage.getWidth() / 4,
					0, buttonRightImage.getWidth() / 4,
					buttonRightImage.getHeight(), 0, 55, 168, 0);

			Assets.drawRegion(g, buttonRightImage.getImage(), 3 * buttonRightImage.getWidth() / 4,
					0, buttonRightImage.getWidth() / 4,
					buttonRightImage.getHeight(), 0, 55, 223, 0);
			bannerSprite.draw(g, (240 - bannerSprite.getWidth()) / 2, -40, 0);
			Assets.drawRegion(g, gemShadow.getImage(), 0, 2 * gemShadow.getHeight() / 7,
					gemShadow.getWidth(), gemShadow.getHeight() / 7, 0,
					(240 - gemShadow.getWidth()) / 2, 0, 0);

			// Left soft key: on row 3 it appears only when unlockState is 1. On other rows it
			// shows footer row 5 when the count is positive, row 3 when canFocus is set, or
			// nothing.
			if (hintShown == 3) {
				if (unlockState == 1) {
					Assets.drawRegion(g, footerBar.getImage(), 0, footerBar.getHeight()
							/ 6 * 3, footerBar.getWidth(), footerBar.getHeight() / 6, 0,
							0, 320 - footerBar.getHeight() / 6, 0);
				}
			} else if (counts[hintShown] > 0) {
				Assets.drawRegion(g, footerBar.getImage(), 0, footerBar.getHeight() / 6
						* 5, footerBar.getWidth(), footerBar.getHeight() / 6, 0, 0,
						320 - footerBar.getHeight() / 6, 0);
			} else if (canFocus) {
				Assets.drawRegion(g, footerBar.getImage(), 0, footerBar.getHeight() / 6
						* 3, footerBar.getWidth(), footerBar.getHeight() / 6, 0, 0,
						320 - footerBar.getHeight() / 6, 0);
			}
			Assets.drawRegion(g, footerBar.getImage(), 0, footerBar.getHeight() / 6,
					footerBar.getWidth(), footerBar.getHeight() / 6, 0, 240 - footerBar.getWidth(),
					320 - footerBar.getHeight() / 6, 0);
			g.setColor(0xffffff);
			// itemNames2 is indexed by hintShown, so it needs an entry for each of rows 0..3.
			g.drawString(itemNames2[hintShown], 120 - font
					.stringWidth(itemNames2[hintShown]) / 2, 265, 0);
			break;
		case 24:
			if (mainBackground == null) {
				mainBackground = Assets.getBitmap(303);
			}
			Assets.draw(g, mainBackground, 0, 0, 0);
			if (bottomBanner == null) {
				bottomBanner = Assets.getBitmap(601);
			}
			if (bannerSprite == null) {
				bannerSprite = Assets.getBitmap(305);
			}
			// idx * 66 < 240 gives tiles at x 0, 66, 132 and 198. Four 66 px tiles cover the 240
			// px width.
			for (int idx = 0; idx * 66 < 240; idx++) {
				Assets.drawById(g, 320, idx * 66, 50, 0);
			}
			for (int idx = 0; idx * 66 < 240; idx++) {
				Assets.drawById(g, 322, idx * 66, 93, 0);
			}
			for (int idx = 0; idx * 66 < 240; idx++) {
				Assets.drawById(g, 322, idx * 66, 125, 0);
			}
			for (int idx = 0; idx * 66 < 240; idx++) {
				Assets.drawById(g, 322, idx * 66, 157, 0);
			}
			for (int idx = 0; idx * 66 < 240; idx++) {
				// Bottom edge of the band reuses the top tile with transform 1.
				Assets.drawById(g, 320, idx * 66, 170, 1);
			}
			Assets.draw(g, bannerSprite, 0, -10, 0);
			Assets.draw(g, bottomBanner,
					(240 - bottomBanner.getWidth()) / 2,
					320 - bottomBanner.getHeight() - 3, 0);
			Assets.drawRegion(g, footerBar.getImage(), 0, footerBar.getHeight() / 6 * 4,
					footerBar.getWidth(), footerBar.getHeight() / 6, 0, -5,
					320 - footerBar.getHeight() / 6, 0);
			Assets.drawRegion(g, footerBar.getImage(), 0, footerBar.getHeight() / 6,
					footerBar.getWidth(), footerBar.getHeight() / 6, 0,
					240 - footerBar.getWidth() + 5, 320 - footerBar.getHeight() / 6, 0);

			Assets.drawById(g, 346, 14, 97, 0);
			Assets.drawById(g, 347, 50, 145, 0);
			break;
		case 28:
			if (bgSprite == null) {
				bgSprite = Assets.getBitmap(348);
			}
			bgSprite.draw(g, 0, 0, 1);
			bgSprite.draw(g, 0, 320 - bgSprite.getHeight(), 0);
			g.setColor(0);

			// Two centred lines, the first one font height above y 160.
			g.drawString(
					"Bắt đầu trò chơi mới, trò chơi cũ sẽ bị mất",
					120
					- font
					.stringWidth("Bắt đầu trò chơi mới, trò chơi cũ sẽ bị mất") / 2,
					160 - font.getHeight(), 0);
			g.drawString("Có nên tiếp tục", 120
					- font.stringWidth("Có nên tiếp tục") / 2, 160, 0);
			Assets.drawById(g, 637, 0, 295, 0);
			Assets.drawById(g, 638, 215, 295, 0);
			break;
		case 30:
			if (mainBackground == null) {
				mainBackground = Assets.getBitmap(303);
			}
			mainBackground.draw(g, 0, 0, 0);
			for (int idx = 0; idx * 66 < 240; idx++) {
				Assets.drawById(g, 320, idx * 66, 50, 0);
			}
			for (int idx = 0; idx * 66 < 240; idx++) {
				Assets.drawById(g, 322, idx * 66, 93, 0);
			}
			for (int idx = 0; idx * 66 < 240; idx++) {
				Assets.drawById(g, 322, idx * 66, 125, 0);
			}
			for (int idx = 0; idx * 66 < 240; idx++) {
				Assets.drawById(g, 322, idx * 66, 157, 0);
			}
			for (int idx = 0; idx * 66 < 240; idx++) {
				Assets.drawById(g, 320, idx * 66, 170, 1);
			}
			if (logoImage == null) {
				logoImage = Assets.getBitmap(598);
			}
			logoImage.draw(g, (240 - logoImage.getWidth()) / 2, 106, 0);

			// level -1 shows a fixed 0, centred further right.
			if (level != -1) {
				drawNumberRightward(g, iconC.getImage(), bonusValue, 85, 150);
			} else {
				drawNumberRightward(g, iconC.getImage(), 0, 120, 150);
			}
			Assets.drawRegion(g, footerBar.getImage(), 0, 0, footerBar.getWidth(),
					footerBar.getHeight() / 6, 0, (240 - footerBar.getWidth()) / 2,
					320 - footerBar.getHeight() / 6, 0);
			break;
		case 32:
			if (bgSprite == null) {
				bgSprite = Assets.getBitmap(348);
			}
			bgSprite.draw(g, 0, 0, 1);
			bgSprite.draw(g, 0, 320 - bgSprite.getHeight(), 0);
			// inGame chooses between the two centred result images.
			if (inGame) {
				if (winImage == null) {
					winImage = Assets.getBitmap(684);
				}
				Assets.draw(g, winImage,
						(240 - winImage.getWidth()) / 2,
						(320 - winImage.getHeight()) / 2, 0);
			} else {
				if (loseImage == null) {
					loseImage = Assets.getBitmap(683);
				}
				Assets.draw(g, loseImage,
						(240 - loseImage.getWidth()) / 2,
						(320 - loseImage.getHeight()) / 2, 0);
			}
			Assets.drawById(g, 637, 0, 320 - footerIcon.getHeight(), 0);
			Assets.drawById(g, 638, 240 - footerIcon.getWidth() / 2,
					320 - footerIcon.getHeight(), 0);
			break;
		case 34: {
			if (mainBackground == null) {
				mainBackground = Assets.getBitmap(303);
			}
			mainBackground.draw(g, 0, 0, 0);
			if (bannerSprite == null) {
				bannerSprite = Assets.getBitmap(305);
			}
			drawFrame(g);
			if (gemShadow == null) {
				gemShadow = Assets.getBitmap(307);
			}
			g.setColor(0xfddd7b);
			// Wraps in a 203 px box at (20, 85), up to 200 px tall.
			drawWrappedText(g, creditsText[0], 0, 20, 85, 203, 200, 0);

			Assets.drawRegion(g, gemShadow.getImage(), 0, gemShadow.getHeight() / 7 * 3,
					gemShadow.getWidth(), gemShadow.getHeight() / 7, 0,
					(240 - gemShadow.getWidth()) / 2, 30, 0);
			Assets.drawRegion(g, footerBar.getImage(), 0, 0, footerBar.getWidth(),
					footerBar.getHeight() / 6, 0, 0,
					320 - footerBar.getHeight() / 6 + 5, 0);
			Assets.drawRegion(g, footerBar.getImage(), 0, footerBar.getHeight() / 6,
					footerBar.getWidth(), footerBar.getHeight() / 6, 0,
					240 - footerBar.getWidth(), 320 - footerBar.getHeight() / 6 + 5, 0);
			break;
		}
		case 36:
			// The menu paints itself over the whole 240x320 area.
			actionMenu.paint(g, 240, 320);
			break;
		case 38:
			if (mainBackground == null) {
				mainBackground = Assets.getBitmap(303);
			}
			mainBackground.draw(g, 0, 0, 0);
			if (charaImage == null) {
				charaImage = Assets.getBitmap(699);
			}
			if (hudImageB == null) {
				hudImageB = Assets.getBitmap(700);
			}
			drawFrame(g);
			Assets.draw(g, charaImage, 120 - charaImage.getWidth() / 2, 96, 0);

			g.setColor(0xfddd7b);

			// Only levels 2, 4, 6 and 7 add a caption. They map to hudImageB rows 0, 1, 3, 2, not
			// in order, and to skillNames 0..3. Other levels show only the character and footer.
			if (level == 2) {
				Assets.drawById(g, 22, 102, 106 + charaImage.getHeight() - 10, 0);
				Assets.drawRegion(g, hudImageB.getImage(), 0, 0, hudImageB.getWidth(),
						hudImageB.getHeight() / 4, 0, 120 - hudImageB.getWidth() / 2,
						106 + charaImage.getHeight() + 50 - 22, 0);
				drawWrappedText(g, skillNames[0], 0, 20, 106 + charaImage.getHeight()
						+ 56 + font.getHeight() - 22, 200, font
						.getHeight() * 4, 0);
			} else if (level == 4) {
				Assets.drawById(g, 44, 102, 106 + charaImage.getHeight() - 10, 0);
				Assets.drawRegion(g, hudImageB.getImage(), 0, hudImageB.getHeight() / 4,
						hudImageB.getWidth(), hudImageB.getHeight() / 4, 0,
						120 - hudImageB.getWidth() / 2,
						106 + charaImage.getHeight() + 50 - 22, 0);
				drawWrappedText(g, skillNames[1], 0, 20, 106 + charaImage.getHeight()
						+ 56 + font.getHeight() - 22, 200, font
						.getHeight() * 4, 0);
			} else if (level == 6) {
				Assets.drawById(g, 29, 102, 106 + charaImage.getHeight() - 10, 0);
				Assets.drawRegion(g, hudImageB.getImage(), 0, hudImageB.getHeight() / 4 * 3,
						hudImageB.getWidth(), hudImageB.getHeight() / 4, 0,
						120 - hudImageB.getWidth() / 2,
						106 + charaImage.getHeight() + 50 - 22, 0);
				drawWrappedText(g, skillNames[2], 0, 20, 106 + charaImage.getHeight()
						+ 56 + font.getHeight() - 22, 200, font
						.getHeight() * 4, 0);
			} else if (level == 7) {
				Assets.drawById(g, 41, 102, 106 + charaImage.getHeight() - 10, 0);
				Assets.drawRegion(g, hudImageB.getImage(), 0, hudImageB.getHeight() / 4 * 2,
						hudImageB.getWidth(), hudImageB.getHeight() / 4, 0,
						120 - hudImageB.getWidth() / 2,
						106 + charaImage.getHeight() + 50 - 22, 0);
				drawWrappedText(g, skillNames[3], 0, 20, 106 + charaImage.getHeight()
						+ 56 + font.getHeight() - 22, 200, font
						.getHeight() * 4, 0);
			}
			Assets.drawRegion(g, footerBar.getImage(), 0, 0, footerBar.getWidth(),
					footerBar.getHeight() / 6, 0, 120 - footerBar.getWidth() / 2,
					320 - footerBar.getHeight() / 6 + 5, 0);
			break;
		case 40:
			if (endImage == null) {
				endImage = Assets.getBitmap(712);
			}
			Assets.draw(g, backdrop, 0, 0, 0);

			// Border pieces are mirrored with transforms 0 to 3 into a box between y 99 and 160.
			Assets.drawById(g, 327, -1, 99, 0);
			Assets.drawById(g, 330, 65, 99, 0);
			Assets.drawById(g, 330, 120, 99, 2);
			Assets.drawById(g, 327, 175, 99, 2);
			Assets.drawById(g, 327, -1, 160, 1);
			Assets.drawById(g, 330, 65, 160, 1);
			Assets.drawById(g, 330, 120, 160, 3);
			Assets.drawById(g, 327, 175, 160, 3);
			Assets.draw(g, endImage, 120 - endImage.getWidth() / 2,
					160 - endImage.getHeight() / 2, 0);

			Assets.drawRegion(g, footerBar.getImage(), 0, 0, footerBar.getWidth(),
					footerBar.getHeight() / 6, 0, 120 - footerBar.getWidth() / 2,
					320 - footerBar.getHeight() / 6, 0);
			break;
		case 42:
			g.setColor(0);
			// Clears the whole screen to black first, so nothing of the previous page shows behind
			// the text.
			g.fillRect(0, 0, 240, 320);
			g.setColor(0xffffff);
			g.drawString(
					"Đình chỉ trong ...",
					120 - font.stringWidth("Đình chỉ trong ...") / 2,
					160 - font.getHeight(), 0);

			g.drawString(
					"Nhấn phím bất kỳ để tiếp tục",
					120
					- font
					.stringWidth("Nhấn phím bất kỳ để tiếp tục") / 2,
					160, 0);

			break;
		case 44:
			actionMenu.paint(g, 240, 320);
			break;
		case 46:
			if (bgSprite == null) {
				bgSprite = Assets.getBitmap(348);
			}
			bgSprite.draw(g, 0, 0, 1);
			bgSprite.draw(g, 0, 320 - bgSprite.getHeight(), 0);
			Assets.drawById(g, 716, 20, 145, 0);
			Assets.drawRegion(g, footerBar.getImage(), 0, 0, footerBar.getWidth(),
					footerBar.getHeight() / 6, 0, 120 - footerBar.getWidth() / 2,
					320 - footerBar.getHeight() / 6, 0);
			break;
		// Other states paint nothing, leaving the previous frame's contents.
		default:
			break;
		}
	}

}

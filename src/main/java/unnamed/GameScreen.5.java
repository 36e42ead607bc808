package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;

import main.MainMIDlet;

/**
 * Runs the 6x6 board as a state machine on m_GameState. A cell at column c and row r is centred at
 * x = c * 38 + 25 and y = r * 38 + 35, so rows span y 35..225 and columns span x 25..215. Level -1
 * has no target score and ends by sliding the board away.
 */
public final class GameScreen extends Screen
{
    public int phase;
    public int m_GameStage;
    public int m_SubStage;
    public int m_GameState;

    public static Font s_FontLevel;

    /** Cursor position in pixels */
    private int m_CursorX;
    /**
     * These stay in step with m_CursorColumn and m_CursorRow at 38 pixels per cell, so x = column
     * * 38 + 25 and y = row * 38 + 35.
     */
    private int m_CursorY;

/** Gems on the 6x6 board, indexed [row][column] */
    private Actor m_Gems[][];

    private Actor m_GemSelected;

/** Gems spawned above the board to refill emptied columns */
    private Actor m_SpawnedGems[][];

    public Actor m_Cursor2;

    private Sprite m_BackgroundSprite;

/** Animation positioned at the end of the remaining-time bar */
    private AnimPlayer m_TimerAnimation;

    private Sprite m_ShuffleSprite;

    private AnimPlayer m_CloudAnimation;

/** Marker drawn over blocked gems */
    private AnimPlayer m_MarkerAnimation;

    public AnimPlayer m_TimeUpAnimation;

    private AnimPlayer m_CountPanelAnimation;

    private AnimPlayer m_PanelAnimation;

    private AnimPlayer m_TileAnimation;

    private AnimPlayer m_FrameAnimation;

    private AnimPlayer m_SelectionAnimation;

    private AnimPlayer m_GemSparkAnimation;

    private AnimPlayer m_CursorSparkAnimation;

/** Gem types that new gems are picked from */
    public short m_GemValues[];

    public int m_Level;

    /**
     * Swap direction code: 0 is the row above, 1 the row below, 2 the column to the left and 3 the
     * column to the right.
     */
    private int m_Gravity;
    private int m_SurpriseGemFlag;
    private int m_TimerWidth;
    /**
     * Tick counter shared by states 1, 15 and 20. Each of them expects it to be 0 on entry and
     * resets it when it leaves.
     */
    public int m_GemsMoved;
    private int m_ComboCount;
    private int m_BestCombo;
    private int m_PreviousScore;
    /**
     * Pixels already covered in the current fall. It grows by 38 each tick and is compared against
     * each gem's spare fall distance.
     */
    private int m_FallOffset;
    private int m_CursorColumn;
    private int m_CursorRow;
    /**
     * The fall ends when the number of landed gems equals the number of falling gems.
     */
    private int m_FallingCount;
    private int m_LandedCount;
    private int m_Score;
    private int m_RequiredScore;
    private int m_ExitStep;
    private int m_EffectLevel;
    public int m_CurrentMatchCount;
    private int m_VibrationMode;
    private int m_TutorialRow;
    private int m_TutorialColumn;
    private int m_TutorialStep;
    /**
     * Level length in seconds. The timer bar width divides by it, so it must not be 0.
     */
    private long m_GameTimeSeconds;
    /**
     * Counts game ticks. m_Time / 15 gives elapsed seconds, so the timing assumes 15 ticks per
     * second.
     */
    private long m_Time;
    private boolean m_MatchesFound;
    private boolean m_CurrentGemSelected;
    private boolean m_IsFalling;
    private boolean m_UnmatchedGemsExist;
    private boolean m_MovesExist;
    private boolean m_GravityApplied;
    private boolean m_CutsceneEarly3stars;
    private boolean m_IsCutsceneReady;
    private boolean m_CutsceneSkipped;
    private boolean m_OnCooldown;
    private boolean m_IsRocketFlying;
    private boolean m_IsHintTriggered2;
    private boolean m_IsHintVisible;
    private boolean m_AreMovesAvailable;
    public int m_EnergyInitialAmount;
    private int m_SelectTimer;
    public int m_ScoreMultiplier;
    private boolean m_ScoreBonusActive;
    private AnimPlayer m_FinishAnimation;
    private AnimPlayer m_FreezeAnimation;
    private boolean m_IsTimeFrozen;
    private int m_FreezeTimer;
    public String m_Strings[];
    public Vector m_FlyingGems;
    private AnimPlayer m_LevelCompleteAnimation;
    private int m_TimerBonus;
    private long m_TimerBonusStart;
    private boolean m_IsEnergyMeterShaking;
    private boolean m_IsGameMusicFast;
    private boolean m_BoardRefilled;
    private long m_StartCutSceneTimer;
    private AnimPlayer m_CloudAnimation3;
    private AnimPlayer m_BonusAnimation;
    public MessageBox m_MessageBox;

    /**
     * Main gameplay update loop.
     * <p>
     * This function advances the tutorial, music tempo, animations, flying
     * gems, input and the current board state.
     */
    public final void update()
    {
        // advance the tutorial once the cursor reaches the highlighted gem
        if (m_Level == 1 && m_TutorialStep == 4 && m_CursorX == m_Gems[m_TutorialRow][m_TutorialColumn].x && m_CursorY == m_Gems[m_TutorialRow][m_TutorialColumn].y)
        {
            // Step 4 waits here for the cursor to reach the hint cell, then state 40 moves the
            // tutorial on to step 6.
            m_TutorialStep = 5;
            m_StartCutSceneTimer = m_Time;
            m_GameState = 40;
        }
        
        // switch to the fast music when less than 30 seconds remain
        if (m_EnergyInitialAmount > 0 && m_GameTimeSeconds - m_Time / 15L < 30L && !m_IsGameMusicFast)
        {
            m_IsGameMusicFast = true;
            setPendingText("gameMusicFast");
            m_MessageBox.setDuration(m_EnergyInitialAmount * 33);
        }
        // restore the normal music once more than 30 seconds remain again
        if (m_EnergyInitialAmount > 0 && m_GameTimeSeconds - m_Time / 15L > 30L && m_IsGameMusicFast)
        {
            m_IsGameMusicFast = false;
            setPendingText("gameMusic");
            m_MessageBox.setDuration(m_EnergyInitialAmount * 33);
        }

        // shake the screen while a combo is running
        if ( m_IsEnergyMeterShaking )
            updateShake(700L);
        else
            resetShake();    
        
        // While time is frozen m_Time does not advance, so the remaining time, the cursor and the
        // panel animations all pause.
        if (!m_IsTimeFrozen)
        {
            // advance the in-level timer except during the end-of-level states
            if (!(
            
                m_GameState == 32
                || m_GameState == 34
                || m_GameState == 26
                || m_GameState == 36
            ))
                m_Time++;
            if (m_Cursor2 != null)
                m_Cursor2.advance();
            if (m_CountPanelAnimation != null)
                m_CountPanelAnimation.update();
            if (m_TimerAnimation != null)
                m_TimerAnimation.update();
        } else
        {
            // the timer stays frozen for 15 seconds
            m_FreezeTimer++;
            // 15 * 15 = 225 ticks, which is 15 seconds at 15 ticks per second.
            if (m_FreezeTimer / 15 >= 15)
            {
                m_IsTimeFrozen = false;
                m_FreezeAnimation.playSegment(1, 0);
            }
        }
        // advance the flying gems
        for (int idx = m_FlyingGems.size() - 1; idx >= 0; idx--)
        {
            // The loop runs backwards so that removing an arrived gem does not shift an unvisited
            // element into the current index.
            Actor2 actor;
            (actor = (Actor2)m_FlyingGems.elementAt(idx)).tick();
            actor.move();
            // remove each flying gem once it reaches the progress panel
            if (actor.posX <= 26 && actor.posY >= 245)
            {
                m_FlyingGems.removeElement(actor);
                m_Cursor2.setAnimPos(2, 0);
                m_IsHintVisible = false;
                // Widens the timer bar by 5 pixels. The check below drops the bonus again once
                // more than 15 ticks have passed.
                m_TimerBonus = 5;
                m_TimerBonusStart = m_Time;
                if (m_TutorialStep == 9)
                {
                    m_TutorialStep = 10;
                    m_StartCutSceneTimer = m_Time;
                }
            }
        }
        // drop the timer bar bonus after 15 ticks
        if (m_TimerBonus == 5 && m_Time - m_TimerBonusStart > 15L)
            m_TimerBonus = 0;
        // reveal hint visuals after the preview animation completes
        if (m_Cursor2 != null && m_Cursor2.getFrameCount() == 2 && m_Cursor2.getCurFrame() == 4)
        {
            m_IsHintVisible = true;
            m_Cursor2.nudge(1, 0);
            m_CountPanelAnimation.setRange(0, 0);
            m_Cursor2.setAnimPos(1, -1);
            m_CountPanelAnimation.playSegment(0, -1);
        }
        if (m_FreezeAnimation != null)
            m_FreezeAnimation.update();
        // loop the freeze animation while it is running
        if (m_FreezeAnimation != null && m_FreezeAnimation.frameCount == 0 && m_FreezeAnimation.step == 5)
            m_FreezeAnimation.setRange(0, 5);
        // drop the freeze animation once its closing segment is done
        if (m_FreezeAnimation != null && m_FreezeAnimation.frameCount == 1 && m_FreezeAnimation.step == 5)
            m_FreezeAnimation = null;
        // width of the remaining-time bar
        m_TimerWidth = (int)((m_GameTimeSeconds - m_Time / 15L) * 75L / m_GameTimeSeconds + 70L) + m_TimerBonus;
        // m_TimerWidth runs from 70 pixels with no time left to 145 at full time, plus the bonus.
        // For example, 120 seconds with m_Time at 900 (60 seconds gone) gives 60 * 75 / 120 + 70 =
        // 107. The animation is placed 197 pixels to the left of that width.
        if (m_TimerAnimation != null)
            m_TimerAnimation.setPosition(m_TimerWidth - 184 - 13, 291);
        // periodically restart small idle animations on random tiles
        if (m_Time % 10L == 0L)
        {
            // Six random cells are picked every 10 ticks, and the same cell can come up more than
            // once. Gems marked done keep their current animation.
            int row1 = MathUtil.nextInt(6);
            int col1 = MathUtil.nextInt(6);
            if (!m_Gems[row1][col1].markedDone)
                m_Gems[row1][col1].setAnimPos(0, 0);
            int row2 = MathUtil.nextInt(6);
            int col2 = MathUtil.nextInt(6);
            if (!m_Gems[row2][col2].markedDone)
                m_Gems[row2][col2].setAnimPos(0, 0);

            int row3 = MathUtil.nextInt(6);
            int col3 = MathUtil.nextInt(6);
            if (!m_Gems[row3][col3].markedDone)
                m_Gems[row3][col3].setAnimPos(0, 0);

            int row4 = MathUtil.nextInt(6);
            int col4 = MathUtil.nextInt(6);
            if (!m_Gems[row4][col4].markedDone)
                m_Gems[row4][col4].setAnimPos(0, 0);

            int row5 = MathUtil.nextInt(6);
            int col5 = MathUtil.nextInt(6);
            if (!m_Gems[row5][col5].markedDone)
                m_Gems[row5][col5].setAnimPos(0, 0);

            int row6 = MathUtil.nextInt(6);
            int col6 = MathUtil.nextInt(6);
            if (!m_Gems[row6][col6].markedDone)
                m_Gems[row6][col6].setAnimPos(0, 0);
        }
        // advance idle animations of all board gems
        for (int row = 0; row < 6; row++)
            for (int column = 0; column < 6; column++)
                if (m_Gems[row][column] != null)
                    m_Gems[row][column].advance();

        if (m_TileAnimation != null)
            m_TileAnimation.update();
        if (m_PanelAnimation != null)
            m_PanelAnimation.update();
        m_FrameAnimation.update();
        if (m_CloudAnimation3 != null)
            m_CloudAnimation3.update();
        if (m_SelectionAnimation != null)
            m_SelectionAnimation.update();
        if (m_MarkerAnimation != null)
        {
            // Only one marker exists, so after this scan it sits on the last blocked gem in row
            // order.
            m_MarkerAnimation.update();
            // place the marker over every blocked gem
            for (int row = 0; row < 6; row++)
                for (int column = 0; column < 6; column++)
                    if (m_Gems[row][column].inactive)
                        m_MarkerAnimation.setPosition(m_Gems[row][column].x, m_Gems[row][column].y);
        }

        // one-shot sparkles are dropped when they finish
        if (m_GemSparkAnimation != null)
        {
            // Step 6 ends a sparkle. The reference is then dropped so that later ticks skip it.
            m_GemSparkAnimation.update();
            if (m_GemSparkAnimation.step == 6)
                m_GemSparkAnimation = null;
        }
        if (m_CursorSparkAnimation != null)
        {
            m_CursorSparkAnimation.update();
            if (m_CursorSparkAnimation.step == 6)
                m_CursorSparkAnimation = null;
        }

        // execute the active gameplay state
        switch (m_GameState)
        {
            // Swap in progress. It runs three ticks of animation, then the match check chooses
            // between removal (state 20) and the swap-back state (15).
            case 1:
            {
                // animate the swap in the chosen direction
                swapWith(m_Gravity);
                m_GemsMoved++;
                if (m_GemsMoved == 3)
                {
                    // finish the swap and look for matches
                    slideTile(m_Gravity);
                    // clearMatches sets m_MatchesFound, which is read straight after this call.
                    clearMatches();
                    if (m_MatchesFound)
                    {
                        m_FallOffset = 0;
                        m_GemsMoved = 0;
                        m_GameState = 20;
                    } else
                    {
                        m_FallOffset = 0;
                        m_GemsMoved = 0;
                        m_GameState = 15;
                    }
                }
                break;
            }

            // Takes two ticks, then returns to input state 18 with the counters reset.
            case 15:
            {
                // no match: run the swap animation again before returning to input
                swapWith(m_Gravity);
                m_GemsMoved++;
                if (m_GemsMoved == 2)
                {
                    slideTile(m_Gravity);
                    m_FallOffset = 0;
                    m_GemsMoved = 0;
                    m_GameState = 18;
                }
                break;
            }

            // Entered after every swap, cascade and refill. The target-score and time-up checks at
            // the end of update() only act in this state.
            case 18:
            {
                // idle input state where the player can move the cursor or trigger a swap
                m_BoardRefilled = false;
                handleKeys();
                // halfway to the level target the character uses its effect once
                if (m_Level > 8 && m_Score >= (targetScoreFor(m_Level) - targetScoreFor(m_Level - 1)) / 2 + targetScoreFor(m_Level - 1) && !m_ScoreBonusActive && !m_IsTimeFrozen && m_Cursor2 != null)
                {
                    // The threshold is halfway between the previous and current targets; targets
                    // of 1000 and 3000 give 2000. This only applies to levels above 8, never while
                    // time is frozen, and m_ScoreBonusActive limits it to a single use.
                    if (m_Cursor2.variant == 1)
                    {
                        applyEffect(m_Cursor2.slots[0], m_EffectLevel);
                        m_ScoreBonusActive = true;
                    } else
                    if (m_Cursor2.variant == 2)
                    {
                        applyEffect(m_Cursor2.slots[MathUtil.nextInt(1)], m_EffectLevel);
                        m_ScoreBonusActive = true;
                    }
                }
                // verify that at least one legal move still exists
                findHints();
                // With no legal move left, state 38 slides the board out and refills it.
                if (!m_AreMovesAvailable)
                    m_GameState = 38;
                break;
            }

            case 20: // matched gems are being removed
            {
                // Tutorial step 8 moves to 9 as soon as a removal starts.
                if (m_TutorialStep == 8)
                    m_TutorialStep = 9;
                // Key bits 1, 2, 4 and 8 move up, down, left and right while the removal plays.
                // With no gem picked, the cursor wraps from one edge to the opposite one. With a
                // picked gem, a swap starts only when the neighbour is on the board and neither
                // cell is blocked. Tutorial step 6 ignores these keys.
                if (Input.isKeyPressed(1))
                {
                    if (m_TutorialStep != 6)
                    {
                        if (!m_CurrentGemSelected)
                        {
                            // without a picked gem the keys move the cursor and wrap around
                            m_CursorY -= 38;
                            m_CursorRow--;
                            if (m_CursorY < 35)
                            {
                                m_CursorY = 225;
                                m_CursorRow = 5;
                            }
                        } else // with a picked gem, swap with the neighbour unless either is blocked
                        if (m_CursorRow != 0 && !m_Gems[m_CursorRow][m_CursorColumn].inactive && !m_Gems[m_CursorRow - 1][m_CursorColumn].inactive)
                        {
                            m_Gravity = 0;
                            m_GameState = 1;
                        }
                    }
                } else
                if (Input.isKeyPressed(2))
                {
                    if (m_TutorialStep != 6)
                    {
                        if (!m_CurrentGemSelected)
                        {
                            m_CursorY += 38;
                            m_CursorRow++;
                            if (m_CursorY > 225)
                            {
                                m_CursorY = 35;
                                m_CursorRow = 0;
                            }
                        } else
                        if (m_CursorRow != 5 && !m_Gems[m_CursorRow][m_CursorColumn].inactive && !m_Gems[m_CursorRow + 1][m_CursorColumn].inactive)
                        {
                            m_Gravity = 1;
                            m_GameState = 1;
                        }
                    }
                } else
                if (Input.isKeyPressed(4))
                {
                    if (m_TutorialStep != 6)
                    {
                        if (!m_CurrentGemSelected)
                        {
                            m_CursorX -= 38;
                            m_CursorColumn--;
                            if (m_CursorX < 25)
                            {
                                m_CursorX = 215;
                                m_CursorColumn = 5;
                            }
                        } else
                        if (m_CursorColumn != 0 && !m_Gems[m_CursorRow][m_CursorColumn].inactive && !m_Gems[m_CursorRow][m_CursorColumn - 1].inactive)
                        {
                            m_Gravity = 2;
                            m_GameState = 1;
                        }
                    }
                } else
                if (Input.isKeyPressed(8) && m_TutorialStep != 6)
                {
                    if (!m_CurrentGemSelected)
                    {
                        m_CursorX += 38;
                        m_CursorColumn++;
                        if (m_CursorX > 215)
                        {
                            m_CursorX = 25;
                            m_CursorColumn = 0;
                        }
                    } else
                    if (m_CursorColumn != 5 && !m_Gems[m_CursorRow][m_CursorColumn].inactive && !m_Gems[m_CursorRow][m_CursorColumn + 1].inactive)
                    {
                        m_Gravity = 3;
                        m_GameState = 1;
                    }
                }
                // on the first tick start the removal effect and send a flying gem from every matched cell
                m_GemsMoved++;
                // m_GemsMoved is 0 on entry, so this block runs once per removal; landTiles checks
                // the same condition. Each hidden gem sends out one flying gem.
                if (m_GemsMoved == 1)
                {
                    landTiles();
                    for (int row = 0; row < 6; row++)
                    {
                        for (int column = 0; column < 6; column++)
                            if (m_Gems[row][column].hidden)
                                m_FlyingGems.addElement(new Actor2(m_Gems[row][column].x, m_Gems[row][column].y));
                    }
                }
                // once the removal effect reaches frame 3, score the matched gems and collapse the board
                boolean isActive = false;
                // Scoring happens once. The first hidden gem to reach frame 3 scores every hidden
                // gem at getLevel() * m_ScoreMultiplier; for example, three level-2 gems with a
                // multiplier of 3 give 18. The state then moves to 24, so no gem is counted twice.
                // isActive breaks out of both loops.
                for (int row = 0; row < 6; row++)
                {
                    for (int column = 0; column < 6; column++)
                    {
                        if (m_Gems[row][column].hidden && m_Gems[row][column].getCurFrame() == 3)
                        {
                            for (int row2 = 0; row2 < 6; row2++)
                            {
                                for (int column2 = 0; column2 < 6; column2++)
                                {
                                    if (m_Gems[row2][column2].hidden)
                                    {
                                        m_Score += m_Gems[row2][column2].getLevel() * m_ScoreMultiplier;
                                        m_Gems[row2][column2].anim = null;
                                    }
                                }
                            }
                            // countMarked runs after scoring and before the board collapses.
                            countMarked();
                            m_MatchesFound = false;
                            m_GemsMoved = 0;
                            m_GameState = 24;
                            isActive = true;
                            break;
                        }
                    }
                    if (isActive)
                        break;
                }
                break;
            }

            case 22: // gems are falling into the gaps
            {
                // Same cursor and swap handling as in state 20.
                if (Input.isKeyPressed(1))
                {
                    if (m_TutorialStep != 6)
                    {
                        if (!m_CurrentGemSelected)
                        {
                            m_CursorY -= 38;
                            m_CursorRow--;
                            if (m_CursorY < 35)
                            {
                                m_CursorY = 225;
                                m_CursorRow = 5;
                            }
                        } else
                        if (m_CursorRow != 0 && !m_Gems[m_CursorRow][m_CursorColumn].inactive && !m_Gems[m_CursorRow - 1][m_CursorColumn].inactive)
                        {
                            m_Gravity = 0;
                            m_GameState = 1;
                        }
                    }
                } else
                if (Input.isKeyPressed(2))
                {
                    if (m_TutorialStep != 6)
                    {
                        if (!m_CurrentGemSelected)
                        {
                            m_CursorY += 38;
                            m_CursorRow++;
                            if (m_CursorY > 225)
                            {
                                m_CursorY = 35;
                                m_CursorRow = 0;
                            }
                        } else
                        if (m_CursorRow != 5 && !m_Gems[m_CursorRow][m_CursorColumn].inactive && !m_Gems[m_CursorRow + 1][m_CursorColumn].inactive)
                        {
                            m_Gravity = 1;
                            m_GameState = 1;
                        }
                    }
                } else
                if (Input.isKeyPressed(4))
                {
                    if (m_TutorialStep != 6)
                    {
                        if (!m_CurrentGemSelected)
                        {
                            m_CursorX -= 38;
                            m_CursorColumn--;
                            if (m_CursorX < 25)
                            {
                                m_CursorX = 215;
                                m_CursorColumn = 5;
                            }
                        } else
                        if (m_CursorColumn != 0 && !m_Gems[m_CursorRow][m_CursorColumn].inactive && !m_Gems[m_CursorRow][m_CursorColumn - 1].inactive)
                        {
                            m_Gravity = 2;
                            m_GameState = 1;
                        }
                    }
                } else
                if (Input.isKeyPressed(8) && m_TutorialStep != 6)
                {
                    if (!m_CurrentGemSelected)
                    {
                        m_CursorX += 38;
                        m_CursorColumn++;
                        if (m_CursorX > 215)
                        {
                            m_CursorX = 25;
                            m_CursorColumn = 0;
                        }
                    } else
                    if (m_CursorColumn != 5 && !m_Gems[m_CursorRow][m_CursorColumn].inactive && !m_Gems[m_CursorRow][m_CursorColumn + 1].inactive)
                    {
                        m_Gravity = 3;
                        m_GameState = 1;
                    }
                }
                // move every falling gem one cell down until it has covered its fall distance
                for (int row = 0; row < 6; row++)
                {
                    // Each tick moves a falling gem one whole cell (38 pixels) while m_FallOffset
                    // is below its spare distance. For example, a gem dropping two rows has a
                    // spare of 76 and moves on the ticks with offsets 0 and 38.
                    for (int column = 0; column < 6; column++)
                        if (m_Gems[row][column].needsRedraw && m_FallOffset < m_Gems[row][column].spare)
                        {
                            m_Gems[row][column].y += 38;
                            m_Gems[row][column].moveTo(m_Gems[row][column].x, m_Gems[row][column].y);
                        }

                }
                // count the gems that have landed
                for (int row = 0; row < 6; row++)
                {
                    // resId counts ticks since a gem landed, so each gem adds to m_LandedCount
                    // only once, on its first landed tick. In the example above that is the tick
                    // with offset 76.
                    for (int column = 0; column < 6; column++)
                        if (m_Gems[row][column].needsRedraw && m_FallOffset >= m_Gems[row][column].spare)
                        {
                            m_Gems[row][column].resId++;
                            if (m_Gems[row][column].resId == 1)
                                m_LandedCount++;
                        }

                }

                m_FallOffset += 38;
                if (m_LandedCount == m_FallingCount)
                {
                    // Every cell's flag and resId are cleared, because resId is reused as the
                    // landed counter on the next fall.
                    m_LandedCount = 0;
                    m_FallingCount = 0;
                    for (int row = 0; row < 6; row++)
                    {
                        for (int column = 0; column < 6; column++)
                        {
                            m_Gems[row][column].needsRedraw = false;
                            m_Gems[row][column].resId = 0;
                        }
                    }
                    // activateSpecials runs only after the whole fall has settled. State 24 then
                    // collapses again to close any gaps still left.
                    activateSpecials();
                    m_IsFalling = false;
                    m_FallOffset = 0;
                    m_GameState = 24;
                    m_CutsceneSkipped = false;
                    m_OnCooldown = false;
                    m_IsRocketFlying = false;
                    m_IsHintTriggered2 = false;
                    m_UnmatchedGemsExist = false;
                    m_MovesExist = false;
                    m_GravityApplied = false;
                    m_CutsceneEarly3stars = false;
                    m_IsCutsceneReady = false;
                }
                break;
            }

            case 24: // collapse the columns and look for new matches
            {
                // collapseColumn closes only the lowest gap in a column per call. A column with
                // two separate gaps therefore needs two rounds of states 24 and 22.
                for (int column = 0; column < 6; column++)
                    collapseColumn(column);
                // check whether any gem has to fall
                for (int row = 0; row < 6; row++)
                {
                    for (int column = 0; column < 6; column++)
                        if (m_Gems[row][column].needsRedraw)
                        {
                            m_IsFalling = true;
                            break;
                        }
                    if (m_IsFalling)
                        break;
                }
                // m_FallingCount must be counted before entering state 22, which ends when the
                // landed count matches it. m_IsFalling is only cleared at the end of that fall.
                if (m_IsFalling)
                {
                    for (int row = 0; row < 6; row++)
                    {
                        for (int column = 0; column < 6; column++)
                            if (m_Gems[row][column].needsRedraw)
                                m_FallingCount++;
                    }
                    m_GameState = 22;
                } else
                {
                    // When no gem falls, a new match adds a combo step and no match ends the
                    // combo.
                    clearMatches();
                    if (m_MatchesFound)
                    {
                        m_GameState = 20;
                        m_ComboCount++;
                        // Only the first cascade step vibrates (250 ms, when vibration mode 1 is
                        // set) and starts the shake; later steps repeat neither.
                        if (m_VibrationMode == 1 && m_ComboCount == 1)
                            Display.getDisplay(MainMIDlet.getInstance()).vibrate(250);
                        if (m_ComboCount == 1)
                        {
                            m_IsEnergyMeterShaking = true;
                            setShakeMode((short)3);
                        }
                    } else
                    {
                        int comboCount;
                        // Keeps the longest run of cascade steps. A tie also overwrites the stored
                        // value.
                        if ((comboCount = m_ComboCount) >= m_BestCombo)
                            m_BestCombo = comboCount;
                        m_ComboCount = 0;
                        m_GameState = 18;
                    }
                }
                break;
            }

            case 26: // end-of-level animation
            {
                // Frame 17 of m_Cursor2 starts the cloud, and frame 18 stops m_Cursor2 and drops
                // it.
                if (m_Cursor2 != null && m_Cursor2.getCurFrame() == 17)
                {
                    m_CloudAnimation = new AnimPlayer(Resource.getImageRes(340), 70, 320);
                    m_CloudAnimation.playSegment(0, 0);
                }
                if (m_Cursor2 != null && m_Cursor2.getCurFrame() == 18)
                {
                    m_Cursor2.anim.resources.stop();
                    m_Cursor2 = null;
                }
                if (m_CloudAnimation != null)
                    m_CloudAnimation.update();
                // Step 5 of the cloud ends the level. m_LevelCompleteAnimation must be set at this
                // point, which it is when state 36 was reached with a level other than -1.
                if (m_CloudAnimation != null && m_CloudAnimation.step == 5)
                {
                    m_CloudAnimation.resources.stop();
                    m_CloudAnimation = null;
                    m_LevelCompleteAnimation.resources.stop();
                    m_LevelCompleteAnimation = null;
                    // Level -1 leaves m_PreviousScore unchanged.
                    if (m_Level != -1)
                        m_PreviousScore = m_Score;
                    phase = 2;
                    m_GameStage = 13;
                }
                break;
            }

            case 30:
            {
                // pick the gem under the cursor, or give up after 30 ticks
                if (Input.isKeyPressed(65536))
                {
                    m_CurrentGemSelected = true;
                    m_SelectionAnimation.setPosition(m_CursorX, m_CursorY);
                    // A gem marked done takes the selection without the highlight animation and
                    // nudge.
                    if (!m_Gems[m_CursorRow][m_CursorColumn].markedDone)
                    {
                        m_SelectionAnimation.playSegment(0, -1);
                        m_Gems[m_CursorRow][m_CursorColumn].nudge(1, 0);
                    }
                    m_GameState = 18;
                    m_SelectTimer = 0;
                    if (m_TutorialStep == 2)
                        m_TutorialStep = 3;
                }
                // 30 ticks is 2 seconds at 15 ticks per second. After that the state falls back to
                // 18 without a pick.
                m_SelectTimer++;
                if (m_SelectTimer > 30)
                {
                    m_GameState = 18;
                    m_SelectTimer = 0;
                }
                break;
            }

            case 32: // slide the board down, middle columns first
            {
                // Columns 2 and 3 move from the first tick, 1 and 4 from the third, and 0 and 5
                // from the fifth, each by 20 pixels per tick, so the board opens from the middle.
                m_ExitStep++;
                if (m_ExitStep >= 1)
                {
                    for (int row = 0; row < 6; row++)
                    {
                        m_Gems[row][2].y += 20;
                        m_Gems[row][3].y += 20;
                        m_Gems[row][2].moveTo(m_Gems[row][2].x, m_Gems[row][2].y);
                        m_Gems[row][3].moveTo(m_Gems[row][3].x, m_Gems[row][3].y);
                    }
                }

                if (m_ExitStep >= 3)
                {
                    for (int row = 0; row < 6; row++)
                    {
                        m_Gems[row][1].y += 20;
                        m_Gems[row][4].y += 20;
                        m_Gems[row][1].moveTo(m_Gems[row][1].x, m_Gems[row][1].y);
                        m_Gems[row][4].moveTo(m_Gems[row][4].x, m_Gems[row][4].y);
                    }
                }

                if (m_ExitStep >= 5)
                {
                    for (int row = 0; row < 6; row++)
                    {
                        m_Gems[row][0].y += 20;
                        m_Gems[row][5].y += 20;
                        m_Gems[row][0].moveTo(m_Gems[row][0].x, m_Gems[row][0].y);
                        m_Gems[row][5].moveTo(m_Gems[row][5].x, m_Gems[row][5].y);
                    }
                }

                // Row 0 of column 0 starts at y 35 and moves from tick 5, so it reaches 290 after
                // 13 moves, on tick 17.
                if (m_Gems[0][0].y >= 290)
                {
                    m_GameState = 36;
                    m_GemsMoved = 0;
                }
                // Row 3 of column 0 starts at 149 and passes 270 after 7 moves, on tick 11, so the
                // banner starts before the slide ends. Each banner is created only once.
                if (m_Gems[3][0].y >= 270)
                    if (m_Level != -1)
                    {
                        if (m_LevelCompleteAnimation == null)
                        {
                            m_LevelCompleteAnimation = new AnimPlayer(Resource.getImageRes(655), 120, 160, 0);
                            m_LevelCompleteAnimation.playSegment(0, -1);
                        }
                    } else
                    if (m_BonusAnimation == null)
                    {
                        m_BonusAnimation = new AnimPlayer(Resource.getImageRes(715), 120, 160, 0);
                        m_BonusAnimation.playSegment(0, -1);
                    }
                break;
            }

            case 34: // start the level completion presentation
            {
                // Nothing happens until m_Cursor2 is set. The finish animation, the closing panel
                // and the end of any freeze then start together, and state 26 plays them out.
                if (m_Cursor2 != null)
                {
                    m_IsHintVisible = false;
                    m_PanelAnimation.playSegment(1, -1);
                    m_Cursor2.setAnimPos(4, 0);
                    m_FinishAnimation = new AnimPlayer(Resource.getImageRes(299), 55, 291);
                    m_FinishAnimation.playSegment(0, 0);
                    if (m_FreezeAnimation != null)
                    {
                        m_FreezeAnimation.playSegment(1, 0);
                        m_IsTimeFrozen = false;
                    }
                    m_GameState = 26;
                }
                break;
            }

            case 36: // wait for the closing banner to finish
            {
                if (m_Level != -1)
                {
                    // Step 10 ends the banner. Normal levels go on to state 34 with the banner
                    // range set to 0..10. Level -1 releases its background and leaves the game at
                    // stage 13.
                    if (m_LevelCompleteAnimation.step == 10)
                    {
                        m_GameState = 34;
                        m_LevelCompleteAnimation.setRange(0, 10);
                    }
                } else
                if (m_BonusAnimation.step == 10)
                {
                    if (m_BackgroundSprite != null)
                    {
                        resources.removeCached(m_BackgroundSprite.resId);
                        m_BackgroundSprite = null;
                    }
                    phase = 2;
                    m_GameStage = 13;
                    m_BonusAnimation.resources.stop();
                    m_BonusAnimation = null;
                }
                break;
            }

            case 38: // no moves left: replace the board
            {
                // The whole board moves 19 pixels per tick. Row 0 starts at 35 and passes 250
                // after 12 ticks, at y 263.
                for (int row = 0; row < 6; row++)
                {
                    for (int column = 0; column < 6; column++)
                    {
                        m_Gems[row][column].y += 19;
                        m_Gems[row][column].moveTo(m_Gems[row][column].x, m_Gems[row][column].y);
                    }
                }

                // m_BoardRefilled ensures the refill happens only once; state 18 clears it.
                if (m_Gems[0][0].y >= 250 && !m_BoardRefilled)
                {
                    // refill the board once it has slid far enough
                    fillBoard(m_Level);
                    scrollBoard();
                    m_BoardRefilled = true;
                }
                // finish the slide and return to the normal gameplay state once all gems settle
                if (m_BoardRefilled)
                {
                    // After the refill the board moves 38 pixels per tick: these 19 plus the 19
                    // above.
                    for (int row = 0; row < 6; row++)
                    {
                        for (int column = 0; column < 6; column++)
                        {
                            m_Gems[row][column].y += 19;
                            m_Gems[row][column].moveTo(m_Gems[row][column].x, m_Gems[row][column].y);
                        }
                    }
                    // Positions are snapped back to the grid at the end, so the slide distance
                    // does not have to land exactly on a cell.
                    if (m_Gems[5][0].y >= 225)
                    {
                        if (m_ShuffleSprite != null)
                        {
                            resources.removeCached(599);
                            m_ShuffleSprite = null;
                        }
                        m_GameState = 18;
                        for (int row = 0; row < 6; row++)
                        {
                            for (int column = 0; column < 6; column++)
                            {
                                m_Gems[row][column].x = column * 38 + 6 + 19;
                                m_Gems[row][column].y = row * 38 + 16 + 19;
                                m_Gems[row][column].moveTo(m_Gems[row][column].x, m_Gems[row][column].y);
                            }
                        }
                    }
                }
                break;
            }

            case 40: // tutorial steps
            {
                // Step 0 moves to 1 after 25 ticks and step 1 to 2 after 40. Steps 2 and 3 then
                // chain through to 4 in the same tick because the checks run in order. Step 4
                // returns to input and waits for the cursor check at the top of update().
                if (m_TutorialStep == 0 && m_Time > 25L)
                    m_TutorialStep = 1;
                if (m_TutorialStep == 1 && m_Time > 40L)
                {
                    m_TutorialStep = 2;
                    findHints();
                }
                if (m_TutorialStep == 2)
                    m_TutorialStep = 3;
                if (m_TutorialStep == 3)
                {
                    m_TutorialStep = 4;
                    m_GameState = 18;
                }
                if (m_TutorialStep == 5)
                {
                    m_TutorialStep = 6;
                    m_GameState = 18;
                }
                if (m_TutorialStep == 7)
                {
                    m_TutorialStep = 8;
                    m_GameState = 18;
                }
                break;
            }
        }

        // Input.poll runs after all of this tick's key checks.
        Input.poll();
        // finish the level once the target score is reached
        if (m_Level != -1 && m_Score >= m_RequiredScore && m_GameState == 18)
        {
            // This is checked only in state 18, so a running cascade finishes first. Because it
            // runs before the time-up check, reaching the target on the last tick beats running
            // out of time. Level -1 has no target.
            m_GameState = 32;
            m_ExitStep = 0;
        }
        if (m_FinishAnimation != null)
            m_FinishAnimation.update();
        if (m_FinishAnimation != null && m_FinishAnimation.step == 3)
        {
            m_FinishAnimation.resources.stop();
            m_FinishAnimation = null;
        }

        // the time is up
        if (m_GameTimeSeconds - m_Time / 15L <= 0L && m_GameState == 18)
        {
            // Time-up also acts only in state 18. Normal levels show the time-up animation and
            // leave to stage 11, while level -1 slides out like a completed board.
            if (m_Level != -1)
            {
                if (m_TimeUpAnimation == null)
                    m_TimeUpAnimation = new AnimPlayer(Resource.getImageRes(148), 0, 197);
                m_TimeUpAnimation.playSegment(0, -1);
                if (m_Cursor2 != null)
                    m_Cursor2.setAnimPos(5, -1);
                m_GemsMoved = 0;
                if (m_BackgroundSprite != null)
                {
                    resources.removeCached(m_BackgroundSprite.resId);
                    m_BackgroundSprite = null;
                }
                phase = 2;
                m_GameStage = 11;
            } else
            {
                m_GameState = 32;
                m_ExitStep = 0;
            }
        }

        if (m_LevelCompleteAnimation != null)
            m_LevelCompleteAnimation.update();
        
        if (m_BonusAnimation != null)
            m_BonusAnimation.update();
        
        // start the tutorial on level 1
        if (m_Time > 10L && m_Level == 1 && m_TutorialStep == 0)
            m_GameState = 40;
    }

    /**
     * Compacts one column after matches are cleared and spawns new falling gems above it.
     * <p>
     * Gems slide downward to close the gaps, while replacement pieces receive a
     * starting offset so they can animate into place.
     *
     * @param column column being collapsed and refilled
     */
    public final void collapseColumn(int column)
    {
        // Handles only the lowest run of matched gems in the column and then returns. Hidden gems
        // higher up are shifted down with the rest and handled on a later call. A column without
        // hidden gems is left unchanged.
        int count = 0;
        for (int row = 5; row >= 0; row--)
        {
            if (!m_Gems[row][column].hidden)
                continue;
            
            // count the matched gems stacked upward from this one
            for (int cell = row; cell >= 0 && m_Gems[cell][column].hidden; cell--)
                count++;

            // Every gem above the run moves down count rows. curFrame and frameCount get its new
            // row and column, and spare gets the fall distance; a count of 2 gives 76 pixels.
            for (int cell = row; cell - count >= 0; cell--)
            {
                // move the gems above down and mark them as falling
                m_Gems[cell][column] = m_Gems[cell - count][column];
                m_Gems[cell][column].curFrame = cell;
                m_Gems[cell][column].frameCount = column;
                m_Gems[cell][column].needsRedraw = true;
                m_Gems[cell][column].spare = count * 38;
            }

            // Rows 0 to count - 1 receive new gems.
            for (int cell = 0; cell < count; cell++)
            {
                // spawn a new gem above the board so it can fall into place
                m_SurpriseGemFlag = MathUtil.nextInt(m_GemValues.length);
                // A new gem starts at y = 35 - (count - cell + 1) * 38, and its spare is one cell
                // more than for the shifted gems, so each lands exactly on its row. With count 2,
                // cell 0 goes from -79 to 35 and cell 1 goes from -41 to 73.
                m_SpawnedGems[cell][column] = new Actor(m_GemValues[m_SurpriseGemFlag], column * 38 + 6 + 19, 35 - (count - cell) * 38 - 38);
                m_SpawnedGems[cell][column].spare = count * 38 + 38;
                m_SpawnedGems[cell][column].needsRedraw = true;
                m_Gems[cell][column] = m_SpawnedGems[cell][column];
                m_Gems[cell][column].curFrame = cell;
                m_Gems[cell][column].frameCount = column;
            }

            return;
        }
    }

    /**
     * Starts the removal effect of every matched gem on the board.
     * <p>
     * This only acts on the first tick of the removal state.
     */
    public final void landTiles()
    {
        // Only acts when m_GemsMoved is 1, the first tick of state 20; other calls do nothing.
        if (m_GemsMoved == 1)
        {
            for (int row = 0; row < 6; row++)
            {
                for (int column = 0; column < 6; column++)
                    if (m_Gems[row][column].hidden)
                        m_Gems[row][column].startEffect();
            }

            return;
        }
    }
}

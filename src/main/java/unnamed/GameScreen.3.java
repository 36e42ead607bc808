package unnamed;

import javax.microedition.io.ConnectionNotFoundException;

import javay.microedition.lcdui.MIDhack;

import main.MainMIDlet;

/**
 * Game screen driven by the state code. Each state handles one view's input and, on leaving,
 * releases the cached images that view loaded.
 */
public final class GameScreen extends Screen {
    public boolean canFocus=true;
    public int phase;
    public int state;
    public int popupTimer;
    public int subState;
    /**
     * Shared by every GameScreen. It is only used in state 36, and it is set to null when that
     * state is closed.
     */
    private static Navigator navigator;
    public Actor cursor2;
    private Sprite background;
    private Sprite backdrop;
    private Sprite mainBackground;
    private Sprite titleImage;
    private Sprite bannerImage;
    private Sprite frameBorder;
    private Sprite frameImage;
    private Sprite gemShadow;
    private Sprite bannerSprite;
    private Sprite dialogFrame;
    private Sprite bannerImage2;
    private Sprite centerBadge;
    private Sprite hintIcon;
    private Sprite bgSprite;
    private Sprite gaugeBar;
    private Sprite cornerImage;
    private Sprite charaImage;
    private Sprite cardImage;
    private Sprite arrowImage;
    private Sprite flashImage;
    private Sprite hudImageB;
    public AnimPlayer backButton;
    private AnimPlayer messagePanel;
    private AnimPlayer cascadeEffect;
    public short[] gemTypes;
    public int lastIndex;
    public int level;
    public int frameCounter;
    /**
     * Cursor index shared by every screen state. Its valid range depends on the state: 0 to 5 for
     * in-game rows, 0 to 1 for options, and 0 to 3 for items.
     */
    public int hintShown;
    private int lastChoice;
    private int bestScore;
    public int counter;
    private int animFrame2;
    private String[] menuItems;
    public boolean inGame;
    private boolean dragging;
    private boolean helpFromScore;
    /**
     * Kept within 0 to 3 by the options screen. Playback volume is meterLevel*33.
     */
    public int meterLevel;
    /**
     * Saved under key 1. A stored value of 0 sends menu entry 0 to shiftRecords and makes entry 1
     * do nothing.
     */
    public int recordCount;
    /**
     * Copy of lastChoice, saved under key 2 and restored when a saved level is resumed.
     */
    private int saveVersion;
    private int[] itemCounts;
    public int[] counts;

    public static short cheatCode=0;
    public static short[]cheatBuffer=null;
    public int unlockState;
    private Sprite gameImage;
    /**
     * Highest level reached, saved under key 17. At 8 or more it opens the level -1 run from the
     * menu.
     */
    private int coinCount;
    /**
     * Best score of the level -1 run, saved under key 18.
     */
    private int gemCount;
    /**
     * Set once to 1 when coinCount first reaches 8, and saved under key 19.
     */
    private int bestScore3;
    public String[] labels;
    private Sprite confirmImage;

    private Sprite spriteA;

    private Sprite spriteB;

    private Sprite spriteC;

    private Sprite spriteD;

    private Sprite spriteE;
    private AnimPlayer bonusEffect;

    private Sprite spriteF;

    private Sprite spriteG;

    private Sprite spriteH;
    private Sprite buttonLeftImage;
    private Sprite buttonRightImage;
    private Sprite noticeImage;
    /**
     * Current help page, from 0 to 5.
     */
    private int helpPage;
    public AudioPlayer audioPlayer;
    private String promptText;
    public int selectedItem;
    private int promptType;
    public int costs[];

    // Handles the input of the current screen state, then clears the input state.
    private void updateState3() {
        switch (state) {
            case 4:
                // Each touch row is 30 pixels high, starting at y = 70 + 30*i for rows 0 to 5. A
                // touch both selects the row and confirms it at once.
                if(Input.isTouched((byte)1, 70, 70, 100, 30)){
                    hintShown=0;
                    updateState4();
                }
                else if(Input.isTouched((byte)1, 70, 100, 100, 30)){
                    hintShown=1;
                    updateState4();
                }
                else if(Input.isTouched((byte)1, 70, 130, 100, 30)){
                    hintShown=2;
                    updateState4();
                }
                else if(Input.isTouched((byte)1, 70, 160, 100, 30)){
                    hintShown=3;
                    updateState4();
                }
                else if(Input.isTouched((byte)1, 70, 190, 100, 30)){
                    hintShown=4;
                    updateState4();
                }
                else if(Input.isTouched((byte)1, 70, 220, 100, 30)){
                    hintShown=5;
                    updateState4();
                }
                // Keys 2 and 1 cycle through rows 0 to 5 with wrap-around. Key 65536 or the bottom
                // centre box confirms the highlighted row.
                if(Input.isPressed(2)){
                    hintShown++;
                    if(hintShown==6){
                        hintShown=0;
                    }
                }
                else if(Input.isPressed(1)){
                    hintShown--;
                    if(hintShown<0){
                        hintShown=5;
                    }
                }
                else if(Input.isPressed(65536)||Input.isTouched((byte)1, 100, 300, 40, 20)){
                    updateState4();
                }
                break;
            case 6:
                // In game, the options screen returns to state 4 and keeps its images. From the
                // menu it releases the menu-only images as well.
                if(Input.isPressed(131072)||Input.isPressed(262144)||Input.isTouched((byte)1, 0, 300, 40, 20)||Input.isTouched((byte)1, 200, 300, 40, 20)){
                    if(inGame){
                        state=4;
                    }
                    else{
                        state=12;
                        if(bannerImage2!=null){
                            resourceManager.removeCached(bannerImage2.id);
                            bannerImage2=null;
                        }
                        if(bannerSprite!=null){
                            resourceManager.removeCached(bannerSprite.id);
                            bannerSprite=null;
                        }
                        if(gemShadow!=null){
                            resourceManager.removeCached(gemShadow.id);
                            gemShadow=null;
                        }
                        if(frameBorder!=null){
                            resourceManager.removeCached(frameBorder.id);
                            frameBorder=null;
                        }
                        if(gaugeBar!=null){
                            resourceManager.removeCached(gaugeBar.id);
                            gaugeBar=null;
                        }
                        if(cornerImage!=null){
                            resourceManager.removeCached(cornerImage.id);
                            cornerImage=null;
                        }
                    }
                    if(centerBadge!=null){
                        resourceManager.removeCached(centerBadge.id);
                        centerBadge=null;
                    }
                    if(hintIcon!=null){
                        resourceManager.removeCached(hintIcon.id);
                        hintIcon=null;
                    }
                    if(bannerImage!=null){
                        resourceManager.removeCached(bannerImage.id);
                        bannerImage=null;
                        // Id 312 is released together with bannerImage, and the same pairing is
                        // used when leaving by menu entry 2.
                        resourceManager.removeCached(312);
                    }
                    // Leaving sets the cursor to entry 3, the entry that opened this screen.
                    hintShown=3;
                }
                else if(Input.isPressed(2)){
                    // The options screen has two rows: 0 is the volume meter and 1 toggles
                    // animFrame2.
                    hintShown++;
                    if(hintShown==2){
                        hintShown= 0;
                        break;
                    }
                }
                else if(Input.isPressed(1)){
                    hintShown--;
                    if(hintShown<0){
                        hintShown=1;
                        break;
                    }
                }
                else if(Input.isPressed(4)){
                    if(hintShown==0){
                        // meterLevel stays within 0 to 3. Pressing at 0 calls flushMessage again
                        // on every press.
                        if(meterLevel>0){
                            meterLevel--;
                        }
                        if(meterLevel>0){
                            if(audioPlayer!=null)
                                audioPlayer.setVolume(meterLevel * 33);
                        }
                        else{
                            flushMessage();
                        }
                        break;
                    }
                    if(animFrame2==1)
                        animFrame2=0;
                    else{
                        animFrame2=1;
                    }
                }
                else if(Input.isPressed(8)){
                    if(hintShown==0){
                        if(meterLevel<3){
                            meterLevel++;
                        }
                        if(meterLevel>0){
                            // Music is restarted only on the step from 0 to 1. Higher steps only
                            // change the volume.
                            if(meterLevel==1){
                                if(inGame){
                                    setPendingText("gameMusic");
                                }
                                else{
                                    setPendingText("menuMusic");
                                }
                            }
                            if(audioPlayer!=null)
                                audioPlayer.setVolume(meterLevel*33);
                        }
                        else{
                            flushMessage();
                        }
                        break;
                    }
                    if(animFrame2==1)
                        animFrame2=0;
                    else{
                        animFrame2=1;
                    }
                }
                break;
                case 11:
                    if(backButton==null){
                        backButton=new AnimPlayer(Resource.getImageRes(148), 0, 197);
                    }
                    backButton.update();
                    if(cursor2!=null){
                        cursor2.advance();
                    }
                    // The button slides 10 pixels per frame until counter reaches 150, which takes
                    // 15 frames from 0. Only after that does frameCounter start counting.
                    if(counter<150){
                        counter+=10;
                        backButton.setPosition(counter, 197);
                        if(cursor2!=null){
                            cursor2.moveTo(counter-55, 192);
                        }
                        break;
                    }
                    frameCounter++;
                    if(frameCounter==1){
                        backButton.play(1,0);
                    }
                    // Once animation 1 stops, the button moves 10 pixels left and up and plays
                    // animation 2.
                    if(!backButton.playing){
                        backButton.setPosition(counter-10, 187);
                        backButton.play(2,0);
                        if(cursor2!=null){
                            cursor2.setAnimPos(0,0);
                        }
                    }
                    // After 32 frames of counting, the game moves to state 18 with both counters
                    // zeroed, ready for the next slide.
                    if(frameCounter==32){
                        state=18;
                        frameCounter=0;
                        counter=0;
                    }
                    break;
                case 12:
                    // main menu
                    if(Input.isTouched((byte)1, 56, 285, 25, 35)){
                        // Stepping left also skips entry 6: from 7 the step gives 6, which is
                        // rewritten to 5. Going below 0 wraps to the last menu entry.
                        hintShown--;
                        if(hintShown==6){
                            hintShown=5;
                        }
                        if(hintShown<0){
                            hintShown=menuItems.length-1;
                        }
                    }
                    else if(Input.isTouched((byte)1, 159, 285, 25, 35)){
                        // Stepping right skips entry 6: from 5 the step gives 6, which is
                        // rewritten to 7. Entry 6 (state 34) opens only if hintShown is set to 6
                        // some other way. Reaching menuItems.length wraps back to 0.
                        hintShown++;
                        if(hintShown==6){
                            hintShown=7;
                        }
                        if(hintShown==menuItems.length){
                            hintShown=0;
                        }
                    }
                    // The keys below repeat the touch arrows. Both blocks can run in one call, so
                    // a touch plus a key press moves the cursor twice.
                    if(Input.isPressed(8)){
                        hintShown++;
                        if(hintShown==6){
                            hintShown=7;
                        }
                        if(hintShown==menuItems.length){
                            hintShown=0;
                        }
                    }
                    else if(Input.isPressed(4)){
                        hintShown--;
                        if(hintShown==6){
                            hintShown=5;
                        }
                        if(hintShown<0){
                            hintShown=menuItems.length-1;
                        }
                    }
                // Only key 65536 or the centre touch box at (100,285) confirms an entry. Every
                // other frame leaves the menu here with at most a cursor move.
                if (!Input.isPressed(65536) && !Input.isTouched((byte) 1, 100, 285, 40, 35)) {
                    break;
                }
                else{
                    switch (hintShown) {
                        case 0:
                            resourceManager.removeCached(306);
                            if (centerBadge != null) {
                                resourceManager.removeCached(centerBadge.id);
                                centerBadge = null;
                            }
                            if (hintIcon != null) {
                                resourceManager.removeCached(hintIcon.id);
                                hintIcon = null;
                            }
                            if (bannerImage != null) {
                                resourceManager.removeCached(bannerImage.id);
                                bannerImage = null;
                            }
                            // recordCount 0 calls shiftRecords, and both canFocus branches do the
                            // same. recordCount 1 starts a new game at once. Anything above 1 goes
                            // to state 28 first.
                            if (recordCount != 0) {
                                if (recordCount > 1) {
                                    state = 28;
                                    break;
                                }
                                if (backdrop != null) {
                                    resourceManager.removeCached(backdrop.id);
                                    backdrop = null;
                                }
                                // titleImage and gameImage are used here with no null check, so
                                // both must be loaded whenever the main menu accepts a confirm.
                                resourceManager.removeCached(gameImage.id);
                                gameImage = null;
                                resourceManager.removeCached(titleImage.id);
                                titleImage = null;
                                if (bgSprite == null) {
                                    bgSprite = Resource.getBitmap(348);
                                }
                                if (backButton == null) {
                                    backButton = new AnimPlayer(Resource.getImageRes(148), 0, 197);
                                }
                                backButton.play(0, -1);
                                state = 15;
                                lastIndex = 1;
                                break;
                                }
                            if (canFocus) {
                                shiftRecords();
                                break;
                            }
                            shiftRecords();
                            break;
                    case 2:
                        // coinCount is the highest level reached and is stored under key 17. Below
                        // 8 this entry only shows the notice in state 40. At 8 or more it starts
                        // the level -1 run (lastIndex 4).
                        if (coinCount < 8) {
                            state = 40;
                            break;
                        } else {
                            if (centerBadge != null) {
                                resourceManager.removeCached(centerBadge.id);
                                centerBadge = null;
                            }
                            if (hintIcon != null) {
                                resourceManager.removeCached(hintIcon.id);
                                hintIcon = null;
                            }
                            if (bannerImage != null) {
                                resourceManager.removeCached(bannerImage.id);
                                bannerImage = null;
                                resourceManager.removeCached(312);
                            }
                            if (bgSprite == null) {
                                bgSprite = Resource.getBitmap(348);
                            }
                            if (backButton == null) {
                                backButton = new AnimPlayer(Resource.getImageRes(148), 0, 197);
                            }
                            lastIndex = 4;
                            backButton.play(0, -1);
                            if (cursor2 != null) {
                                cursor2.moveTo(counter - 55, 192);
                            }
                            resourceManager.removeCached(titleImage.id);
                            titleImage = null;
                            if (backdrop != null) {
                                resourceManager.removeCached(backdrop.id);
                                backdrop = null;
                            }
                            resourceManager.removeCached(gameImage.id);
                            gameImage = null;
                            state = 15;
                        }
                        break;
                        case 1:
                            resourceManager.removeCached(306);
                            if (centerBadge != null) {
                                resourceManager.removeCached(centerBadge.id);
                                centerBadge = null;
                            }
                            if (hintIcon != null) {
                                resourceManager.removeCached(hintIcon.id);
                                hintIcon = null;
                            }
                            if (bannerImage != null) {
                                resourceManager.removeCached(bannerImage.id);
                                bannerImage = null;
                            }
                            // With recordCount 0 this entry does nothing apart from the image
                            // releases above it.
                            if(recordCount!=0){
                                if (bgSprite == null) {
                                    bgSprite = Resource.getBitmap(348);
                                }
                                frameCounter = 0;
                                counter = 0;
                                if (backButton == null) {
                                    backButton = new AnimPlayer(Resource.getImageRes(148), 0, 197);
                                }
                                backButton.setPosition(counter, 197);
                                if (cursor2 != null) {
                                    cursor2.moveTo(counter - 55, 192);
                                }
                                lastIndex = 3;
                                backButton.play(0, -1);
                                // recordCount is saved as level+1 when a level is completed, and
                                // as the current level when a run is quit. Continuing therefore
                                // resumes after the last finished level or replays the abandoned
                                // one.
                                level = recordCount;
                                state = 15;
                                resourceManager.removeCached(titleImage.id);
                                titleImage = null;
                                if (backdrop != null) {
                                    resourceManager.removeCached(backdrop.id);
                                    backdrop = null;
                                }
                                resourceManager.removeCached(gameImage.id);
                                gameImage = null;
                            }
                            break;
                        case 3:
                            // The options screen always opens on row 0.
                            hintShown=0;
                            state=6;
                            break;
                        case 4:
                            state=16;
                            break;
                        case 5:
                            state=20;
                            break;
                        case 6:
                            state=34;
                            break;
                        case 7:
                            // If platformRequest throws ConnectionNotFoundException,
                            // notifyDestroyed is skipped and the game stays on the menu with state
                            // unchanged.
                            try {
                                ((MIDhack)MainMIDlet.getInstance()).platformRequest("http://wap.example");
                                ((MIDhack)MainMIDlet.getInstance()).notifyDestroyed();
                            } catch (ConnectionNotFoundException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 8:
                            state=32;
                            break;
                        default:
                            break;
                    }
                }
                    break;
                case 13:
                    if(!Input.isPressed(65536)&&!Input.isTouched((byte)1, 100, 300, 40, 20)){
                        break;
                    }
                    if(frameImage!=null){
                        resourceManager.removeCached(frameImage.id);
                        frameImage=null;
                    }
                    // Levels 2, 4, 6 and 7 keep these images because they go on to state 38, which
                    // releases them before the next level loads.
                    if(level!=2&&level!=4&&level!=6&&level!=7){
                        resourceManager.removeCached(318);
                        if(dialogFrame!=null){
                            resourceManager.removeCached(dialogFrame.id);
                            dialogFrame=null;
                        }
                        if(bannerImage2!=null){
                            resourceManager.removeCached(bannerImage2.id);
                            bannerImage2=null;
                        }
                        if(bannerSprite!=null){
                            resourceManager.removeCached(bannerSprite.id);
                            bannerSprite=null;
                        }
                        if(gemShadow!=null){
                            resourceManager.removeCached(gemShadow.id);
                            gemShadow=null;
                        }
                        if(mainBackground!=null){
                            resourceManager.removeCached(mainBackground.id);
                            mainBackground=null;
                        }
                    }
                    // coinCount only ever grows. It is raised to the completed level before the
                    // check for 8 below, so finishing level 8 triggers state 46 in this same call.
                    if(level>coinCount){
                        coinCount=level;
                        storeInt(17, coinCount);
                    }
                    // A level -1 run never writes progress. For normal levels, key 1 gets the next
                    // level and key 2 gets lastChoice.
                    if(level!=-1){
                        recordCount=level+1;
                        saveVersion=lastChoice;
                        storeInt(1, recordCount);
                        storeInt(2, saveVersion);
                    }
                    // bestScore3 is stored under key 19, so state 46 appears once for a saved
                    // game. That branch skips the level increment here, and state 46 does the
                    // increment instead.
                    if(coinCount==8&& bestScore3 ==0){
                        state=46;
                        bestScore3 =1;
                        writeRecordInt(19, bestScore3);
                        break;
                    }
                    // Sprites A to H and bonusEffect are released only after level 1, both here
                    // and when quitting from level 1 in state 32.
                    if(level==1){
                        if(spriteA!=null){
                            resourceManager.removeCached(spriteA.id);
                            spriteA=null;
                        }
                        if(spriteB!=null){
                            resourceManager.removeCached(spriteB.id);
                            spriteB=null;
                        }
                        if(spriteC!=null){
                            resourceManager.removeCached(spriteC.id);
                            spriteC=null;
                        }
                        if(spriteD!=null){
                            resourceManager.removeCached(spriteD.id);
                            spriteD=null;
                        }
                        if(spriteE!=null){
                            resourceManager.removeCached(spriteE.id);
                            spriteE=null;
                        }
                        if(spriteF!=null){
                            resourceManager.removeCached(spriteF.id);
                            spriteF=null;
                        }
                        if(spriteG!=null){
                            resourceManager.removeCached(spriteG.id);
                            spriteG=null;
                        }
                        if(spriteH!=null){
                            resourceManager.removeCached(spriteH.id);
                            spriteH=null;
                        }
                        if(bonusEffect!=null){
                            bonusEffect.source.release();
                            bonusEffect=null;
                        }
                    }
                    // Only normal levels outside 2, 4, 6 and 7 move on directly. Level -1 falls
                    // through to the block below instead.
                    if(level!=2&&level!=4&&level!=6&&level!=7){
                        if(level!=-1){
                            level++;
                            if(bgSprite==null){
                                bgSprite=Resource.getBitmap(348);
                            }
                            state=15;
                            lastIndex=2;
                            if(backButton==null){
                                backButton=new AnimPlayer(Resource.getImageRes(148), 0, 197);
                            }
                            backButton.play(0,-1);
                        }
                    }
                    else{
                        state=38;
                    }
                    // For the level -1 run the best score is kept in gemCount under key 18. Play
                    // then returns to the menu with no progress record.
                    if(level==-1){
                        if(bestScore>gemCount){
                            gemCount=bestScore;
                            writeRecordInt(18, gemCount);
                        }
                        inGame=false;
                        if(meterLevel>0){
                            setPendingText("menuMusic");
                        }
                        state=12;
                        if(background!=null){
                            resourceManager.removeCached(background.id);
                            background=null;
                        }
                    }
                    break;
                case 15:
                    // slide-in transition; the level is loaded on its first frame
                    frameCounter++;
                    if(frameCounter==1){
                        // lastIndex chooses what the first frame loads. 1 is a new game at level
                        // 1. 2 is the next or retried level with no initGame. 3 resumes the saved
                        // level and restores lastChoice from saveVersion. 4 is the level -1 run.
                        switch(lastIndex){
                            case 1:
                                inGame=true;
                                initGame();
                                level=1;
                                lastChoice=0;
                                hintShown=0;
                                loadLevel(level);
                                break;
                            case 2:
                                dragging=false;
                                loadLevel(level);
                                break;
                            case 3:
                                inGame=true;
                                initGame();
                                lastChoice=saveVersion;
                                hintShown=0;
                                loadLevel(level);
                                break;
                            case 4:
                                inGame=true;
                                initGame();
                                hintShown=0;
                                level=-1;
                                loadLevel(level);
                                break;
                            default:
                                break;
                        }
                    }
                    if(backButton==null){
                        backButton=new AnimPlayer(Resource.getImageRes(148), 0, 197);
                    }
                    counter+=10;
                    backButton.setPosition(counter, 197);
                    if(cursor2!=null){
                        cursor2.moveTo(counter-55, 192);
                        cursor2.advance();
                    }
                    backButton.update();
                    // counter grows by 10 per frame from 0, so it passes 270 on the 28th frame
                    // (280). cursor2 trails the button by 55 pixels.
                    if(counter>270){
                        // While coinCount is exactly 1 and canFocus is set, the prompt for item 4
                        // is shown instead and startLevel is not called from this frame.
                        if(coinCount==1){
                            if(canFocus){
                                promptType=0;
                                selectedItem=4;
                                phase=4;
                                popupTimer=30;
                                // labels needs at least 5 entries and costs at least 2, because
                                // selectedItem 4 and promptType 0 or 1 index them.
                                promptText=formatPrompt(labels[selectedItem], selectedItem, costs[promptType]);
                                break;
                            }
                            startLevel();
                            break;
                        }
                        startLevel();
                    }
                    break;
                case 16:
                    if(!Input.isPressed(131072)&&!Input.isPressed(262144)&&!Input.isTouched((byte)1, 0, 310, 20, 10)&&!Input.isTouched((byte)1, 200, 300, 40, 20)){
                        if(Input.isPressed(1)){
                            if(helpPage>0){
                                helpPage--;
                            }
                            break;
                        }
                        // Help pages run from 0 to 5, and the page does not wrap at either end.
                        if(Input.isPressed(2)&&helpPage<5){
                            helpPage++;
                        }
                        break;
                    }
                    if(inGame){
                        state=4;
                    }
                    else{
                        state=12;
                        if(bannerImage2!=null){
                            resourceManager.removeCached(bannerImage2.id);
                            bannerImage2=null;
                        }
                        if(bannerSprite!=null){
                            resourceManager.removeCached(bannerSprite.id);
                            bannerSprite=null;
                        }
                        if(gemShadow!=null){
                            resourceManager.removeCached(gemShadow.id);
                            gemShadow=null;
                        }
                        if(frameImage!=null){
                            resourceManager.removeCached(frameImage.id);
                            frameImage=null;
                        }
                    }
                    // helpPage is reset so the help screen always reopens on its first page.
                    helpPage=0;
                    break;
                case 18:
                    // Key 262144 or the right touch box quits to the menu. Key 131072 or the left
                    // box retries the same level. Any other input leaves this screen as it is.
                    if(!Input.isPressed(131072)&&!Input.isTouched((byte)1, 0, 300, 40, 20)){
                        if(!Input.isPressed(262144)&&!Input.isTouched((byte)1, 200, 300, 40, 20)){
                            break;
                        }
                        // confirmImage is used with no null check on both exits, so it must be
                        // loaded while state 18 is showing.
                        resourceManager.removeCached(confirmImage.id);
                        confirmImage=null;
                        if(mainBackground!=null){
                            resourceManager.removeCached(mainBackground.id);
                            mainBackground=null;
                        }
                        if(background!=null){
                            resourceManager.removeCached(background.id);
                            background=null;
                        }
                        // A score of at least itemCounts[0] goes to high-score entry, except in
                        // the level -1 run. recordCount is saved as the current level, not
                        // level+1, so continuing replays this level.
                        if(bestScore>=itemCounts[0]&&level!=-1){
                            enterHighScore();
                            state=24;
                            recordCount=level;
                            saveVersion=lastChoice;
                            storeInt(1, recordCount);
                            storeInt(2, saveVersion);
                            if(level>coinCount){
                                coinCount=level;
                                storeInt(17, coinCount);
                            }
                            break;
                        }
                        inGame=false;
                        recordCount=level;
                        saveVersion=lastChoice;
                        storeInt(1, recordCount);
                        storeInt(2, saveVersion);
                        if(level>coinCount){
                            coinCount=level;
                            storeInt(17, coinCount);
                        }
                        if(meterLevel>0){
                            setPendingText("menuMusic");
                        }
                        phase=2;
                        state=12;
                        break;
                    }
                    if(bgSprite==null){
                        bgSprite=Resource.getBitmap(348);
                    }
                    if(backButton==null){
                        backButton=new AnimPlayer(Resource.getImageRes(148), 0, 197);
                    }
                    // A retry keeps level unchanged and uses lastIndex 2, so state 15 reloads it
                    // without initGame. The slide restarts from counter 0.
                    phase=2;
                    state=15;
                    counter=0;
                    backButton.setPosition(counter, 197);
                    if(cursor2!=null){
                        cursor2.moveTo(counter-55, 192);
                    }
                    frameCounter=0;
                    backButton.play(0,-1);
                    lastIndex=2;
                    resourceManager.removeCached(confirmImage.id);
                    confirmImage=null;
                    if(mainBackground!=null){
                        resourceManager.removeCached(mainBackground.id);
                        mainBackground=null;
                    }
                    break;
                case 20:
                    if(!Input.isPressed(131072)&&!Input.isPressed(262144)&&!Input.isTouched((byte)1, 0, 300, 40, 20)&&!Input.isTouched((byte)1, 200, 300, 40, 20)){
                        break;
                    }
                    if(inGame){
                        // helpFromScore is set by state 24, and it sends the help screen back to
                        // the score screen instead of to play.
                        if(helpFromScore){
                            state=24;
                            break;
                        }
                        state=4;
                        break;
                    }
                    state=12;
                    if(bannerImage2!=null){
                        resourceManager.removeCached(bannerImage2.id);
                        bannerImage2=null;
                    }
                    if(bannerSprite!=null){
                        resourceManager.removeCached(bannerSprite.id);
                        bannerSprite=null;
                    }
                    if(gemShadow!=null){
                        resourceManager.removeCached(gemShadow.id);
                        gemShadow=null;
                    }
                    if(frameImage!=null){
                        resourceManager.removeCached(frameImage.id);
                        frameImage=null;
                    }
                    if(charaImage!=null){
                        resourceManager.removeCached(charaImage.id);
                        charaImage=null;
                    }
                    break;
                case 22:
                    // Four item rows, each 50 pixels high, start at y = 53 + 50*i. A touch only
                    // selects a row. Confirming needs key 131072 or the left box.
                    if(Input.isTouched((byte)1, 35, 53, 160, 50)){
                        hintShown=0;
                    }
                    else if(Input.isTouched((byte)1, 35, 103, 160, 50)){
                        hintShown=1;
                    }
                    else if(Input.isTouched((byte)1, 35, 153, 160, 50)){
                        hintShown=2;
                    }
                    else if(Input.isTouched((byte)1, 35, 203, 160, 50)){
                        hintShown=3;
                    }
                    if(!Input.isPressed(262144)&&!Input.isTouched((byte)1, 200, 300, 40, 20)){
                        if(Input.isPressed(1)){
                            hintShown--;
                            if(hintShown<0){
                                hintShown=3;
                            }
                            break;
                        }
                        if(Input.isPressed(2)){
                            hintShown++;
                            if(hintShown>3){
                                hintShown=0;
                            }
                            break;
                        }
                        if(!Input.isPressed(131072)&&!Input.isTouched((byte)1, 0, 300, 40, 20)){
                            break;
                        }
                        // Rows 0 to 2 use an item when counts holds one. Otherwise, if canFocus is
                        // set, they show the prompt. Row 3 never calls useItem here and shows the
                        // prompt only when unlockState is 1.
                        if(hintShown!=3){
                            if(counts[hintShown]>0){
                                useItem(hintShown);
                                break;
                            }
                            if(canFocus){
                                selectedItem=hintShown;
                                phase=4;
                                promptType=1;
                                popupTimer=30;
                                promptText=formatPrompt(labels[selectedItem], selectedItem, costs[promptType]);
                            }
                            break;
                        }
                        if(unlockState==1&&canFocus){
                            selectedItem=hintShown;
                            phase=4;
                            promptType=1;
                            popupTimer=30;
                            promptText=formatPrompt(labels[selectedItem], selectedItem, costs[promptType]);
                        }
                        break;
                    }
                    // These images are released with no null checks, so all of them must be loaded
                    // while the item screen is open.
                    phase=10;
                    if(mainBackground!=null){
                        resourceManager.removeCached(mainBackground.id);
                        mainBackground=null;
                    }
                    resourceManager.removeCached(frameImage.id);
                    frameImage=null;
                    if(gemShadow!=null){
                        resourceManager.removeCached(gemShadow.id);
                        gemShadow=null;
                    }
                    resourceManager.removeCached(bannerImage2.id);
                    bannerImage2=null;
                    resourceManager.removeCached(bannerSprite.id);
                    bannerSprite=null;
                    resourceManager.removeCached(hudImageB.id);
                    hudImageB=null;
                    resourceManager.removeCached(arrowImage.id);
                    arrowImage=null;
                    resourceManager.removeCached(flashImage.id);
                    flashImage=null;
                    break;
                case 24:
                    // The score screen has three exits. Key 131072 calls submitScore and stays
                    // here. Key 65536 opens help and remembers the way back. Key 262144 resets the
                    // game and returns to the menu.
                    if(!Input.isPressed(131072)&&!Input.isTouched((byte)1, 0, 300, 40, 20)){
                        if(!Input.isPressed(65536)&&!Input.isTouched((byte)1, 100, 300, 40, 20)){
                            if(!Input.isPressed(262144)&&!Input.isTouched((byte)1, 200, 300, 40, 20)){
                                break;
                            }
                            resetGame();
                            resourceManager.removeCached(bannerSprite.id);
                            resourceManager.removeCached(346);
                            resourceManager.removeCached(347);
                            if(cardImage!=null){
                                resourceManager.removeCached(344);
                                cardImage=null;
                            }
                            bannerSprite=null;
                            if(gemShadow!=null){
                                resourceManager.removeCached(gemShadow.id);
                                gemShadow=null;
                            }
                            if(meterLevel>0){
                                setPendingText("menuMusic");
                                audioPlayer.setVolume(meterLevel*33);
                            }
                            // The menu cursor is left on entry 1, which continues the saved level.
                            hintShown=1;
                            inGame=false;
                            state=12;
                            counter=0;
                            frameCounter=0;
                            break;
                        }
                        helpFromScore=true;
                        state=20;
                        break;
                    }
                    MainMIDlet.getInstance().submitScore();
                    break;
                case 28:
                    // Key 262144 cancels, releasing the running animations and returning to the
                    // menu. Key 131072 starts a new game from level 1, the same way entry 0 does
                    // with a single record.
                    if(!Input.isPressed(131072)&&!Input.isTouched((byte)1, 0, 300, 40, 20)){
                        if(!Input.isPressed(262144)&&!Input.isTouched((byte)1, 200, 300, 40, 20)){
                            break;
                        }
                        if(cursor2!=null){
                            cursor2.anim.source.release();
                            cursor2=null;
                        }
                        if(background!=null){
                            resourceManager.removeCached(background.id);
                        }
                        if(cascadeEffect!=null){
                            cascadeEffect.source.release();
                            cascadeEffect=null;
                        }
                        if(messagePanel!=null){
                            messagePanel.source.release();
                            messagePanel=null;
                        }
                        state=12;
                        break;
                    }
                    if(bgSprite==null){
                        bgSprite=Resource.getBitmap(348);
                    }
                    if(backdrop!=null){
                        resourceManager.removeCached(backdrop.id);
                        backdrop=null;
                    }
                    resourceManager.removeCached(gameImage.id);
                    gameImage=null;
                    resourceManager.removeCached(titleImage.id);
                    titleImage=null;
                    lastIndex=1;
                    frameCounter=0;
                    counter=0;
                    if(backButton==null){
                        backButton=new AnimPlayer(Resource.getImageRes(148), 0, 197);
                    }
                    backButton.setPosition(counter, 197);
                    if(cursor2!=null){
                        cursor2.moveTo(counter-55, 192);
                    }
                    backButton.play(0, -1);
                    state=15;
                    break;
                case 30:
                    if(!Input.isPressed(65536)&&!Input.isTouched((byte)1, 100, 300, 40, 20)){
                        break;
                    }
                    state=4;
                    if(mainBackground!=null){
                        resourceManager.removeCached(mainBackground.id);
                        mainBackground=null;
                    }
                    break;
                case 32:
                    // When in game, confirming saves the current level, unless it is the level -1
                    // run. It then goes to high-score entry only if bestScore is strictly above
                    // itemCounts[0], and otherwise returns to the menu. Outside a game, confirming
                    // quits the application.
                    if(Input.isPressed(131072)||Input.isTouched((byte)1, 0, 300, 40, 20)){
                        if(inGame){
                            if(level!=-1){
                                recordCount=level;
                                saveVersion=lastChoice;
                                storeInt(1, recordCount);
                                storeInt(2, saveVersion);
                            }
                            if(bestScore>itemCounts[0]){
                                enterHighScore();
                                state=24;
                            }
                            else{
                                hintShown=1;
                                inGame=false;
                                resetGame();
                                if(meterLevel>0){
                                    setPendingText("menuMusic");
                                    audioPlayer.setVolume(meterLevel*33);
                                }
                                if(level==1){
                                    if(spriteA!=null){
                                        resourceManager.removeCached(spriteA.id);
                                        spriteA=null;
                                    }
                                    if(spriteB!=null){
                                        resourceManager.removeCached(spriteB.id);
                                        spriteB=null;
                                    }
                                    if(spriteC!=null){
                                        resourceManager.removeCached(spriteC.id);
                                        spriteC=null;
                                    }
                                    if(spriteD!=null){
                                        resourceManager.removeCached(spriteD.id);
                                        spriteD=null;
                                    }
                                    if(spriteE!=null){
                                        resourceManager.removeCached(spriteE.id);
                                        spriteE=null;
                                    }
                                    if(spriteF!=null){
                                        resourceManager.removeCached(spriteF.id);
                                        spriteF=null;
                                    }
                                    if(spriteG!=null){
                                        resourceManager.removeCached(spriteG.id);
                                        spriteG=null;
                                    }
                                    if(spriteH!=null){
                                        resourceManager.removeCached(spriteH.id);
                                        spriteH=null;
                                    }
                                    if(bonusEffect!=null){
                                        bonusEffect.source.release();
                                        bonusEffect=null;
                                    }
                                }
                                phase=2;
                                state=12;
                            }
                        }
                        else{
                            MainMIDlet.getInstance().quit();
                        }
                    }
                    // Key 262144 or the right box returns to wherever the quit prompt was opened
                    // from.
                    if(!Input.isPressed(262144)&&!Input.isTouched((byte)1, 200, 300, 40, 20)){
                        break;
                    }
                    if(inGame){
                        state=4;
                        break;
                    }
                    state=12;
                    break;
                case 34:
                    // This screen is left only from the menu. While inGame is set, these keys are
                    // ignored.
                    if(!Input.isPressed(131072)&&!Input.isPressed(262144)&&!Input.isTouched((byte)1, 0, 300, 40, 20)&&!Input.isTouched((byte)1, 200, 300, 40, 20)
                            ||inGame){
                        break;
                    }
                    if(bannerImage2!=null){
                        resourceManager.removeCached(bannerImage2.id);
                        bannerImage2=null;
                    }
                    if(bannerSprite!=null){
                        resourceManager.removeCached(bannerSprite.id);
                        bannerSprite=null;
                    }
                    if(gemShadow!=null){
                        resourceManager.removeCached(gemShadow.id);
                        gemShadow=null;
                    }
                    if(frameImage!=null){
                        resourceManager.removeCached(frameImage.id);
                        frameImage=null;
                    }
                    state=12;
                    break;
                case 36:
                    // key codes are forwarded to the navigator as directions
                    switch(Input.keyCode){
                        case 1:
                            navigator.handleKey(3);
                            break;
                        case 2:
                            navigator.handleKey(4);
                            break;
                        case 4:
                            navigator.handleKey(1);
                            break;
                        case 8:
                            navigator.handleKey(2);
                            break;
                        case 131072:
                            navigator.handleKey(6);
                            break;
                        case 262144:
                            // Closing clears the shared navigator, so it has to be created again
                            // before state 36 is entered again.
                            state=12;
                            navigator.close();
                            navigator=null;
                            break;
                        default:
                            break;
                    }
                    break;
                case 38:
                    if(!Input.isPressed(65536)&&!Input.isTouched((byte)1, 100, 300, 40, 20)){
                        break;
                    }
                    if(bgSprite==null){
                        bgSprite=Resource.getBitmap(348);
                    }
                    if(backButton==null){
                        backButton=new AnimPlayer(Resource.getImageRes(148), 0, 197);
                    }
                    state=15;
                    // The level is advanced here because state 13 skipped the increment for levels
                    // 2, 4, 6 and 7.
                    level++;
                    lastIndex=2;
                    if(backButton==null){
                        backButton=new AnimPlayer(Resource.getImageRes(148), 0, 197);
                    }
                    backButton.play(0,-1);
                    resourceManager.removeCached(bannerSprite.id);
                    bannerSprite=null;
                    if(gemShadow!=null){
                        resourceManager.removeCached(gemShadow.id);
                        gemShadow=null;
                    }
                    if(mainBackground!=null){
                        resourceManager.removeCached(mainBackground.id);
                        mainBackground=null;
                    }
                    resourceManager.removeCached(buttonRightImage.id);
                    buttonRightImage=null;
                    resourceManager.removeCached(buttonLeftImage.id);
                    buttonLeftImage=null;
                    resourceManager.removeCached(dialogFrame.id);
                    dialogFrame=null;
                    resourceManager.removeCached(frameImage.id);
                    frameImage=null;
                    resourceManager.removeCached(318);
                    if(dialogFrame!=null){
                        resourceManager.removeCached(dialogFrame.id);
                        dialogFrame=null;
                    }
                    if(bannerImage2!=null){
                        resourceManager.removeCached(bannerImage2.id);
                        bannerImage2=null;
                    }
                    if(bannerSprite!=null){
                        resourceManager.removeCached(bannerSprite.id);
                        bannerSprite=null;
                    }
                    if(gemShadow!=null){
                        resourceManager.removeCached(gemShadow.id);
                        gemShadow=null;
                    }
                    if(mainBackground!=null){
                        resourceManager.removeCached(mainBackground.id);
                        mainBackground=null;
                    }
                    break;
                case 40:
                    if(!Input.isPressed(65536)&&!Input.isTouched((byte)1, 100, 300, 40, 20)){
                        break;
                    }
                    // The notice from menu entry 2 returns to the menu and releases its images.
                    state=12;
                    resourceManager.removeCached(327);
                    resourceManager.removeCached(330);
                    resourceManager.removeCached(300);
                    if(noticeImage!=null){
                        resourceManager.removeCached(noticeImage.id);
                        noticeImage=null;
                    }
                    break;
                case 42:
                    // Any key, any pointer activity or a touch in the top 240x240 area moves on to
                    // phase 10.
                    if(Input.keyCode==0&&Input.pointerState==0&&!Input.isTouched((byte)1, 0, 0, 240, 240)){
                        break;
                    }
                    phase=10;
                    break;
                case 44:
                    // Any key or a touch anywhere on the 240x320 screen quits the application.
                    if(Input.keyCode==0&&!Input.isTouched((byte)1, 0, 0, 240, 320)){
                        break;
                    }
                    MainMIDlet.getInstance().quit();
                    break;
                case 46:
                    if(!Input.isPressed(65536)&&!Input.isTouched((byte)1, 100, 300, 40, 20)){
                        break;
                    }
                    if(bgSprite==null){
                        bgSprite=Resource.getBitmap(348);
                    }
                    if(backButton==null){
                        backButton=new AnimPlayer(Resource.getImageRes(148), 0, 197);
                    }
                    state=15;
                    // The level is advanced here because state 13 broke out before its own
                    // increment when it sent play to state 46.
                    level++;
                    lastIndex=2;
                    if(backButton==null){
                        backButton=new AnimPlayer(Resource.getImageRes(148), 0, 197);
                    }
                    backButton.play(0,-1);
                    if(bannerSprite!=null){
                        resourceManager.removeCached(bannerSprite.id);
                        bannerSprite=null;
                    }
                    if(gemShadow!=null){
                        resourceManager.removeCached(gemShadow.id);
                        gemShadow=null;
                    }
                    if(mainBackground!=null){
                        resourceManager.removeCached(mainBackground.id);
                        mainBackground=null;
                    }
                    resourceManager.removeCached(318);
                    if(dialogFrame!=null){
                        resourceManager.removeCached(dialogFrame.id);
                        dialogFrame=null;
                    }
                    if(bannerImage2!=null){
                        resourceManager.removeCached(bannerImage2.id);
                        bannerImage2=null;
                    }
                    if(bannerSprite!=null){
                        resourceManager.removeCached(bannerSprite.id);
                        bannerSprite=null;
                    }
                    if(frameImage!=null){
                        resourceManager.removeCached(frameImage.id);
                        frameImage=null;
                    }
                    break;
                default:
                    break;
            }
            // Input is cleared after every call, so a press is handled in one call only. A state
            // entered during this call never sees that same press on the next call.
            Input.reset();
    }
}

/*
 * Runs the whole game from one canvas. A thread started in the constructor repaints about every 60
 * ms, and paint switches on the static screen number: it calls that screen's update method, then
 * its draw method if the screen did not change. changeScreen tears down the screen being left and
 * sets up the one entered, and it is the only place in this class that assigns screen. A level
 * loads on a background thread in numbered steps, then initLevel builds a pool of 130 actor shells
 * held in linked active and free lists. Each tick, actors near the camera are activated or
 * deactivated, scripted rooms run, and visible actors are drawn in depth order, while actor state
 * is packed into a Hashtable across level changes.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import game.CMIDlet;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Acts as the MIDP canvas and as the Runnable for the game-loop thread; nearly all state is
 * static, so the one instance mainly supplies paint, key and visibility callbacks.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public static PlayerActor player;
    /**
     * Screen number that paint dispatches on. Only changeScreen writes it, and it stores the old
     * value in lastScreen first.
     */
    public static int screen;
    /**
     * Screen that was current before the latest changeScreen. Help, about, sound and room screens
     * use it to return to where they were opened from.
     */
    public static int lastScreen;
    public static Graphics graphics;
    public static DirectGraphics directGraphics;
    public static boolean spareFlag = false;
    public static GameSettings settings = GameSettings.getInstance();
    public static GameDataTables gameData = GameDataTables.getInstance();
    public static MapManager map;
    public static EffectManager effectManager = new EffectManager();
    /**
     * Slot of the boss bound to bossAi, or -1 when there is none. initLevel resets it, and
     * updateBossTarget fills it from the boss actor's record.
     */
    public static short activeBossSlot = -1;
    public static TextRenderer uiManager;
    /**
     * Frames left to show the game-over caption before the continue prompt. startGameOverTimer
     * sets it to 30, which is about 1.8 seconds at 60 ms per frame.
     */
    public static short gameOverTimer = 0;
    private static Image background;
    public static int animFrame;
    /**
     * moveMenuCursor skips null entries. The constructor passes this array through
     * TextRenderer.adjustMenu and then fills index 3, so that entry becomes selectable.
     */
    public static String[] mainMenuItems = {"开始游戏", "继续游戏", null, null, "游戏帮助", "游戏关于", "退出游戏"};
    /**
     * Index 2 starts null and is filled by the constructor. drawPauseMenu pulls later rows up one
     * pitch for every null entry.
     */
    public static String[] pauseMenuItems = {"继续游戏", "游戏帮助", null, "回主菜单"};
    public static int menuIndex;
    public static boolean showingMessage;
    public static String noSaveText = "没 有 存 档。";
    public static boolean showingConfirm;
    public static String deleteSaveText = "新游戏将删除存档!";
    private static int loadStep;
    private static int loadProgress;
    /**
     * Camera pan speed in 8.8 fixed point: 1280 >> 8 gives 5 pixels per frame. computeCameraTarget
     * puts it back to this value when it is zero or negative, because it divides by it.
     */
    public static int panSpeed = 1280;
    /**
     * moveDx, moveDy, targetX, targetY, cameraX and cameraY are all 8.8 fixed point. Callers set
     * targetX and targetY before switching to screen 17, and computeCameraTarget derives the rest.
     */
    public static int moveDx;
    public static int moveDy;
    public static int targetX;
    public static int targetY;
    public static int cameraX;
    public static int cameraY;
    /**
     * Frames of the camera pan still to run. updateCameraMove counts it down and leaves screen 17
     * when it reaches zero.
     */
    public static int moveSteps;
    /**
     * Chooses the branch endLevel takes after loading. 0 resets score and ammo, 1 resets only the
     * player's stats, and 2 places the player at the stored spawn point and restores saved actor
     * state.
     */
    public static byte mode;
    /**
     * Data index that initLevel activates with force as the player.
     */
    private static int playerActorIndex = 0;
    private static String[] tips = {"合理的利用地形和灵活的跑位可以有效地躲避敌人的攻击",
            "闸门需要找到开关才能开启，无法强行通过",
            "按7键更换武器，获得急救包后，按9键使用可以恢复血量."};
    private static int tipIndex = 0;
    /**
     * Wrapped lines shared by the loading tip, help, about, kill-counter and story screens. Each
     * screen's setup or draw replaces it, and drawTextLines reads it in pages of 8.
     */
    public static String[] textLines;
    /**
     * Recomputed by drawTextLines on every draw, so the page keys in the update methods use the
     * count from the previous frame.
     */
    private static int pageCount;
    public static int pageIndex = 0;
    public static int weaponIndex = 0;
    public static boolean[] flags = new boolean[3];
    public static Image uiImage = null;
    public static Image selectBoxImage = null;
    public static Image weapons1Image = null;
    public static Image weapons2Image = null;
    public static Image bulletCountImage = null;
    public static Image numbersImage = null;
    public static Image dangerImage = null;
    public static int hudAnimTick = 0;
    /**
     * Countdown in milliseconds. drawGameScene subtracts 70 each drawn frame while it runs and is
     * not paused, and switches to screen 23 once the value goes below zero.
     */
    public static int countdownMs = 0;
    public static boolean countdownRunning = false;
    public static boolean countdownPaused = false;
    /**
     * Flips on every drawn frame so the countdown alternates between white and a second colour.
     */
    public static boolean blinkFlag = true;
    public static short dialogType;
    public static short dialogIndex;
    public static short portraitSide;
    public static short portraitAction;
    public static short dialogTextIndex;
    public static Actor dialogActor;
    public static String dialogText;
    /**
     * Markup for dialogText, stored as triples of character position, sign type and argument, and
     * scanned once per drawn character.
     */
    private static short[] dialogSigns;
    private static int dialogColor;
    private static int savedColor;
    /**
     * dialogStartChar and dialogEndChar mark the slice of text to draw. The draw methods pull the
     * end back to the first character that does not fit and set it to the text length once the
     * last character is drawn, and the input methods use that to tell whether more pages remain.
     */
    private static int dialogStartChar;
    private static int dialogEndChar;
    /**
     * Text rectangle as {unused, x, y, width, height}. Readers use indices 1 to 4 only.
     */
    private static int[] dialogBox;
    private static int[] choiceBox;
    /**
     * Frames since the last advance in an auto-advancing dialog (type 2). After 18 frames the
     * dialog moves on by itself.
     */
    private static int autoAdvanceTicks;
    public static int pendingAction;
    private static int choiceSelect;
    private static String[] choiceTexts;
    private static String talkText;
    public static byte talkIndex;
    private static short[] talkSigns;
    /**
     * visibleRows, choiceCount and choiceScroll describe the choice list window: how many rows
     * show at once, how many choices exist, and the index of the first visible row.
     */
    private static byte visibleRows;
    private static byte choiceCount;
    private static byte choiceScroll;
    public static PositionedSprite dialogWidget;
    /**
     * Kills shown on the boss result panel. drawKillCounter raises it by one per frame up to
     * bossKills.
     */
    public static int killCount;
    /**
     * shakeTicks counts frames while shaking is set. paint clears both after the counter passes 5.
     */
    public static int shakeTicks;
    public static boolean shaking;
    public static boolean inputLocked;
    public static boolean running;
    /**
     * File lists for the level being loaded and the previous level. The load thread fills them at
     * load steps 25 and 1.
     */
    private static int[] loadList;
    private static int[] unloadList;
    public static int prevLevel;
    public static int levelId;
    /**
     * actorNext and actorPrev link shell slots into two doubly linked lists headed by activeHead
     * and freeHead, where -1 ends a list. A slot is only ever on one of the two lists.
     */
    public static int[] actorNext;
    public static int[] actorPrev;
    public static int activeHead;
    public static int freeHead;
    /**
     * Per-frame chain built by drawActors that links visible actors in ascending depth.
     */
    public static int[] sortNext;
    /**
     * Holds the next slot while the current actor is animated or drawn, so the walk survives the
     * current actor being unlinked during its own update.
     */
    public static int drawCursor;
    /**
     * actorSlot maps a level data index to its shell slot, or -1 when the actor is inactive.
     * actorMasks holds a coarse cell bitmask of each data actor's bounds, built by
     * buildVisibleMask.
     */
    public static short[] actorSlot;
    public static long[] actorMasks;
    public static Actor[] actors;
    /**
     * Class id that initActor uses when it is asked to build an actor with no data index. It is
     * cleared back to -1 after each use.
     */
    public static int pendingClassId;
    public static boolean shakeFlash;
    public static int flashTick;
    public static boolean needsRedraw;
    /**
     * Index of the running scripted room, or -1. While it is non-negative, updateLevel hands
     * camera control to stepRoom.
     */
    public static int levelRoom;
    /**
     * Script step of the running room, or -1 before startRoom has run. roomTick stays close to
     * three times this value in both script speeds.
     */
    public static int roomStep;
    public static int roomTick;
    public static int roomActorIndex;
    public static Actor roomActor;
    /**
     * Spawn position and direction recorded by changeLevel, applied by endLevel in mode 2.
     */
    private static int spawnX;
    private static int spawnY;
    private static int spawnDirection;
    /**
     * Set by changeLevel. When true, a mode-2 load ends on screen 16 instead of play screen 4.
     */
    private static boolean saveFlag;
    /**
     * Saved state across levels. Keys are packKey values written as decimal strings, and values
     * are short arrays. It is cleared only by clearSavedState.
     */
    private static Hashtable savedState;
    public static Image[] hudImages;
    public static Image[] borderImages;
    public static Image[] leftEdgeImages;
    public static Image[] topEdgeImages;
    public static Image[] arrowImages;
    public static Image[] numImages;
    public static Image attrBackground;
    public static int attrScroll;
    /**
     * Bounds handed to ScrollText.drawScrolling for the item description. Element 3 is also where
     * attrScroll restarts.
     */
    public static final int[] attrScrollRange;
    private static int attrIndex;
    /**
     * When 1, resuming from the pause menu goes to screen 16 instead of screen 4, and the flag is
     * cleared.
     */
    public static int continueFlag;
    public static boolean paused;
    /**
     * initLevel sets playTimeTotal to the current time. accumulatePlayTime adds the time between
     * markStartTime on entering screen 7 and leaving it.
     */
    public static long playTimeTotal;
    public static long playTimeStart;
    public static int[] scores;
    public static String[] playerNames;
    /**
     * State of the story typewriter used by drawTextBlock: characters shown on the current line,
     * total wrapped lines, total pages, row within the page and page index.
     */
    public static int typeChar;
    public static int lineTotal;
    public static int pageTotal;
    public static int lineInPage;
    public static int pageInDialog;
    /**
     * Story page being shown, counting down from 2 to 1. storyReady is raised when the current
     * page's text has been fully read.
     */
    public static short storyStage;
    public static boolean storyReady;
    public static BossActor bossAi;
    /**
     * True while the boss result panel on screen 16 is counting. It makes updateKillBonus wait for
     * keys instead of running PlayerProgress.update.
     */
    public static boolean bossActive;
    public static short bossKills;
    private static String[] helpLines;
    private static String[] aboutLines;

    /**
     * Teardown for screen 110.
     */
    private static void resetUiLayout() {
        UiLayout.reset();
    }

    /**
     * Setup for screen 110 with two choices. setChoiceRange sets the cursor to 0, so the
     * assignment of 1 must come after it for the cursor to start on the second choice.
     */
    private static void initYesNo() {
        choiceTexts = new String[]{"是", "否"};
        setChoiceRange((byte) 2, (byte) choiceTexts.length);
        choiceSelect = 1;
        UiLayout.panel = UiLayout.createPanel(15, 107, 210, 106, 1, UiLayout.panelStyle, 3);
    }

    /**
     * Runs the teardown for the current screen, records it in lastScreen, assigns the new screen
     * and runs its setup. Screens 0, 16, 21, 22 and 28 need no setup. Switching to the same screen
     * still runs both halves.
     */
    public static final void changeScreen(int newScreen) {
        lastScreen = screen;
        switch (lastScreen) {
            case 0:
                clearBackground();
                break;
            case 2:
                releaseBackground();
                break;
            case 7:
                accumulatePlayTime();
                break;
            case 8:
                resetMenuState();
                break;
            case 9:
                resetText();
                break;
            case 10:
                clearText();
                break;
            case 15:
                clearDialog();
                break;
            case 16:
                clearInput();
                break;
            case 18:
                resetChoice();
                break;
            case 21:
                resetSoundToggle();
                break;
            case 25:
                resetRank();
                break;
            case 26:
                resetEnding();
                break;
            case 27:
                resetStory();
                break;
            case 110:
                resetUiLayout();
                break;
            default:
                break;
        }
        // Assigned between the two switches, so teardown code still sees the old screen and setup
        // code sees the new one.
        screen = newScreen;
        switch (newScreen) {
            case 0:
                return;
            case 2:
                initTitle();
                return;
            case 3:
                initLoading();
                return;
            case 4:
                // Every entry into play screen 4 passes the level image table to
                // FileLoader.loadImages.
                loadPendingImages();
                return;
            case 7:
                markStartTime();
                return;
            case 8:
                initExitConfirm();
                return;
            case 9:
                initTextPage();
                return;
            case 10:
                loadAboutText();
                return;
            case 15:
                initDialogBox();
                return;
            case 16:
                return;
            case 17:
                computeCameraTarget();
                return;
            case 18:
                initChoice();
                return;
            case 20:
                initAttrPage();
                return;
            case 21:
                return;
            case 22:
                return;
            case 23:
                startGameOverTimer();
                return;
            case 25:
                initRankTable();
                break;
            case 27:
                initStory();
                return;
            case 28:
                return;
            case 29:
                // Music stops before the purchase screen takes over.
                SoundManager.stop();
                TextRenderer.showPurchase();
                return;
            case 110:
                initYesNo();
                return;
            default:
                break;
        }
    }

    private static void startGameOverTimer() {
        // 30 frames of the game-over caption, after which updateGameOver shows the continue
        // prompt.
        gameOverTimer = 30;
    }

    private static void clearBackground() {
        background = null;
    }

    private static void initTitle() {
        // Clears any running countdown and the shared text before showing the title. The title
        // music starts and the cover image is loaded here.
        countdownMs = 0;
        countdownPaused = false;
        countdownRunning = false;
        textLines = null;
        SoundManager.play(0);
        showingConfirm = false;
        menuIndex = 0;
        background = TextBox.loadImage("fengmian");
    }

    private static void releaseBackground() {
        background = null;
    }

    private static void updateMainMenu() {
        // The selection runs first with the current cursor, and the cursor moves only when no
        // message or confirm box is open, so one key press does not both close a box and move the
        // cursor.
        selectMainMenuItem(menuIndex);
        if (!showingConfirm && !showingMessage) {
            moveMenuCursor(mainMenuItems);
        }
    }

    private static void drawTitle(Graphics g) {
        // Returns before drawing once the game loop has been told to stop.
        if (!running) {
            return;
        }
        // The message and confirm boxes are drawn over the menu line, and their input is handled
        // in selectMainMenuItem.
        clearScreen(g, 0);
        if (background != null) {
            g.drawImage(background, 0, 0, 20);
        }
        drawMenuText(g);
        if (showingMessage) {
            TextBox.drawMessageBox(g, noSaveText, null, null, 16777215, 0);
        }
        if (showingConfirm) {
            TextBox.drawMessageBox(g, deleteSaveText, "确定", "返回", 16777215, 0);
        }
    }

    private static void drawMenuText(Graphics g) {
        // Draws only the highlighted menu entry, centred at x 120, with index 2 in red (0xFF0000)
        // and the others in white.
        if (menuIndex == 2) {
            g.setColor(16711680);
        } else {
            g.setColor(16777215);
        }
        g.setFont(FontMetrics.mainFont);
        int width = g.getFont().stringWidth(mainMenuItems[menuIndex]);
        // animFrame cycles 0 to 4 and widens the gap between the text and each arrow by that many
        // pixels. Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, so the left arrow ends at 120 -
        // width/2 - animFrame and the right one starts at 120 + width/2 + animFrame. For text 64
        // px wide on frame 3, the arrows end at 85 and start at 155.
        animFrame++;
        animFrame %= 5;
        if (arrowImages[0] != null) {
            g.drawImage(arrowImages[0], 120 - arrowImages[0].getWidth() - width / 2 - animFrame, 279, 36);
            g.drawImage(arrowImages[1], 120 + arrowImages[1].getWidth() + width / 2 + animFrame, 279, 40);
        }
        g.drawString(mainMenuItems[menuIndex], 120, 282, 33);
    }

    public static final void moveMenuCursor(String[] items) {
        // Up and down wrap around both ends and skip null entries. With items {A, B, null, D},
        // moving down from 1 lands on 3, and moving up from 0 wraps to 3. The skip loops stop only
        // on a non-null entry, so items must hold at least one.
        if (InputManager.isPressed(5)) {
            menuIndex = menuIndex == 0 ? items.length - 1 : menuIndex - 1;
            while (items[menuIndex] == null) {
                menuIndex = menuIndex == 0 ? items.length - 1 : menuIndex - 1;
            }
        } else if (InputManager.isPressed(10)) {
            menuIndex = menuIndex == items.length - 1 ? 0 : menuIndex + 1;
            while (items[menuIndex] == null) {
                menuIndex = menuIndex == items.length - 1 ? 0 : menuIndex + 1;
            }
        }
    }

    public static final void selectMainMenuItem(int cursorIndex) {
        // An open message box takes the next key of any kind just to close itself.
        if (showingMessage) {
            if (InputManager.anyKeyPressed()) {
                showingMessage = false;
            }
            return;
        }
        // An open confirm box accepts flag 20480 to wipe saved state and start level 0 in mode 0,
        // or flag 8192 to close. Input is cleared so the same press is not seen again by the next
        // screen.
        if (showingConfirm) {
            if (InputManager.isPressed(20480)) {
                InputManager.clear();
                clearSavedState();
                mode = 0;
                setLevel(0);
                showingConfirm = false;
            }
            if (InputManager.isPressed(8192)) {
                InputManager.clear();
                showingConfirm = false;
            }
            return;
        }
        if (InputManager.isPressed(20480)) {
            TextRenderer.handleKey(0);
            switch (cursorIndex) {
                // Starting a new game over an existing save asks for confirmation first. Without a
                // save, it resets saved state and loads level 0 directly.
                case 0:
                    if (GameStats.hasSave()) {
                        showingConfirm = true;
                        return;
                    }
                    clearSavedState();
                    mode = 0;
                    setLevel(0);
                    return;
                case 1:
                    // Continuing loads the stored game and reloads levelId as it stands after that
                    // load, in mode 1. Without a save, the no-save message is shown instead.
                    if (GameStats.hasSave()) {
                        GameStats.load("CS_GAME", 1);
                        mode = 1;
                        setLevel(levelId);
                        return;
                    }
                    showingMessage = true;
                    return;
                case 2:
                    changeScreen(110);
                    return;
                case 3:
                    changeScreen(21);
                    return;
                case 4:
                    changeScreen(9);
                    return;
                case 5:
                    changeScreen(10);
                    return;
                case 6:
                    changeScreen(8);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Setup for screen 8. It builds the same two-choice panel as initYesNo, with the cursor
     * starting on the second choice.
     */
    private static void initExitConfirm() {
        choiceTexts = new String[]{"是", "否"};
        setChoiceRange((byte) 2, (byte) choiceTexts.length);
        choiceSelect = 1;
        UiLayout.panel = UiLayout.createPanel(15, 107, 210, 106, 1, UiLayout.panelStyle, 3);
    }

    private static void resetMenuState() {
        UiLayout.reset();
    }

    /**
     * Draws the two soft-key labels. Anchor 20 (TOP|LEFT) puts the left label at x 0, anchor 24
     * (TOP|RIGHT) puts the right label against x 240, and both sit one line height above the
     * bottom.
     */
    public static final void drawButtons(Graphics g, String left, String right) {
        TextBox.drawOutlined(g, left, 0, 320 - FontMetrics.lineHeight, 20, 0, 16777215);
        TextBox.drawOutlined(g, right, 240, 320 - FontMetrics.lineHeight, 24, 0, 16777215);
    }

    /**
     * The loader thread calls doLoadStep until loadStep reaches 100, while the paint thread reads
     * loadStep to animate the bar and finish. If a step throws, the trace is printed and the
     * thread ends with loadStep below 100.
     */
    private static void startLoadThread() {
        new Thread() {
            public final void run() {
                try {
                    while (GameCanvas.getLoadStep() < 100) {
                        GameCanvas.runLoadStep();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private static void computeCameraTarget() {
        // Shift binds more loosely than +, so this is (x + half view) << 8: the view centre in
        // 8.8. The pan runs along the angle toward the target at panSpeed. For a target 120 px
        // away at 1280 (5 px per frame), moveSteps is 120 / 5 = 24 frames.
        cameraX = Camera.x + FontMetrics.viewWidth / 2 << 8;
        cameraY = Camera.y + FontMetrics.viewHeight / 2 << 8;
        int angle = TextBox.angle(targetX - cameraX, targetY - cameraY);
        moveDx = TextBox.xComponent(panSpeed, angle);
        moveDy = TextBox.yComponent(panSpeed, angle);
        // Keeps the division by panSpeed >> 8 below from using zero or a negative speed.
        if (panSpeed <= 0) {
            panSpeed = 1280;
        }
        moveSteps = TextBox.distance(Math.abs(cameraX - targetX) >> 8, Math.abs(cameraY - targetY) >> 8) / (panSpeed >> 8);
    }

    private void updateCameraMove() {
        // When the pan has run out it continues on screen 16. Otherwise it moves one step, puts
        // the camera there in whole pixels, and runs a level tick.
        if (moveSteps == 0) {
            changeScreen(16);
            return;
        }
        moveSteps--;
        cameraX += moveDx;
        cameraY += moveDy;
        Camera.moveTo(cameraX >> 8, cameraY >> 8);
        updateLevel();
    }

    /**
     * Camera pans draw the ordinary game scene without the HUD.
     */
    private void drawCameraScene(Graphics g) {
        drawGameScene(g);
    }

    public static final void initLevel() {
        // Every actor shell is rebuilt and every data actor starts inactive, with its coarse cell
        // mask built from its bounds. buildVisibleMask reads map.tileLayer, so the map must
        // already be loaded (load step 15).
        resetActors();
        initActorLists();
        for (int i = 0; i < GameDataTables.actorCount; i++) {
            actorSlot[i] = -1;
            readActorPos(i, Actor.tempBounds);
            actorMasks[i] = buildVisibleMask(Actor.tempBounds);
        }
        Camera.locked = false;
        UiLayout.resetAll();
        // After initActorLists, freeHead is 0, so the player takes slot 0. resetActors already put
        // the player object there, and initActor keeps it when the class id falls to its default
        // branch.
        activateActor(playerActorIndex, true);
        player.init();
        Actor.globalTimer = 0;
        PlayerProgress.busy = false;
        player.followCamera();
        Camera.update(false);
        PlayerProgress.leaveCount = 0;
        PlayerProgress.enterCount = 0;
        needsRedraw = true;
        UiLayout.offsetX = 0;
        UiLayout.offsetY = 0;
        InputManager.clear();
        // Draws the map at the new camera position, with needsRedraw set two lines above.
        map.update(Camera.x, Camera.y, needsRedraw);
        playTimeTotal = System.currentTimeMillis();
        activeBossSlot = -1;
        bossAi.resetBoss();
        updateBossTarget();
        // Saves the game as soon as the level is ready, after the boss has been bound.
        GameStats.save("CS_GAME", 1);
        System.gc();
    }

    /**
     * Called by updateLoading once loading is complete. It resets the three flags, zeroes items of
     * type 2 and the weapon selection, and initialises the level according to mode before entering
     * play screen 4 or screen 16.
     */
    public static final void endLevel() {
        flags[0] = true;
        flags[1] = false;
        flags[2] = false;
        // Only items whose type is 2 are reset between levels. Other item counts carry over.
        for (int i = 0; i < PlayerProgress.itemCounts.length; i++) {
            if (PlayerProgress.itemTypes[i] == 2) {
                PlayerProgress.itemCounts[i] = 0;
            }
        }
        roomActor = null;
        weaponIndex = 0;
        switch (mode) {
            case 0:
                initLevel();
                player.resetStats();
                PlayerActor.score = 0;
                PlayerActor.ammo[3] = 0;
                changeScreen(4);
                break;
            case 1:
                initLevel();
                player.resetStats();
                player.followCamera();
                Camera.update(false);
                changeScreen(4);
                break;
            // Mode 2 comes from changeLevel. The player is placed at the stored spawn, actor
            // activation runs once so that actors in view have slots, and only then can
            // restoreState apply saved values to them.
            case 2: {
                initLevel();
                player.followCamera();
                Camera.update(false);
                player.setPosition(spawnX, spawnY);
                player.turn(player.toDirection(spawnDirection));
                player.setAnimation(0, -1, true);
                updateActorStates();
                restoreState(levelId);
                if (saveFlag) {
                    changeScreen(16);
                    break;
                }
                changeScreen(4);
                break;
            }
            default:
                break;
        }
        // UiLayout.states[6] is 1 on level 0 and 0 on every other level.
        if (levelId == 0) {
            UiLayout.states[6] = 1;
        } else {
            UiLayout.states[6] = 0;
        }
        InputManager.clear();
        Camera.update(false);
        GameStats.save("CS_GAME", 1);
        resetSoundState();
    }

    /**
     * Restarts track 0. It is used after a level loads and when music is turned back on.
     */
    private static void resetSoundState() {
        SoundManager.play(0);
    }

    private static void initLoading() {
        // Picks a random tip and wraps it to 200 px for the loading screen.
        tipIndex = TextBox.random(0, tips.length - 1);
        textLines = null;
        if (textLines == null) {
            textLines = TextBox.wrapText(tips[tipIndex], FontMetrics.mainFont, 200);
        }
        // loadStep must be reset before the thread starts, because the thread's loop ends at once
        // if it still sees the previous 100.
        loadStep = 0;
        loadProgress = 0;
        startLoadThread();
    }

    private static void updateLoading() {
        // loadProgress is raised here and again in drawLoadingBar, which caps it at loadStep. It
        // can therefore reach 100 only once the loader has. Both must reach 100 before endLevel
        // runs.
        loadProgress++;
        if (loadProgress >= 100 && loadStep >= 100) {
            loadProgress = 0;
            endLevel();
        }
    }

    private static void drawLoadingBar(Graphics g) {
        loadProgress++;
        loadProgress = Math.min(loadProgress, loadStep);
        g.setColor(16777215);
        g.drawRoundRect(10, 290, 220, 20, 10, 10);
        // Fills up to 219 px inside the 220 px frame. At 50 progress the bar is 50 * 219 / 100 =
        // 109 px.
        int width = loadProgress * 219 / 100;
        g.setColor(16711680);
        g.fillRoundRect(11, 291, width, 19, 9, 9);
    }

    private static void drawLoadingScreen(Graphics g) {
        clearScreen(g, 0);
        drawTextLines(g);
        drawLoadingBar(g);
    }

    /**
     * Only the first help entry is shown, wrapped to 200 px and paged by drawTextLines.
     */
    public static final void initTextPage() {
        pageIndex = 0;
        textLines = null;
        if (textLines == null) {
            textLines = TextBox.wrapText(helpLines[0], FontMetrics.mainFont, 200);
        }
    }

    public static final void resetText() {
        textLines = null;
        pageIndex = 0;
        UiLayout.reset();
    }

    public static final void updateTextPageInput() {
        // Flag 8192 returns to the screen that opened the page. Flags 8 and 4 page forward and
        // back within the count from the last draw.
        if (InputManager.isPressed(8192)) {
            InputManager.clear();
            changeScreen(lastScreen);
        } else if (InputManager.isPressed(8)) {
            if (pageIndex < pageCount - 1) {
                pageIndex++;
            }
        } else if (InputManager.isPressed(4) && pageIndex > 0) {
            pageIndex--;
        }
    }

    public static final void drawTextPage(Graphics g) {
        clearScreen(g, 0);
        drawTextLines(g);
        drawButtons(g, "", "返回");
    }

    private static void drawTextLines(Graphics g) {
        // Eight lines per page, rounded up: 17 lines gives (16 / 8) + 1 = 3 pages. With no lines,
        // -1 / 8 truncates to 0, so there is still one page.
        pageCount = ((textLines.length - 1) / 8) + 1;
        // An index left out of range is wrapped back into 0 to pageCount - 1.
        if (pageIndex >= pageCount || pageIndex < 0) {
            pageIndex = (pageIndex + pageCount) % pageCount;
        }
        int index = pageIndex * 8;
        // Starts four line pitches above centre, so a full page of eight rows (pitch lineHeight +
        // 5) sits centred vertically.
        int y = FontMetrics.centerY - ((FontMetrics.lineHeight + 5) * 4);
        int i = 0;
        while (i < 8 && index + i < textLines.length) {
            TextBox.drawOutlined(g, textLines[index + i], FontMetrics.centerX, y + ((FontMetrics.lineHeight + 5) * i), 33, 0, 16777215);
            i++;
        }
        // "<<" shows on every page but the first, and ">>" on every page but the last.
        if (pageIndex != 0) {
            TextBox.drawOutlined(g, "<<", FontMetrics.centerX - FontMetrics.arrowGap, 300, 40, 0, 16777215);
        }
        if (pageIndex != pageCount - 1) {
            TextBox.drawOutlined(g, ">>", FontMetrics.centerX + FontMetrics.arrowGap, 300, 36, 0, 16777215);
        }
    }

    /**
     * The about page wraps only the first about entry, at 230 px, 30 px wider than help.
     */
    public static final void loadAboutText() {
        pageIndex = 0;
        textLines = null;
        textLines = TextBox.wrapText(aboutLines[0], FontMetrics.mainFont, 230);
    }

    public static final void clearText() {
        textLines = null;
    }

    public static final void updateAboutInput() {
        if (InputManager.isPressed(8192)) {
            InputManager.clear();
            changeScreen(lastScreen);
        } else if (InputManager.isPressed(8)) {
            if (pageIndex < pageCount - 1) {
                pageIndex++;
            }
        } else if (InputManager.isPressed(4) && pageIndex > 0) {
            pageIndex--;
        }
    }

    public static final void drawAboutPage(Graphics g) {
        clearScreen(g, 0);
        drawTextLines(g);
        drawButtons(g, "", "返回");
    }

    public static final void markStartTime() {
        // markStartTime runs on entering pause screen 7, and accumulatePlayTime on leaving it, so
        // playTimeTotal gains the time spent on that screen.
        playTimeStart = System.currentTimeMillis();
    }

    public static final void accumulatePlayTime() {
        playTimeTotal += System.currentTimeMillis() - playTimeStart;
    }

    public static final void updatePauseMenu() {
        moveMenuCursor(pauseMenuItems);
        // Item 0 resumes play (screen 16 when continueFlag is 1), item 1 opens help, item 2 opens
        // sound settings, and item 3 asks for confirmation on screen 99.
        if (InputManager.isPressed(20480)) {
            TextRenderer.handleKey(0);
            switch (menuIndex) {
                case 0:
                    if (continueFlag == 1) {
                        continueFlag = 0;
                        changeScreen(16);
                        return;
                    }
                    changeScreen(4);
                    return;
                case 1:
                    changeScreen(9);
                    return;
                case 2:
                    changeScreen(21);
                    return;
                case 3:
                    changeScreen(99);
                    break;
                default:
                    break;
            }
        }
    }

    public static final void drawPauseMenu(Graphics g) {
        drawWorld(g);
        // The pause menu is drawn over the frozen world with a translucent full-screen fill.
        TextBox.fillTranslucent(g, 0, 0, 240, 320, -2143272896);
        int index = 0;
        // Rows start half the array's rows above y 160 and step by lineHeight + 5. Each null entry
        // subtracts one pitch from the rows after it, so gaps close up. Anchor 17 is TOP|HCENTER,
        // and the selected row's text colour is red.
        int y = 160 - pauseMenuItems.length / 2 * (FontMetrics.lineHeight + 5);
        for (int i = 0; i < pauseMenuItems.length; i++) {
            if (pauseMenuItems[i] == null) {
                index -= FontMetrics.lineHeight + 5;
            } else {
                TextBox.drawOutlined(g, pauseMenuItems[i], FontMetrics.centerX, y + ((FontMetrics.lineHeight + 5) * i) + index, 17, menuIndex == i ? 16711680 : 0, 16777215);
            }
        }
        g.setColor(16777215);
        TextBox.drawOutlined(g, "确定", 5, 315, 36, 0, 16777215);
    }

    private static void updateGameOver() {
        // While the caption shows, any key skips it and unloads the level and all assets. Screen
        // 23 stays current, so the continue prompt follows.
        if (gameOverTimer > 0) {
            gameOverTimer--;
            if (InputManager.anyKeyPressed()) {
                gameOverTimer = 0;
                unloadLevel(true);
                return;
            }
        } else {
            // After the caption, flag 20480 resets the boss and the countdown and reloads the same
            // level in mode 1 through the loading screen. Flag 8192 returns to the title.
            if (InputManager.isPressed(20480)) {
                InputManager.clear();
                if (bossAi != null) {
                    bossAi.resetBoss();
                }
                countdownMs = 0;
                countdownRunning = false;
                saveFlag = false;
                mode = 1;
                changeScreen(3);
            }
            if (InputManager.isPressed(8192)) {
                InputManager.clear();
                changeScreen(2);
            }
        }
    }

    private static void drawGameOver(Graphics g) {
        clearScreen(g, 0);
        if (gameOverTimer > 0) {
            TextBox.drawOutlined(g, "游戏结束", FontMetrics.centerX, FontMetrics.centerY, 33, 16777215, 2302755);
            return;
        }
        TextBox.drawMessageBox(g, "是否继续游戏?", "是", "否", 0, 16777215);
    }

    private static void resetSoundToggle() {
        UiLayout.reset();
    }

    private static void updateSoundToggle() {
        // Flag 20480 toggles music, and turning it off stops playback at once. Flag 8192 restarts
        // the music if it is on and returns.
        if (InputManager.isPressed(20480)) {
            SoundManager.enabled = !SoundManager.enabled;
            if (!SoundManager.enabled) {
                SoundManager.stop();
                return;
            }
        } else if (InputManager.isPressed(8192)) {
            if (SoundManager.enabled) {
                resetSoundState();
            }
            changeScreen(lastScreen);
        }
    }

    private static void drawSoundToggle(Graphics g) {
        clearScreen(g, 0);
        g.setColor(16777215);
        g.drawString("音乐: " + (SoundManager.enabled ? "开启" : "关闭"), 120, 160, 33);
        // The left label names the state that pressing the confirm key would switch to.
        g.drawString(!SoundManager.enabled ? "开启" : "关闭", 5, 315, 36);
        g.drawString("返回", 235, 315, 40);
    }

    private static void updateSoundConfirm() {
        // Shown once after the logo when TextRenderer asks for a sound prompt. Either answer sets
        // the music flag and goes to the title.
        if (InputManager.isPressed(4096)) {
            SoundManager.enabled = true;
            changeScreen(2);
            return;
        }
        if (InputManager.isPressed(8192)) {
            SoundManager.enabled = false;
            changeScreen(2);
        }
    }

    private static void drawSoundConfirm(Graphics g) {
        clearScreen(g, 0);
        g.setColor(16777215);
        g.drawString("是否开启音乐？", 120, 160, 33);
        g.drawString("是", 5, 315, 36);
        g.drawString("否", 235, 315, 40);
    }

    private static void loadPendingImages() {
        FileLoader.loadImages(GameDataTables.images);
    }

    private static void updateLevelTick() {
        // Whether a room was running is captured before updateLevel, because that tick may finish
        // the room. checkExit needs the state from before it.
        boolean inRoom = levelRoom >= 0;
        updateLevel();
        checkExit(inRoom);
    }

    private static void updatePlayInput() {
        // Flag 8192 opens the pause menu. Otherwise, if canActivate(2, 600) holds, the purchase
        // flow on screen 111 opens before the level ticks.
        if (InputManager.isPressed(8192)) {
            InputManager.clear();
            changeScreen(7);
            return;
        }
        if (canActivate(2, 600)) {
            PayManager.selectItem((byte) 0, true);
            changeScreen(111);
            return;
        }
        updateLevelTick();
    }

    public static final boolean canActivate(int minLevel, int maxX) {
        // True only when TextRenderer is still locked, levelId is at least minLevel and the player
        // is at or left of maxX in pixels (posX is 8.8). With posX 153600, x is 600 and the check
        // passes, while 601 fails.
        if (TextRenderer.unlocked || levelId < minLevel || (player.posX >> 8) > maxX) {
            return false;
        }
        return true;
    }

    private static void drawGameFrame(Graphics g) {
        drawGameScene(g);
        drawHud(g);
    }

    private static void drawHud(Graphics g) {
        // HUD images are loaded the first time they are drawn and then kept.
        if (uiImage == null) {
            uiImage = TextBox.loadImage("UI1");
        }
        if (selectBoxImage == null) {
            selectBoxImage = TextBox.loadImage("SelectBox");
        }
        if (weapons1Image == null) {
            weapons1Image = TextBox.loadImage("Weapons1");
        }
        if (weapons2Image == null) {
            weapons2Image = TextBox.loadImage("Weapons2");
        }
        if (bulletCountImage == null) {
            bulletCountImage = TextBox.loadImage("BulletCount");
        }
        if (numbersImage == null) {
            numbersImage = TextBox.loadImage("LNumbers");
        }
        if (dangerImage == null) {
            dangerImage = TextBox.loadImage("danger");
        }
        g.setClip(0, 0, 240, 320);
        // Anchor 36 (BOTTOM|LEFT) at y 320 pins the UI strip to the bottom edge.
        g.drawImage(uiImage, 0, 320, 36);
        // Three weapon icons are cut from Weapons1 in 25 px source cells, 23 px wide, and spaced
        // 26 px apart. The selected weapon is overdrawn from Weapons2, and a further Weapons2 cell
        // is drawn at x 171.
        for (int i = 0; i < 3; i++) {
            g.drawRegion(weapons1Image, i * 25 + 1, 0, 23, 21, 0, 4 + i * 26, 294, 0);
        }
        g.drawRegion(weapons2Image, weaponIndex * 25, 0, 25, 21, 0, 4 + weaponIndex * 25, 294, 0);
        g.drawRegion(weapons2Image, 76, 0, 23, 21, 0, 171, 294, 0);
        g.setColor(16777215);
        // Shows ammo slot 3 with the digit strip image hudImages[3].
        TextBox.drawNumber(g, hudImages[3], String.valueOf(PlayerActor.ammo[3]), new int[]{0, 119, 300, 100, hudImages[3].getHeight()});
        // The danger banner shows while stats[1] is below a third of stats[2]. With 90 in stats[2]
        // it appears below 30, and hudAnimTick % 2 swaps between its two 30 px rows each frame.
        if (player.stats[1] < player.stats[2] / 3) {
            g.drawRegion(dangerImage, 0, hudAnimTick % 2 * 30, 84, 30, 0, 0, 46, 0);
        }
        hudAnimTick++;
    }

    public static final void drawGameScene(Graphics g) {
        clearScreen(g, 0);
        // Layering order: world, effects, overlay, panels, then the countdown on top.
        UiLayout.update();
        drawWorld(g);
        UiLayout.drawEffects(g);
        UiLayout.drawOverlay(g);
        UiLayout.drawPanels(g);
        if (countdownRunning) {
            g.setClip(0, 0, 240, 320);
            // The colour alternates on every drawn frame, giving a blinking countdown.
            if (blinkFlag) {
                g.setColor(16777215);
                blinkFlag = false;
            } else {
                g.setColor(10027059);
                blinkFlag = true;
            }
            g.setFont(FontMetrics.bigFont);
            g.drawString(formatTime(countdownMs), 120, 60, 33);
            g.setFont(FontMetrics.mainFont);
            if (!countdownPaused) {
                // Counts down 70 ms per drawn frame, not by the clock. Reaching below zero
                // switches to game-over screen 23 from inside the draw.
                countdownMs -= 70;
            }
            if (countdownMs < 0) {
                countdownRunning = false;
                changeScreen(23);
            }
        }
    }

    /**
     * Hours and minutes are included only when non-zero, and seconds are always included. 3725000
     * ms is 3725 s, giving 1 hour, then 125 s left giving 2 minutes, then 5 seconds.
     */
    private static String formatTime(long ms) {
        String result = "";
        long totalSeconds = ms / 1000L;
        if (totalSeconds / 3600L > 0L) {
            result = result + (totalSeconds / 3600L) + "小时";
            totalSeconds %= 3600L;
        }
        if (totalSeconds / 60L > 0L) {
            result = result + (totalSeconds / 60L) + "分";
            totalSeconds %= 60L;
        }
        return result + totalSeconds + "秒";
    }

    /**
     * Screen 19 runs activation and the room script each frame without the normal camera logic in
     * updateLevel.
     */
    private void updateRoom() {
        updateActorStates();
        stepRoom();
        map.update(Camera.x, Camera.y, needsRedraw);
        needsRedraw = false;
    }

    private void drawRoom(Graphics g) {
        drawGameScene(g);
    }

    private static void initChoice() {
        // Loads the talk text, its sign triples and its choices for talkIndex, and shows the whole
        // text from character 0.
        talkText = GameDataTables.talkTexts[talkIndex];
        talkSigns = GameDataTables.talkSigns[talkIndex];
        choiceTexts = GameDataTables.talkChoices[talkIndex];
        dialogStartChar = 0;
        dialogEndChar = talkText.length();
        // Three rows are visible when there are three or more choices, and two otherwise.
        if (choiceTexts.length >= 3) {
            setChoiceRange((byte) 3, (byte) choiceTexts.length);
        } else {
            setChoiceRange((byte) 2, (byte) choiceTexts.length);
        }
        // Creates the text panel at the bottom and the choice panel in the middle. dialogBox and
        // choiceBox hold the same rectangles in slots 1 to 4 for the text drawers.
        UiLayout.panel = UiLayout.createPanel(10, 230, 220, 80, 6, UiLayout.panelStyle, 3);
        dialogBox = new int[]{0, 10, 230, 220, 80};
        UiLayout.panel2 = UiLayout.createPanel(50, 128, 140, 64, 6, UiLayout.panelStyle, 3);
        choiceBox = new int[]{0, 50, 128, 140, 64};
        InputManager.clear();
    }

    private static void resetChoice() {
        InputManager.clear();
        UiLayout.closePanel(UiLayout.panel);
        UiLayout.closePanel(UiLayout.panel2);
    }

    /**
     * Sets the window size and count, and puts both the cursor and the window at 0.
     */
    private static void setChoiceRange(byte rows, byte total) {
        visibleRows = rows;
        choiceCount = total;
        choiceSelect = 0;
        choiceScroll = 0;
    }

    private static void updateChoice() {
        updateActors();
        if (!UiLayout.panelReady) {
            return;
        }
        // Up and down react to presses and repeats. Moving up from 0 wraps to the last choice with
        // the window at the bottom: with 5 choices and 3 rows, the cursor goes to 4 and the window
        // shows 2 to 4.
        if (InputManager.isPressed(1) || InputManager.isRepeated(1)) {
            choiceSelect--;
            if (choiceSelect < choiceScroll) {
                choiceScroll--;
            }
            if (choiceSelect == -1) {
                choiceSelect = choiceTexts.length - 1;
                choiceScroll = (byte) (choiceCount - visibleRows);
            }
            InputManager.clear();
        } else if (InputManager.isPressed(2) || InputManager.isRepeated(2)) {
            // The window scrolls when the cursor leaves it and the window is not yet at the end.
            // With 5 choices and 3 rows, going from 2 to 3 moves the window to 1 to 3. Passing the
            // last choice wraps to the top.
            choiceSelect++;
            if (choiceSelect >= visibleRows && choiceSelect <= choiceCount && choiceScroll + visibleRows < choiceCount) {
                choiceScroll++;
            }
            if (choiceSelect == choiceTexts.length) {
                choiceSelect = 0;
                choiceScroll = 0;
            }
            InputManager.clear();
        }
        // Flag 8 pages the question text: it continues from where the last draw stopped, or
        // restarts at 0 when everything was shown.
        if (InputManager.isPressed(8)) {
            if (dialogEndChar == talkText.length()) {
                dialogStartChar = 0;
                dialogEndChar = talkText.length();
            } else {
                dialogStartChar = dialogEndChar;
                dialogEndChar = talkText.length();
            }
            InputManager.clear();
        }
        // Flag 16384 stores the selected index in talkResults for talkIndex and returns to screen
        // 16.
        if (InputManager.isPressed(16384)) {
            GameDataTables.talkResults[talkIndex] = choiceSelect;
            changeScreen(16);
            InputManager.clear();
        }
    }

    private static void drawChoice(Graphics g) {
        drawGameScene(g);
        // Text is drawn only after UiLayout reports the panels ready.
        if (UiLayout.panelReady) {
            drawDialogText(g, talkText, talkSigns, 4, dialogBox, 65535);
            drawChoiceText(g, choiceBox, 65535, 11010048);
        }
    }

    private static void drawChoiceText(Graphics g, int[] bounds, int textColor, int bgColor) {
        int x = bounds[1];
        int y = bounds[2] + 3;
        int width = bounds[3];
        int textLineHeight = FontMetrics.lineHeight;
        // Draws the visible window of choices one line height apart, starting 3 px below the box
        // top. The selected row uses text colour 126 instead of textColor.
        for (int i = choiceScroll; i < visibleRows + choiceScroll; i++) {
            if (choiceSelect == i) {
                TextBox.drawCell(g, choiceTexts[i], x, y + textLineHeight * (i - choiceScroll), width, FontMetrics.lineHeight, 126, bgColor);
            } else {
                TextBox.drawCell(g, choiceTexts[i], x, y + textLineHeight * (i - choiceScroll), width, FontMetrics.lineHeight, textColor, bgColor);
            }
        }
    }

    /**
     * Lays out text one character at a time from dialogStartChar, applying sign triples found at
     * each position. Type 0 forces a line break, type 2 switches to the colour and font of style
     * argument, type 3 returns to style 0, and type 1 does nothing here.
     */
    private static void drawDialogText(Graphics g, String text, short[] signs, int maxLines, int[] bounds, int outlineColor) {
        int x = bounds[1];
        int y = bounds[2] + 3;
        int lines = 0;
        g.setColor(dialogColor);
        g.setFont(FontMetrics.mainFont);
        for (int i = dialogStartChar; i < dialogEndChar; i++) {
            boolean realNewLine = false;
            int k = 0;
            int j = 0;
            // signs are triples: character position, sign type, argument
            while (j < signs.length / 3) {
                if (i != signs[k + 0]) {
                    k += 3;
                    j++;
                    continue;
                }
                switch (signs[k + 1]) {
                    case 0:
                        realNewLine = true;
                        break;
                    case 1:
                        break;
                    case 2: {
                        short style = signs[k + 2];
                        g.setColor(getColorFor(style));
                        g.setFont(getFontFor(style));
                        break;
                    }
                    case 3:
                        g.setColor(getColorFor(0));
                        g.setFont(getFontFor(0));
                        break;
                    default:
                        System.out.println("matchDialogSign():no match the dialog text sign = " + signs[k + 1]);
                        break;
                }
                break;
            }
            char ch = text.charAt(i);
            // Breaks the line on a forced break or when the next character would pass the box's
            // right edge. Once the break count reaches maxLines, dialogEndChar is moved to this
            // character, which ends the loop and marks where the next page starts. With maxLines
            // 2, the second break stops the page, so two lines show.
            if (realNewLine || x + g.getFont().charWidth(ch) > bounds[1] + bounds[3]) {
                lines++;
                x = bounds[1];
                y += FontMetrics.lineHeight;
                if (lines >= maxLines) {
                    dialogEndChar = i;
                    continue;
                }
            }
            savedColor = g.getColor();
            // A non-negative outline colour draws the character four times, offset by one pixel in
            // each direction, before the main colour goes on top. Anchor 20 is TOP|LEFT.
            if (outlineColor >= 0) {
                g.setColor(outlineColor);
                g.drawChar(ch, x + 1, y, 20);
                g.drawChar(ch, x - 1, y, 20);
                g.drawChar(ch, x, y + 1, 20);
                g.drawChar(ch, x, y - 1, 20);
            }
            g.setColor(savedColor);
            g.drawChar(ch, x, y, 20);
            x += g.getFont().charWidth(ch);
            // Drawing the final character marks the whole text as shown.
            if (i == text.length() - 1) {
                dialogEndChar = text.length();
            }
        }
    }

    public static final void createDialogWidget(int state) {
        // A state of -1 means no portrait. Otherwise the sprite goes at x 80, or at x 180 when
        // portraitSide is 1.
        if (state == -1) {
            return;
        }
        short portrait = GameDataTables.portraitIndex;
        int x = 80;
        if (portraitSide == 1) {
            x = 180;
        }
        // A widget is built only when none exists, so clearDialog must release it before the next
        // dialog's portrait can appear.
        if (dialogWidget == null) {
            dialogWidget = new PositionedSprite(GameDataTables.animations[portrait], x, 238, state);
        }
    }

    private static void initDialogBox() {
        // Loads the speaking actor, the text and its signs for the current dialog indices, then
        // creates the portrait and resets the visible range to the full text.
        dialogActor = PlayerProgress.findActor(dialogIndex);
        dialogText = PlayerProgress.dialogTexts[dialogTextIndex];
        dialogSigns = PlayerProgress.dialogSigns[dialogTextIndex];
        createDialogWidget(portraitAction);
        dialogStartChar = 0;
        dialogEndChar = dialogText.length();
        dialogColor = 16777215;
        // Types 0, 2 and 3 use a panel near the bottom, and type 1 uses one near the middle. The
        // text rectangle differs slightly from the panel rectangle in each case.
        switch (dialogType) {
            case 0:
            case 2:
            case 3:
                UiLayout.panel = UiLayout.createPanel(20, 252, 200, 54, 6, UiLayout.panelStyle, 3);
                dialogBox = new int[]{0, 20, 252, 190, 54};
                return;
            case 1:
                UiLayout.panel = UiLayout.createPanel(20, 123, 180, 54, 6, UiLayout.panelStyle, 3);
                dialogBox = new int[]{0, 25, 123, 170, 74};
                break;
            default:
                break;
        }
    }

    private static void clearDialog() {
        if (dialogActor != null) {
            dialogActor = null;
        }
        dialogText = null;
        dialogSigns = null;
        dialogBox = null;
        if (dialogWidget != null) {
            dialogWidget.release();
            dialogWidget = null;
        }
    }

    public static final void updateActors() {
        // The next slot is saved in drawCursor before animate, so an actor unlinked during its own
        // animation does not break the walk.
        for (int idx = activeHead; idx >= 0; idx = drawCursor) {
            drawCursor = actorNext[idx];
            actors[idx].animate();
        }
    }

    private static void updateDialogInput() {
        updateActors();
        if (!UiLayout.panelReady) {
            return;
        }
        switch (dialogType) {
            // Type 2 dialogs advance themselves. After 18 frames with no press, about a second,
            // flag 16384 is injected into the key state, which the check below picks up in the
            // same frame.
            case 2:
                if (InputManager.isPressed(16384)) {
                    autoAdvanceTicks = 0;
                    break;
                }
                autoAdvanceTicks++;
                if (autoAdvanceTicks > 18) {
                    autoAdvanceTicks = 0;
                    InputManager.keyState |= 16384;
                }
                break;
            default:
                break;
        }
        // If the whole text has been shown, the panel hides and play continues on screen 16.
        // Otherwise the next page starts where the last one stopped, in the colour the last drawn
        // character had.
        if (InputManager.isPressed(16384)) {
            if (dialogEndChar == dialogText.length()) {
                UiLayout.hidePanel(UiLayout.panel);
                changeScreen(16);
            } else {
                dialogStartChar = dialogEndChar;
                dialogEndChar = dialogText.length();
                dialogColor = savedColor;
            }
            InputManager.clear();
        }
    }

    private static void drawDialog(Graphics g) {
        drawGameScene(g);
        switch (dialogType) {
            case 0:
            case 3:
                // Types 0 and 3 draw the portrait and two lines of text once the panel is ready.
                // With the portrait on side 1, the widget's frame is set to -1 first.
                if (portraitSide == 0) {
                    if (UiLayout.panelReady) {
                        drawWidgetUpdate(g, dialogWidget);
                        drawDialogMessage(g, 2, -1, dialogBox, 2302755);
                        return;
                    }
                    break;
                }
                if (UiLayout.panelReady) {
                    if (dialogWidget != null) {
                        dialogWidget.frame = -1;
                    }
                    drawWidgetUpdate(g, dialogWidget);
                    drawDialogMessage(g, 2, -1, dialogBox, 2302755);
                    return;
                }
                break;
            case 1:
                if (UiLayout.panelReady) {
                    drawDialogMessage(g, 2, -1, dialogBox, 2302755);
                }
                break;
            // Type 2 draws nothing beyond the scene.
            case 2:
                return;
            default:
                break;
        }
    }

    /**
     * Works like drawDialogText, but with 8 px padding and wrapped lines indented 4 px, and sign
     * type 1 sets the speaking actor's expression to argument - 1. A highlightLine above 0 puts a
     * red bar behind that row, so 0 and -1 never highlight.
     */
    public static final void drawDialogMessage(Graphics g, int maxLines, int highlightLine, int[] bounds, int outlineColor) {
        int x = bounds[1] + 8;
        int y = bounds[2] + 8;
        int lines = 0;
        if (highlightLine > 0) {
            g.setColor(16711680);
            g.fillRect(x, y + highlightLine * FontMetrics.lineHeight, bounds[3], FontMetrics.lineHeight);
        }
        g.setColor(dialogColor);
        g.setFont(FontMetrics.mainFont);
        for (int i = dialogStartChar; i < dialogEndChar; i++) {
            boolean realNewLine = false;
            int k = 0;
            int j = 0;
            // signs are triples: character position, sign type, argument
            while (j < dialogSigns.length / 3) {
                if (i != dialogSigns[k + 0]) {
                    k += 3;
                    j++;
                    continue;
                }
                switch (dialogSigns[k + 1]) {
                    case 0:
                        realNewLine = true;
                        break;
                    case 1:
                        if (dialogActor != null) {
                            dialogActor.showExpression(dialogSigns[k + 2] - 1);
                        }
                        break;
                    case 2: {
                        short style = dialogSigns[k + 2];
                        g.setColor(getColorFor(style));
                        g.setFont(getFontFor(style));
                        break;
                    }
                    case 3:
                        g.setColor(getColorFor(0));
                        g.setFont(getFontFor(0));
                        break;
                    default:
                        System.out.println("matchDialogSign():no match the dialog text sign = " + dialogSigns[k + 1]);
                        break;
                }
                break;
            }
            char ch = dialogText.charAt(i);
            if (realNewLine || x + g.getFont().charWidth(ch) > bounds[1] + bounds[3]) {
                lines++;
                x = bounds[1] + 4;
                y += FontMetrics.lineHeight;
                if (lines >= maxLines) {
                    dialogEndChar = i;
                    continue;
                }
            }
            savedColor = g.getColor();
            if (outlineColor >= 0) {
                g.setColor(outlineColor);
                g.drawChar(ch, x + 1, y, 20);
                g.drawChar(ch, x - 1, y, 20);
                g.drawChar(ch, x, y + 1, 20);
                g.drawChar(ch, x, y - 1, 20);
            }
            g.setColor(savedColor);
            g.drawChar(ch, x, y, 20);
            x += g.getFont().charWidth(ch);
            if (i == dialogText.length() - 1) {
                dialogEndChar = dialogText.length();
            }
        }
        // The colour in effect after the last drawn character is kept so the next page can resume
        // in it.
        savedColor = g.getColor();
    }

    public static final Font getFontFor(int index) {
        // Column 1 of the style row selects the font: 1 small, 2 big, anything else main.
        switch (GameDataTables.textStyles[index][1]) {
            case 0:
                return FontMetrics.mainFont;
            case 1:
                return FontMetrics.smallFont;
            case 2:
                return FontMetrics.bigFont;
            default:
                return FontMetrics.mainFont;
        }
    }

    public static final int getColorFor(int index) {
        // Colour index 0 gives white (0xFFFFFF), and other values index FontMetrics.colors.
        short colorIndex = GameDataTables.textStyles[index][0];
        switch (colorIndex) {
            case 0:
                return 16777215;
            default:
                return FontMetrics.colors[colorIndex];
        }
    }

    /**
     * Advances the sprite before drawing it and reports whether it has reached state 4. A null
     * sprite reports false.
     */
    public static final boolean drawWidgetAndCheck(Graphics g, PositionedSprite sprite) {
        if (sprite == null) {
            return false;
        }
        sprite.update();
        sprite.drawClipped(g, null);
        if (sprite.hasState(4)) {
            return true;
        }
        return false;
    }

    /**
     * Draws the current frame first and advances afterwards, the reverse of drawWidgetAndCheck.
     */
    public static final void drawWidgetUpdate(Graphics g, PositionedSprite sprite) {
        if (sprite == null) {
            return;
        }
        sprite.drawSprite(g);
        sprite.update();
    }

    /**
     * Teardown for screen 16: releases PlayerProgress and drops held keys.
     */
    private static void clearInput() {
        PlayerProgress.busy = false;
        InputManager.clear();
    }

    private static void updateKillBonus() {
        // PlayerProgress.update runs only while no boss result is counting.
        if (!bossActive) {
            PlayerProgress.update();
        }
        // While the boss result counts, the first key jumps the counter to the total. The next key
        // closes the panel and adds 100 per kill to the score, so 12 kills gives 1200.
        if (bossAi != null && bossActive && InputManager.anyKeyPressed()) {
            if (killCount < bossKills) {
                killCount = bossKills;
                return;
            }
            bossActive = false;
            PlayerActor.score += bossKills * 100;
            killCount = 0;
        }
    }

    /**
     * Draws the scene, animates actors, and while a boss result is active shows the counter line
     * rewrapped at 200 px each frame.
     */
    private static void drawKillCounter(Graphics g) {
        drawGameScene(g);
        updateActors();
        if (bossAi != null && bossActive) {
            String text = "消灭敌人: " + killCount + " X 100 |本关积分 : " + (killCount * 100);
            killCount++;
            if (killCount > bossKills) {
                killCount = bossKills;
            }
            UiLayout.fillPanel(g, 0, 100, 240, 60, -1507646685, 0);
            textLines = TextBox.wrapText(text, FontMetrics.mainFont, 200);
            TextBox.drawLines(textLines, 10, 110, 65310, 0, 20);
        }
    }

    public final void paint(Graphics g) {
        if (!running) {
            return;
        }
        // While paused, paint handles its own input, because no screen update runs. The back key
        // resumes, puts the player back into animation 0 on play screen 4 and restarts the music
        // if it is on.
        if (paused) {
            g.setColor(0);
            g.setClip(0, 0, 240, 320);
            g.fillRect(0, 0, 240, 320);
            g.setColor(16777215);
            g.drawString("游戏暂停", 120, 160, 17);
            g.drawString("返回", 235, 320, 40);
            if (InputManager.isPressed(8192)) {
                paused = false;
                InputManager.clear();
                TextRenderer.handleKey(0);
                if (screen == 4) {
                    player.setAnimation(0, -1, true);
                }
                if (SoundManager.enabled) {
                    SoundManager.play(0);
                }
            }
            return;
        }
        // The Graphics handle and its DirectGraphics wrapper are stored statically for code that
        // draws outside paint's own calls.
        graphics = g;
        directGraphics = DirectUtils.getDirectGraphics(g);
        // UI layout states are read again at the start of every frame.
        UiLayout.states = UiLayout.readStates();
        switch (screen) {
            case 0:
                // The logo screen waits for TextRenderer to finish, then goes to the sound prompt
                // when soundPromptMode is 0, or copies TextRenderer's sound choice and goes
                // straight to the title.
                if (TextRenderer.done) {
                    TextRenderer.done = false;
                    if (TextRenderer.soundPromptMode == 0) {
                        changeScreen(22);
                        break;
                    }
                    SoundManager.enabled = TextRenderer.soundEnabled;
                    changeScreen(2);
                    break;
                }
                TextRenderer.updateLogo();
                TextRenderer.drawLogo(g);
                break;
            case 2:
                updateMainMenu();
                // Each screen draws only if its update left the same screen in place. A new screen
                // is first drawn on the next frame, after its setup has run.
                if (screen == 2) {
                    drawTitle(g);
                }
                break;
            case 3:
                updateLoading();
                if (screen == 3) {
                    drawLoadingScreen(g);
                }
                break;
            case 4:
                updatePlayInput();
                if (screen == 4) {
                    drawGameFrame(g);
                }
                break;
            case 7:
                updatePauseMenu();
                if (screen == 7) {
                    drawPauseMenu(g);
                }
                break;
            case 8:
                if (TextRenderer.done) {
                    TextRenderer.done = false;
                    changeScreen(lastScreen);
                    break;
                }
                // The exit screen's update result decides whether the game loop keeps running.
                running = TextRenderer.updateExit();
                TextRenderer.drawExit(g);
                break;
            case 9:
                updateTextPageInput();
                if (screen == 9) {
                    drawTextPage(g);
                }
                break;
            case 10:
                updateAboutInput();
                if (screen == 10) {
                    drawAboutPage(g);
                }
                break;
            case 15:
                updateDialogInput();
                if (screen == 15) {
                    drawDialog(g);
                }
                break;
            case 16:
                updateKillBonus();
                if (screen == 16) {
                    drawKillCounter(g);
                }
                break;
            case 17:
                updateCameraMove();
                if (screen == 17) {
                    drawCameraScene(g);
                }
                break;
            case 18:
                updateChoice();
                if (screen == 18) {
                    drawChoice(g);
                }
                break;
            case 19:
                updateRoom();
                if (screen == 19) {
                    drawRoom(g);
                }
                break;
            case 20:
                updateAttrPage();
                if (screen == 20) {
                    drawAttrPage(g);
                }
                break;
            case 21:
                updateSoundToggle();
                if (screen == 21) {
                    drawSoundToggle(g);
                }
                break;
            case 22:
                updateSoundConfirm();
                if (screen == 22) {
                    drawSoundConfirm(g);
                }
                break;
            case 23:
                updateGameOver();
                if (screen == 23) {
                    drawGameOver(g);
                }
                break;
            case 25:
                updateRankInput();
                if (screen == 25) {
                    drawRank(g);
                }
                break;
            case 27:
                updateStoryStep();
                if (screen == 27) {
                    drawStory(g);
                }
                break;
            case 28:
                updateEndingInput();
                if (screen == 28) {
                    drawEnding(g);
                }
                break;
            case 29:
                // When the purchase flow ends unlocked, play resumes with the player stopped.
                // Otherwise the player is moved 100 px to the left before play resumes.
                if (TextRenderer.done) {
                    TextRenderer.done = false;
                    if (TextRenderer.unlocked) {
                        player.setAnimation(0, -1, true);
                        player.halt();
                        changeScreen(4);
                        break;
                    }
                    int x = player.posX >> 8;
                    int y = player.posY >> 8;
                    x -= 100;
                    player.setPosition(x, y);
                    changeScreen(4);
                    break;
                }
                TextRenderer.updatePurchase();
                TextRenderer.drawPurchase(g);
                break;
            case 99:
                updateExitConfirm();
                if (screen == 99) {
                    drawExitConfirm(g);
                }
                break;
            case 110:
                if (TextRenderer.done) {
                    TextRenderer.done = false;
                    changeScreen(lastScreen);
                    break;
                }
                running = TextRenderer.updateMoreGames();
                TextRenderer.drawMoreGames(g);
                break;
            case 111:
                PayManager.handleKey();
                PayManager.paint(g, 240, 320);
                break;
            default:
                break;
        }
        // Post-increment means shaking ends on the frame where the counter was 6, the seventh
        // frame.
        if (shaking && shakeTicks++ > 5) {
            shaking = false;
            shakeTicks = 0;
        }
    }

    private void updateExitConfirm() {
        // Confirming unloads the level and all assets and goes to the title, and the back key
        // returns to the pause menu.
        if (InputManager.isPressed(20480)) {
            InputManager.clear();
            unloadLevel(true);
            changeScreen(2);
        }
        if (InputManager.isPressed(8192)) {
            InputManager.clear();
            changeScreen(7);
        }
    }

    private void drawExitConfirm(Graphics g) {
        clearScreen(g, 0);
        TextBox.drawOutlined(g, "是否返回主菜单", 120, 160, 33, 240895, -1);
        g.drawString("确定", 0, 320, 36);
        g.drawString("返回", 240, 320, 40);
    }

    public final void keyPressed(int keyCode) {
        // While input is locked, key events are dropped entirely, including releases.
        if (inputLocked) {
            return;
        }
        // The raw key code goes to TextRenderer, and on screen 111 to PayManager, while the mapped
        // flag is ORed into the shared key state.
        TextRenderer.handleKey(keyCode);
        pressKey(InputManager.mapKey(keyCode));
        if (screen == 111 && !paused) {
            PayManager.setKey(keyCode);
        }
    }

    public static final void pressKey(int flag) {
        InputManager.keyState |= flag;
        if (DebugLog.traceKeys) {
            System.out.print("press -----> ");
        }
        InputManager.setState(InputManager.keyState);
    }

    public final void keyReleased(int keyCode) {
        if (inputLocked) {
            return;
        }
        releaseKey(InputManager.mapKey(keyCode));
    }

    public static final void releaseKey(int flag) {
        // Clears only this key's bits, so other held keys stay set.
        InputManager.keyState &= ~flag;
        if (DebugLog.traceKeys) {
            System.out.print("release <-----");
        }
        InputManager.setState(InputManager.keyState);
    }

    public final void run() {
        while (running) {
            // Each frame has a 60 ms deadline. The thread yields until it passes, and a frame that
            // takes longer starts the next one immediately.
            long eTime = System.currentTimeMillis() + 60L;
            InputManager.tick();
            repaint();
            serviceRepaints();
            while (eTime > System.currentTimeMillis()) {
                Thread.yield();
            }
        }
        // Once running is cleared, by exitGame or by the exit and more-games screens, the loop
        // ends and the app is destroyed.
        if (!running) {
            exitGame();
        }
    }

    public static final void exitGame() {
        running = false;
        CMIDlet.instance.destroyApp(true);
    }

    private static void clearScreen(Graphics g, int color) {
        // Resets the clip to the full 240×320 screen before filling, because HUD and panel code
        // leave narrower clips.
        g.setColor(color);
        g.setClip(0, 0, 240, 320);
        g.fillRect(0, 0, 240, 320);
    }

    /**
     * Each call does work only at a few step values and then advances by one, so 100 calls reach
     * 100. Step 0 does nothing, step 1 unloads the current level without freeing shared assets and
     * drops the previous level's files, step 15 loads the map, step 25 reads the load list, step
     * 59 loads animations and images, and step 80 loads level data.
     */
    private static int doLoadStep() {
        if (loadStep == 1) {
            if (loadStep == 1) {
                // prevLevel is -1 before the first level ever loads, so there is no earlier
                // level's file list to drop.
                unloadLevel(false);
                if (prevLevel != -1) {
                    unloadList = FileLoader.getUnloadList(prevLevel);
                    FileLoader.unload(unloadList, GameDataTables.animations, GameDataTables.images);
                }
            }
        } else if (loadStep == 15) {
            MapResourceCache res = MapResourceCache.getInstance();
            res.load(levelId, "/bin/map.bin");
            map = new MapManager(res);
        } else if (loadStep == 25) {
            loadList = FileLoader.getLoadList(levelId);
        } else if (loadStep == 59) {
            FileLoader.load("/bin/animation.bin", loadList, GameDataTables.animations, GameDataTables.images);
            FileLoader.loadImages(GameDataTables.images);
            loadStep = 59;
        } else if (loadStep == 80) {
            PlayerProgress.loadLevel(levelId);
            gameData.loadLevel(levelId);
            MapManager.loadLevel(levelId);
        }
        loadStep++;
        return loadStep;
    }

    /**
     * Drops all per-level tables, resets room indices to -1 and clears the boss result. With
     * releaseAll, every animation, image and the map resource cache are freed as well.
     */
    public static final void unloadLevel(boolean releaseAll) {
        GameDataTables.actorData = null;
        GameDataTables.actorOffsets = null;
        actorSlot = null;
        actorMasks = null;
        if (map != null) {
            map.tileLayer.release(releaseAll);
        }
        releaseAssets(releaseAll);
        GameDataTables.roomLengths = null;
        GameDataTables.roomActorCounts = null;
        GameDataTables.roomActors = null;
        GameDataTables.roomScripts = null;
        levelRoom = -1;
        roomStep = -1;
        roomActorIndex = -1;
        PlayerProgress.triggerData = null;
        PlayerProgress.eventData = null;
        PlayerProgress.dialogTexts = null;
        EffectManager.clear();
        EffectManager.effects = null;
        bossKills = 0;
        bossActive = false;
        System.gc();
    }

    public static final void releaseAssets(boolean releaseAll) {
        // Without releaseAll, shared assets stay loaded so the next level can reuse them.
        if (releaseAll) {
            for (int i = 0; i < GameDataTables.animationCount; i++) {
                if (GameDataTables.animations[i] != null) {
                    GameDataTables.animations[i].release();
                    GameDataTables.animations[i] = null;
                    System.out.println("DEBUG >>\u3000realse animation[" + i + "].");
                }
            }
            for (int i = 0; i < GameDataTables.images.length; i++) {
                if (GameDataTables.images[i] != null) {
                    GameDataTables.images[i].release();
                    GameDataTables.images[i] = null;
                }
            }
            MapResourceCache.cache = null;
        }
    }

    public static final short getActorTypeId(int actorIndex) {
        // A negative index means an actor without level data, which has no type. Otherwise the
        // first short of the actor's record in actorData is its type id.
        if (actorIndex < 0) {
            return -1;
        }
        return GameDataTables.actorData[GameDataTables.actorOffsets[actorIndex]];
    }

    public static final void setActorClass(int actorIndex) {
        // Sets the class for the next activation made without a data index.
        pendingClassId = GameDataTables.classIds[getActorTypeId(actorIndex)];
    }

    public static final Actor activateActor(int actorIndex, boolean force) {
        // At least one free shell must exist, and a data actor must not already own a slot.
        DebugLog.check(freeHead >= 0, "No available actor shells!");
        DebugLog.check(actorIndex < 0 || actorSlot[actorIndex] < 0, "actor #" + actorIndex + " has been already activated.");
        short index = (short) freeHead;
        // The shell at freeHead may be replaced by a new object of the actor's class before
        // activate runs on it.
        initActor(actorIndex, index, force);
        if (index < 0) {
            return null;
        }
        // If the actor refuses activation, the slot stays on the free list and null is returned.
        // On success, the slot is unlinked from the head of the free list, pushed onto the head of
        // the active list, and recorded in actorSlot when the actor has data.
        if (actors[index].activate(index, actorIndex, force)) {
            if (actorIndex >= 0) {
                actorSlot[actorIndex] = index;
            }
            freeHead = actorNext[index];
            if (freeHead >= 0) {
                actorPrev[freeHead] = -1;
            }
            actorNext[index] = activeHead;
            if (activeHead >= 0) {
                actorPrev[activeHead] = index;
            }
            activeHead = index;
            DebugLog.onActorActivated();
            return actors[index];
        }
        return null;
    }

    /**
     * Chooses the concrete actor class from the class id. A data actor whose flags word has bit 2
     * set is left alone unless forced, and so is a dataless actor unless forced.
     */
    public static final void initActor(int actorIndex, int index, boolean force) {
        if (actorIndex < 0 && !force) {
            return;
        }
        int classId;
        if (actorIndex >= 0) {
            if ((GameDataTables.actorData[2 + GameDataTables.actorOffsets[actorIndex]] & 2) != 0 && !force) {
                return;
            }
            short typeId = GameDataTables.actorData[GameDataTables.actorOffsets[actorIndex]];
            classId = GameDataTables.classIds[typeId];
        } else {
            classId = pendingClassId;
        }
        if (classId < 0) {
            DebugLog.log("ClassID 不存在 ");
            return;
        }
        // For example, class 23 becomes a MonsterActor and class 201 an NpcActor. Any class not
        // listed gets a plain Actor, except that a slot holding the player keeps the player
        // object.
        switch (classId) {
            case 2:
                actors[index] = new ProjectileActor();
                break;
            case 3:
                actors[index] = new BossActor();
                break;
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 68:
                actors[index] = new MonsterActor();
                break;
            case 27:
            case 28:
            case 52:
            case 53:
            case 54:
            case 55:
            case 201:
                actors[index] = new NpcActor();
                break;
            default:
                if (actors[index] != player) {
                    actors[index] = new Actor();
                }
                break;
        }
        actors[index].link = -1;
        // A pending class applies to one actor only.
        if (pendingClassId >= 0) {
            pendingClassId = -1;
        }
    }

    /**
     * The reverse of activateActor. If the actor refuses to deactivate, nothing changes and null
     * is returned. Otherwise it is unlinked from the active list (moving activeHead if it was
     * first) and pushed onto the head of the free list.
     */
    public static final Actor deactivateActor(int index) {
        int actorIdx = actors[index].dataIndex;
        DebugLog.check(actorIdx < 0 || actorSlot[actorIdx] >= 0, "actor " + actorIdx + " has not been activated yet.");
        if (!actors[index].deactivate()) {
            return null;
        }
        if (actorIdx >= 0) {
            actorSlot[actorIdx] = -1;
        }
        if (actorPrev[index] >= 0) {
            actorNext[actorPrev[index]] = actorNext[index];
        } else {
            activeHead = actorNext[index];
        }
        if (actorNext[index] >= 0) {
            actorPrev[actorNext[index]] = actorPrev[index];
        }
        actorPrev[index] = -1;
        actorNext[index] = freeHead;
        if (freeHead >= 0) {
            actorPrev[freeHead] = index;
        }
        freeHead = index;
        DebugLog.activeCount--;
        if (DebugLog.enabled) {
            DebugLog.log(" -- _active_actors_count " + DebugLog.activeCount);
        }
        return actors[index];
    }

    public static final Actor getActor(int actorIndex) {
        // Activates the actor with force and initialises it if it has no slot, so callers can
        // reach off-screen actors. Exceptions during activation are swallowed, and the slot lookup
        // below then decides the result.
        try {
            if (actorSlot[actorIndex] < 0) {
                Actor actor = activateActor(actorIndex, true);
                actor.init();
            }
        } catch (Exception e) {
        }
        return actors[actorSlot[actorIndex]];
    }

    public static final void drawWorld(Graphics g) {
        // When UiLayout hides the map, only actors and the HUD face are drawn.
        if (UiLayout.isMapHidden()) {
            drawActors(g);
            drawHudFace(g);
            return;
        }
        map.draw(g, Camera.x, Camera.y);
        // Screen flash: flashTick % 8 gives four black frames, then four white ones, painted over
        // the map. Actors are drawn on top afterwards.
        if (shakeFlash) {
            if (flashTick++ % 8 >= 4) {
                clearScreen(g, 0);
            } else {
                clearScreen(g, 16777215);
            }
        }
        if (activeBossSlot != -1) {
            bossAi.draw(g);
        }
        drawActors(g);
        // Effects are skipped while a boss result panel is active.
        if (!bossActive) {
            effectManager.draw(g);
            effectManager.drawTop(g);
            UiLayout.drawEffects(g);
        }
        drawHudFace(g);
    }

    /**
     * Insertion-sorts active actors that have a non-negative depth and the visibility flag bits
     * into sortNext, from smallest to largest depth, and draws them in that order. Depths 5, 2, 8
     * walked in that order draw as 2, 5, 8. An actor is placed before existing ones of equal
     * depth.
     */
    public static final void drawActors(Graphics g) {
        int head = -1;
        // insertion sort of the visible actors by depth into sortNext
        for (int index = activeHead; index >= 0; index = actorNext[index]) {
            int depth;
            if ((depth = actors[index].depth) >= 0 && actors[index].hasFlags(-2147483640)) {
                int k = head;
                int j = -1;
                while (k >= 0 && actors[k].depth < depth) {
                    j = k;
                    k = sortNext[k];
                }
                if (j < 0) {
                    head = index;
                } else {
                    sortNext[j] = index;
                }
                sortNext[index] = k;
            }
        }
        drawCursor = head;
        while (drawCursor >= 0) {
            short classId;
            // Class 52 and 201 actors are never drawn here.
            if ((classId = GameDataTables.classIds[actors[drawCursor].typeId]) != 52 && classId != 201) {
                actors[drawCursor].draw(g);
            }
            drawCursor = sortNext[drawCursor];
        }
    }

    /**
     * Activates and updates actors, steps effects, then hands the camera to the running room, to
     * the pan on screen 17 (update(false)), or to normal following (update(true)). It redraws the
     * map and clears needsRedraw.
     */
    public static final void updateLevel() {
        updateActorStates();
        EffectManager.update();
        if (levelRoom >= 0) {
            stepRoom();
        } else if (screen == 17) {
            Camera.update(false);
        } else {
            Camera.update(true);
        }
        map.update(Camera.x, Camera.y, needsRedraw);
        needsRedraw = false;
    }

    private static void resetActors() {
        // Each shell's sprite is released and the shell replaced by a plain Actor. The player
        // object is created once and kept across levels, with its sprite cleared and put back in
        // slot 0.
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] != null && actors[i].sprite != null) {
                actors[i].sprite.release();
                actors[i].sprite = null;
            }
            actors[i] = new Actor();
        }
        if (player == null) {
            player = new PlayerActor();
        }
        player.sprite = null;
        actors[0] = player;
    }

    private static void initActorLists() {
        if (DebugLog.enabled) {
            DebugLog.activeCount = 0;
        }
        // Chains all 130 slots into the free list in order 0 to 129 and empties the active list.
        // The count must match the array sizes set in the static initialiser.
        for (int i = 0; i < 130; i++) {
            actorNext[i] = i + 1;
            actorPrev[i] = i - 1;
            actors[i].link = -1;
        }
        actorPrev[0] = -1;
        actorNext[129] = -1;
        activeHead = -1;
        freeHead = 0;
    }

    /**
     * Walks data actors from last to first and decides whether each should be active. An actor is
     * active if flag bit 4 is set, or if its coarse cell mask overlaps the camera's and its exact
     * bounds intersect the camera. The mask test is the cheap filter ahead of the rectangle test.
     */
    private static void updateActorStates() {
        long camMask = buildVisibleMask(Camera.bounds);
        for (int i = GameDataTables.actorCount - 1; i >= 0; i--) {
            short actorFlags = GameDataTables.actorData[2 + GameDataTables.actorOffsets[i]];
            boolean alwaysActive = (actorFlags & 4) == 4;
            boolean inBound = (actorMasks[i] & camMask) != 0L;
            boolean inCam = TextBox.intersects(Camera.bounds, readActorPos(i, Actor.tempBounds));
            boolean shouldActive = alwaysActive || (inBound && inCam);
            short slot = actorSlot[i];
            short typeId = GameDataTables.actorData[GameDataTables.actorOffsets[i]];
            short classId;
            if ((classId = GameDataTables.classIds[typeId]) != 52 && classId != 201) {
                if (shouldActive) {
                    Actor actor;
                    if (slot < 0 && (actor = activateActor(i, false)) != null) {
                        try {
                            actor.init();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Actor actor;
                    if (slot >= 0 && (actor = deactivateActor(slot)) != null) {
                        actor.onDeactivated();
                    }
                    // Deactivating an actor whose flags have both bit 64 and bit 2 clears bit 2 in
                    // its record, so initActor will build it again next time.
                    if ((actorFlags & 66) == 66) {
                        Actor.setProperty(i, (short) 2, actorFlags & ~2);
                    }
                }
            }
        }
        // Scripted actors run their room script only while a room is active.
        boolean isInRoom = roomStep >= 0 && levelRoom >= 0;
        int idx = activeHead;
        while (idx >= 0) {
            drawCursor = actorNext[idx];
            Actor actor = actors[idx];
            if (GameDataTables.classIds[actor.typeId] != 52 && GameDataTables.classIds[actor.typeId] != 201) {
                if (isInRoom && actor.scriptIndex >= 0) {
                    actor.animate();
                    actor.runScript();
                } else if (PlayerProgress.enterCount > 0 && actor.entering && screen != 19) {
                    actor.animate();
                    actor.enter();
                    if (!PlayerProgress.stepEnter() && PlayerProgress.target != null && PlayerProgress.target.finished) {
                        changeScreen(16);
                        return;
                    }
                } else if (PlayerProgress.leaveCount > 0 && actor.leaving && screen != 19) {
                    actor.leave();
                    if (!PlayerProgress.stepLeave() && PlayerProgress.target != null && PlayerProgress.target.finished) {
                        changeScreen(16);
                        return;
                    }
                } else {
                    actor.animate();
                    // During a camera pan on screen 17, every actor except the player thinks and
                    // moves.
                    if (screen == 17) {
                        if (actor != player) {
                            actor.think();
                            actor.move();
                        }
                    } else {
                        // During an enter or leave sequence, reaching the player ends the walk, so
                        // actors after the player in the list are not updated that tick.
                        if ((PlayerProgress.leaveCount > 0 || PlayerProgress.enterCount > 0) && actor == player) {
                            return;
                        }
                        actor.think();
                        actor.move();
                        // If an actor's move switched to screen 16, the walk stops at once and the
                        // camera is not refollowed.
                        if (screen == 16) {
                            return;
                        }
                        if (Camera.focus != null) {
                            Camera.focus.followCamera();
                        } else if (player == actor) {
                            player.followCamera();
                        }
                    }
                }
            }
            idx = drawCursor;
        }
        // Boss logic runs only when the walk reaches the end of the list.
        if (activeBossSlot != -1) {
            bossAi.updateBoss();
        }
    }

    /**
     * Divides bounds {left, top, right, bottom} by 256 into coarse cells, clamps them to the layer
     * and sets one bit per covered cell, at bit y * rowBits + x.
     */
    public static final long buildVisibleMask(short[] bounds) {
        int y;
        int x;
        int maxTx = map.tileLayer.width - 1 >> 8;
        int maxTy = map.tileLayer.height - 1 >> 8;
        int tx2 = bounds[2] >> 8 > maxTx ? maxTx : bounds[2] >> 8;
        if (bounds[3] >> 8 <= maxTy) {
            maxTy = bounds[3] >> 8;
        }
        if (bounds[1] >> 8 >= 0) {
            y = bounds[1] >> 8;
        } else {
            y = 0;
        }
        if (bounds[0] >> 8 >= 0) {
            x = bounds[0] >> 8;
        } else {
            x = 0;
        }
        // one bit per tile, rows of (maxTx + 1) bits
        int rowBits = maxTx + 1;
        // For a 1024×768 layer, maxTx is 3 and rows are 4 bits wide. Bounds x 300 to 700 and y 0
        // to 100 cover cells x 1 to 2 in row 0, giving mask 6.
        long bit = 1L << (y * rowBits);
        long mask = 0L;
        for (int j = y; j <= maxTy; j++) {
            for (int k = x; k <= tx2; k++) {
                mask |= bit << k;
            }
            bit <<= rowBits;
        }
        return mask;
    }

    /**
     * Copies the four bounds shorts at record offset 10 into out and returns out. Callers pass the
     * shared Actor.tempBounds, so the next call overwrites the result.
     */
    public static final short[] readActorPos(int actorIndex, short[] out) {
        System.arraycopy(GameDataTables.actorData, GameDataTables.actorOffsets[actorIndex] + 10, out, 0, 4);
        return out;
    }

    /**
     * Returns the first room whose actor list contains the data index, or -1.
     */
    public static final int findRoomOf(int actorIdx) {
        for (int i = 0; i < GameDataTables.roomCount; i++) {
            for (int j = 0; j < GameDataTables.roomActorCounts[i]; j++) {
                if (GameDataTables.roomActors[i][j] == actorIdx) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Clears the script index of every active actor, then gives each room actor its position in
     * the room list as scriptIndex and runs its first script step. roomActor must already be set,
     * because its parameter 16399 chooses cinema mode 0 for values 0 and 1.
     */
    public static final void startRoom() {
        for (int idx = activeHead; idx >= 0; idx = actorNext[idx]) {
            actors[idx].scriptIndex = -1;
        }
        roomStep = 0;
        roomTick = 0;
        for (int i = 0; i < GameDataTables.roomActorCounts[levelRoom]; i++) {
            short actorIndex = GameDataTables.roomActors[levelRoom][i];
            // getActor activates room participants that are still off screen.
            Actor actor = getActor(actorIndex);
            actor.scriptIndex = i;
            actor.scriptStep = 0;
            actor.runScript();
        }
        if (roomActor.getParam(16399) == 0 || roomActor.getParam(16399) == 1) {
            UiLayout.setCinemaMode(0);
        }
    }

    /**
     * Resets the room indices to -1, deactivates the room's trigger actor if it is active, and
     * sets cinema mode 3. A player that was part of the script is stopped, put back into animation
     * 0, and has its flags masked and extended.
     */
    public static final void endRoom() {
        levelRoom = -1;
        roomStep = -1;
        roomTick = -1;
        short slot;
        if ((slot = actorSlot[roomActorIndex]) >= 0) {
            actors[slot].setActive(false);
        }
        roomActorIndex = -1;
        roomActor = null;
        UiLayout.setCinemaMode(3);
        if (player.scriptIndex >= 0) {
            player.halt();
            player.setAnimation(0, -1, true);
            player.flags &= 805306623;
            player.addFlags(1077936128);
        }
    }

    public static final void finishRoom() {
        // Runs whole level ticks inside one frame until the room ends, fast-forwarding the script.
        while (levelRoom >= 0 && roomStep >= 0) {
            updateLevel();
        }
    }

    public static final void checkExit(boolean wasInRoom) {
        // Flag 4096 skips a room only when roomActor's parameter 16399 is 0 and the room was
        // already running before this tick.
        if (roomActor != null && roomActor.getParam(16399) == 0 && wasInRoom && InputManager.isPressed(4096)) {
            finishRoom();
        }
    }

    public static final void stepRoom() {
        // The first call after a room is set starts it and does not advance a step.
        if (roomStep < 0) {
            startRoom();
            return;
        }
        // In slow mode the step advances on every third tick, and otherwise on every tick with
        // roomTick += 3. Either way roomTick stays near three times roomStep.
        if (UiLayout.slowScript) {
            roomTick++;
            if (roomTick % 3 == 0) {
                roomStep++;
            }
        } else {
            roomTick += 3;
            roomStep++;
        }
        // When the script length is reached the room ends, and screen 19 returns to where it was
        // opened from.
        if (roomStep >= GameDataTables.roomLengths[levelRoom]) {
            endRoom();
            if (screen == 19) {
                changeScreen(lastScreen);
            }
        } else if (roomActor.getParam(16399) == 2 || roomActor.getParam(16399) == 1) {
            Camera.update(true);
            if (roomActor.getParam(16399) == 1) {
                player.followCamera();
            }
        } else {
            Camera.targetX = roomActor.posX >> 8;
            Camera.targetY = roomActor.posY >> 8;
            if (roomActor.scriptStep == 0) {
                Camera.update(true);
            } else {
                Camera.update(false);
            }
        }
    }

    public static final void changeLevel(int levelIndex, int x, int y, int direction, boolean toggle) {
        // Live actor state for the current level is written into its records and into savedState
        // before levelId changes. Mode 2 makes endLevel restore it when the level is entered
        // again.
        spawnX = x;
        spawnY = y;
        spawnDirection = direction;
        saveFlag = toggle;
        saveActors();
        storeActorStates(levelId);
        mode = 2;
        setLevel(levelIndex);
    }

    private static void setLevel(int levelIndex) {
        // prevLevel tells load step 1 which level's files to drop.
        prevLevel = levelId;
        levelId = levelIndex;
        changeScreen(3);
    }

    private static final void saveActors() {
        // For active actors with the save flag bits, writes flags, pixel position, direction and
        // action into record properties 2, 8, 9, 7 and 3, the same ids restoreState mirrors back.
        for (int idx = activeHead; idx >= 0; idx = actorNext[idx]) {
            Actor actor = actors[idx];
            if (actor != null && actor.hasFlags(-2147483628)) {
                Actor.setProperty(actor.dataIndex, (short) 2, actor.flags);
                Actor.setProperty(actor.dataIndex, (short) 8, actor.posX >> 8);
                Actor.setProperty(actor.dataIndex, (short) 9, actor.posY >> 8);
                Actor.setProperty(actor.dataIndex, (short) 7, actor.direction);
                Actor.setProperty(actor.dataIndex, (short) 3, actor.action);
            }
        }
    }

    private static final void storeActorStates(int level) {
        int idx = activeHead;
        while (idx >= 0) {
            Actor actor = actors[idx];
            byte[][] saveData;
            // saveFields returns {property ids, stat indices}. Values are packed in that order
            // into one short array, so {{8, 9}, {1}} stores {getParam(8), getParam(9), stats[1]}.
            // Either row may be null.
            if (actor != null && actor.hasFlags(-2147483628) && (saveData = actor.saveFields()) != null) {
                if (saveData.length != 2) {
                    System.out.println("ERROR: " + actor + ", 获得保存信息出错！约定返回为2维数组");
                } else {
                    int length0 = saveData[0] == null ? 0 : saveData[0].length;
                    int length1 = saveData[1] == null ? 0 : saveData[1].length;
                    short[] saveList = new short[length0 + length1];
                    int pos = 0;
                    if (saveData[0] != null) {
                        for (int i = 0; i < length0; i++) {
                            saveList[pos++] = actor.getParam(saveData[0][i]);
                        }
                    }
                    if (saveData[1] != null) {
                        for (int i = 0; i < length1; i++) {
                            saveList[pos++] = actor.stats[saveData[1][i]];
                        }
                    }
                    storeState(0, level, actor.dataIndex, saveList);
                }
            }
            idx = actorNext[idx];
        }
    }

    // key layout: bits 30-31 type, bits 24-29 level, bits 0-23 index
    public static final int packKey(int type, int level, int index) {
        // Fields are masked before packing, so out-of-range values wrap. packKey(0, 3, 17) gives 3
        // << 24 | 17 = 50331665, and types 2 and 3 set the sign bit.
        return (type & 3) << 30 | (level & 0x3f) << 24 | index & 0xffffff;
    }

    public static final void storeState(int type, int level, int index, short[] values) {
        // A later store under the same type, level and index replaces the earlier one.
        savedState.put(String.valueOf(packKey(type, level, index)), values);
    }

    /**
     * Applies every saved entry whose level bits match. Type 0 entries restore actors that
     * currently hold a slot, reading values in the same order storeActorStates packed them.
     * Entries for inactive actors are skipped.
     */
    private static final void restoreState(int level) {
        Enumeration iter = savedState.keys();
        while (iter.hasMoreElements()) {
            String key = (String) iter.nextElement();
            int keyInt = Integer.parseInt(key);
            if (level == (keyInt >> 24 & 0x3f)) {
                int type = keyInt >> 30 & 3;
                int index = keyInt & 0xffffff;
                short[] list = (short[]) savedState.get(key);
                switch (type) {
                    case 0: {
                        if (actorSlot[index] < 0) {
                            continue;
                        }
                        Actor actor;
                        byte[][] saveData;
                        if ((actor = actors[actorSlot[index]]) != null && actor.hasFlags(-2147483628) && (saveData = actor.saveFields()) != null) {
                            int listIndex = 0;
                            if (saveData[0] != null) {
                                int length = saveData[0].length;
                                for (int i = 0; i < length; i++) {
                                    short value = list[listIndex++];
                                    Actor.setProperty(actor.dataIndex, saveData[0][i], value);
                                    // Properties 2, 8, 9, 7 and 3 are also copied into the live
                                    // actor, with positions turned back into 8.8.
                                    if (saveData[0][i] == 2) {
                                        actor.flags = value;
                                    } else if (saveData[0][i] == 8) {
                                        actor.posX = value << 8;
                                    } else if (saveData[0][i] == 9) {
                                        actor.posY = value << 8;
                                    } else if (saveData[0][i] == 7) {
                                        actor.direction = value;
                                        actor.setDirection(actor.direction);
                                    } else if (saveData[0][i] == 3) {
                                        actor.action = value;
                                        actor.setAction(actor.action);
                                    }
                                }
                            }
                            // Stats are restored only when the actor lacks the tested flag bits
                            // and a stat list exists.
                            if (actor.hasFlags(-2147483520) || saveData[1] == null) {
                                continue;
                            }
                            int length = saveData[1].length;
                            for (int i = 0; i < length; i++) {
                                actor.stats[saveData[1][i]] = list[listIndex++];
                            }
                        }
                        continue;
                    }
                    case 1:
                        // Type 1 entries carry two 12-bit fields in the index, so 0x005003 gives 5
                        // and 3, and the list supplies the other two setTile arguments.
                        map.tileLayer.setTile(list[0], index >> 12 & 0xfff, index & 0xfff, list[1]);
                        continue;
                    default:
                        continue;
                }
            }
        }
    }

    /**
     * Loads each HUD and frame image only if it is missing. Mirrored or rotated copies are made
     * with Image.createImage transforms, where 1 is TRANS_MIRROR_ROT180, 2 is TRANS_MIRROR and 3
     * is TRANS_ROT180. The mirrored arrow is the right-hand arrow on the title menu.
     */
    public static final void loadImages() {
        if (hudImages == null) {
            hudImages = new Image[9];
        }
        if (hudImages[0] == null) {
            hudImages[0] = TextBox.loadImage("face");
        }
        if (hudImages[8] == null) {
            hudImages[8] = TextBox.loadImage("r_hp");
        }
        if (hudImages[2] == null) {
            hudImages[2] = TextBox.loadImage("hp");
        }
        if (hudImages[3] == null) {
            hudImages[3] = TextBox.loadImage("suzi");
        }
        if (hudImages[6] == null) {
            hudImages[6] = TextBox.loadImage("shoulei");
        }
        if (hudImages[7] == null) {
            hudImages[7] = TextBox.loadImage("fengshu");
        }
        if (borderImages == null) {
            borderImages = new Image[4];
        }
        if (borderImages[0] == null) {
            borderImages[0] = TextBox.loadImage("border");
            int width = borderImages[0].getWidth();
            int height = borderImages[0].getHeight();
            borderImages[1] = Image.createImage(borderImages[0], 0, 0, width, height, 1);
            borderImages[2] = Image.createImage(borderImages[0], 0, 0, width, height, 2);
            borderImages[3] = Image.createImage(borderImages[0], 0, 0, width, height, 3);
        }
        if (leftEdgeImages == null) {
            leftEdgeImages = new Image[2];
        }
        if (leftEdgeImages[0] == null) {
            leftEdgeImages[0] = TextBox.loadImage("L_edge");
            int width = leftEdgeImages[0].getWidth();
            int height = leftEdgeImages[0].getHeight();
            leftEdgeImages[1] = Image.createImage(leftEdgeImages[0], 0, 0, width, height, 3);
        }
        if (topEdgeImages == null) {
            topEdgeImages = new Image[2];
        }
        if (topEdgeImages[0] == null) {
            topEdgeImages[0] = TextBox.loadImage("T_edge");
            int width = topEdgeImages[0].getWidth();
            int height = topEdgeImages[0].getHeight();
            topEdgeImages[1] = Image.createImage(topEdgeImages[0], 0, 0, width, height, 3);
        }
        if (arrowImages == null) {
            arrowImages = new Image[2];
        }
        if (arrowImages[0] == null) {
            arrowImages[0] = TextBox.loadImage("arrow");
            int width = arrowImages[0].getWidth();
            int height = arrowImages[0].getHeight();
            arrowImages[1] = Image.createImage(arrowImages[0], 0, 0, width, height, 2);
        }
        if (numImages == null) {
            numImages = new Image[2];
        }
        if (numImages[0] == null) {
            numImages[0] = TextBox.loadImage("num1");
        }
        if (numImages[1] == null) {
            numImages[1] = TextBox.loadImage("num2");
        }
    }

    public static final void drawHudFace(Graphics g) {
        Actor actor = player;
        // Draws nothing until the face image exists.
        if (hudImages[0] != null) {
            g.drawImage(hudImages[0], 0, 0, 20);
            int height = hudImages[2].getHeight();
            // The HP bar is cut to the ratio stats[1] / stats[2]. With a 60 px image, 45 of 90
            // shows 30 px, and the bar is skipped at zero or below.
            int hpWidth = hudImages[2].getWidth() * actor.stats[1] / actor.stats[2];
            if (actor.stats[1] > 0) {
                g.drawRegion(hudImages[2], 0, 0, hpWidth, height, 0, 38, 31, 20);
            }
            // The digit strip holds ten glyphs, so one glyph is a tenth of its width. The score is
            // right-aligned to x 238.
            int imgWidth = hudImages[3].getWidth() / 10;
            int scoreWidth = String.valueOf(PlayerActor.score).length() * imgWidth;
            int[] scoreBox = {0, 238 - scoreWidth, 30};
            TextBox.drawNumber(g, hudImages[3], String.valueOf(PlayerActor.score), scoreBox);
            int countWidth = String.valueOf(player.stats[37]).length() * imgWidth;
            int countX;
            // Below 100 points the stats[37] counter is right-aligned at 237 and its icon sits
            // beside it. Otherwise the counter moves to the middle of the space right of the
            // score, and the icon sits beside the score. With 8 px glyphs and score 1250, the
            // score starts at 206 and the counter at 206 + 31 / 2 - 5 = 216.
            if (PlayerActor.score < 100) {
                countX = 237 - countWidth;
            } else {
                countX = scoreBox[1] + (240 - scoreBox[1] - 3) / 2 - 5;
            }
            int[] countBox = {0, countX, 10};
            TextBox.drawNumber(g, hudImages[3], String.valueOf(player.stats[37]), countBox);
            if (PlayerActor.score < 100) {
                g.drawImage(hudImages[6], countBox[1], 8, 24);
                return;
            }
            g.drawImage(hudImages[6], scoreBox[1], 8, 24);
        }
    }

    /**
     * New-game reset: zeroes every item count and switch, drops all saved level state and clears
     * the score.
     */
    public static final void clearSavedState() {
        for (int i = 0; i < PlayerProgress.itemCounts.length; i++) {
            PlayerProgress.itemCounts[i] = 0;
        }
        for (int i = 0; i < PlayerProgress.switchStates.length; i++) {
            PlayerProgress.switchStates[i] = 0;
        }
        savedState.clear();
        PlayerActor.score = 0;
    }

    private static void updateAttrPage() {
        if (InputManager.isPressed(8192)) {
            changeScreen(4);
        }
    }

    /**
     * Prints player stats at fixed spots on the attribute background. The selected item's text
     * scrolls 2 units per frame and restarts once it has moved past the width drawScrolling
     * reports.
     */
    private static void drawAttrPage(Graphics g) {
        g.drawImage(attrBackground, 0, 0, 0);
        g.setColor(0);
        g.drawString(player.stats[19] + "", 141, 36, 0);
        g.drawString(player.stats[7] + "/" + player.stats[15], 141, 59, 0);
        g.drawString(player.stats[1] + "/" + player.stats[2], 76, 92, 0);
        g.drawString(player.stats[3] + "/" + player.stats[4], 76, 112, 0);
        g.drawString(player.stats[5] + "", 76, 134, 0);
        g.drawString(player.stats[6] + "", 76, 155, 0);
        if (attrIndex >= 0) {
            attrScroll -= 2;
            if (-attrScroll > ScrollText.drawScrolling(g, PlayerProgress.itemTexts[(attrIndex * 2) + 1], attrScroll, attrScrollRange[0], attrScrollRange[1], attrScrollRange[2], attrScrollRange[3], 20)) {
                attrScroll = attrScrollRange[3];
            }
        }
    }

    private static void initAttrPage() {
        if (attrBackground == null) {
            attrBackground = TextBox.loadImage("UIshuxing");
        }
        // A negative item index turns off the scrolling description.
        attrIndex = PlayerProgress.currentItem();
        attrScroll = attrScrollRange[3];
    }

    public final void hideNotify() {
        // During purchase screens the thread sleeps 500 ms and the game is not paused. The exit
        // screen and TextRenderer.pauseDisabled also suppress pausing.
        if (screen == 29 || screen == 111) {
            try {
                Thread.sleep(500L);
            } catch (Exception e) {
            }
        }
        if (screen == 8 || screen == 29 || screen == 111 || TextRenderer.pauseDisabled) {
            return;
        }
        // Pausing stops music, drops held keys and puts the player into animation 0 on play screen
        // 4. paint then shows the pause overlay until the back key is pressed.
        paused = true;
        if (SoundManager.enabled) {
            SoundManager.stop();
        }
        InputManager.clear();
        if (screen == 4) {
            player.setAnimation(0, -1, true);
        }
    }

    public final void showNotify() {
        // Held-key state is cleared when the canvas becomes visible again.
        InputManager.clear();
    }

    public static final void initRankTable() {
        UiLayout.panel = UiLayout.createPanel(10, 16, 220, 288, 1, UiLayout.panelStyle, 3);
    }

    public static final void resetRank() {
        textLines = null;
        pageIndex = 0;
        UiLayout.reset();
    }

    public static final void updateRankInput() {
        // Either key saves the game and returns to the pause menu when the table was opened from
        // it, or to the title otherwise.
        if (InputManager.isPressed(4096)) {
            GameStats.save("CS_GAME", 1);
            if (lastScreen == 7) {
                changeScreen(7);
            } else {
                changeScreen(2);
            }
        }
        if (InputManager.isPressed(8192)) {
            GameStats.save("CS_GAME", 1);
            if (lastScreen == 7) {
                changeScreen(7);
                return;
            }
            changeScreen(2);
        }
    }

    public static final void drawRank(Graphics g) {
        clearScreen(g, 0);
        UiLayout.drawPanels(g);
        int x = FontMetrics.centerX;
        int y = UiLayout.panelRects[UiLayout.panel][2] + 10;
        String headTitle = "排行榜";
        Font font = FontMetrics.mainFont;
        int titleWidth = font.stringWidth(headTitle);
        g.setColor(2302755);
        // A rule is drawn under the title, from a quarter to three quarters of the screen width.
        g.drawLine(x / 2, y + 20, (x / 2) + x, y + 20);
        UiLayout.drawOverlay(g);
        TextBox.drawOutlined(g, headTitle + ":", (240 - titleWidth) / 2, y, 0, 0, 10180602);
        g.setColor(4252415);
        // Six rows, 20 px apart, each holding a name and its score, centred horizontally as one
        // string.
        for (int i = 0; i < 6; i++) {
            int itemWidth = font.stringWidth(scores[i] + ": ") + font.stringWidth(playerNames[i]);
            g.drawString(playerNames[i] + ": ", (240 - itemWidth) / 2, y + 20 + (i * 20), 0);
            g.drawString(scores[i] + "", ((240 - itemWidth) / 2) + font.stringWidth(playerNames[i]) + 3, y + 20 + (i * 20), 0);
        }
        g.setColor(16777215);
        TextBox.drawOutlined(g, FontMetrics.softkeyLabels[1], 225, 295, 40, 2302755, 16777215);
    }

    public static final void resetEnding() {
        textLines = null;
        pageIndex = 0;
        UiLayout.reset();
    }

    private static void drawEnding(Graphics g) {
        clearScreen(g, 0);
        g.setColor(16777215);
        g.drawString("恭喜通关！", FontMetrics.centerX, FontMetrics.centerY, 33);
        g.drawString("返回", 235, 315, 40);
    }

    private static void updateEndingInput() {
        if (InputManager.isPressed(8192)) {
            InputManager.clear();
            changeScreen(2);
        }
    }

    private static void initStory() {
        // Starts on page 2, with a transition and story mode only when the image loaded.
        background = TextBox.loadImage("story");
        storyStage = 2;
        if (background != null) {
            UiLayout.startTransition(0, 0, 240, 0, 16, false);
            UiLayout.setStoryMode((byte) 0);
        }
    }

    private static void resetStory() {
        storyReady = false;
        storyStage = 2;
        background = null;
        resetStoryText();
    }

    private static void updateStoryStep() {
        advanceStory();
    }

    private static void drawStory(Graphics g) {
        clearScreen(g, 0);
        if (background != null) {
            g.drawImage(background, 0, 0, 20);
        }
        // The text box starts under the image and is 20 px narrower than it. Page 2 shows the
        // first paragraph and page 1 the second.
        if (storyStage == 2) {
            drawTextBlock(g, "某商业大厦遭到恐怖分子劫持，大厦内的人员成为人质，劫匪要求政府在24个小时之内交出大量赎金并提供直升飞机供他们逃跑。由于劫匪的火力强大和街道的封闭地形，整个商业大厦被严密的防守起来.", new int[]{0, 0, background.getHeight(), background.getWidth() - 20, 0}, 0);
            return;
        }
        drawTextBlock(g, "此时我们的主角，一名便衣警察阿潮孤军深入，误打误撞，智取贼寇，解救了大量人质。究竟特警阿潮能不能在24小时之内歼灭匪首呢？", new int[]{0, 0, background.getHeight(), background.getWidth() - 20, 0}, 0);
    }

    public static final void resetStoryText() {
        pageInDialog = 0;
        lineInPage = 0;
        pageTotal = 0;
        lineTotal = 0;
        typeChar = 0;
        textLines = null;
    }

    public static final void advanceStory() {
        // When page 2 is read, the second image loads and the typewriter resets for page 1.
        // storyReady is cleared first, so the page-1 check below cannot fire in the same call.
        // When page 1 is read, a new game starts at level 0.
        if (storyStage == 2 && storyReady) {
            background = TextBox.loadImage("story2");
            storyReady = false;
            resetStoryText();
            storyStage--;
        }
        if (storyStage == 1 && storyReady) {
            clearSavedState();
            mode = 0;
            setLevel(0);
        }
    }

    /**
     * Typewriter for one block of text, rewrapped on every call, five lines per page. The current
     * line shows its first typeChar characters and earlier lines show in full. Returns true only
     * once, when the key is pressed on the last page.
     */
    public static final boolean drawTextBlock(Graphics g, String content, int[] box, int outlineColor) {
        if (content == null) {
            System.out.println("m_showString is null");
            return false;
        }
        int x = box[1] + 4;
        int y = box[2] + 4;
        int maxW = box[3];
        textLines = TextBox.wrapText(content, FontMetrics.mainFont, maxW);
        lineTotal = textLines.length;
        // Pages round up: 12 lines give 3 pages, and the last page has 12 % 5 = 2 rows.
        if (lineTotal % 5 == 0) {
            pageTotal = lineTotal / 5;
        } else {
            pageTotal = (lineTotal / 5) + 1;
        }
        TextBox.drawOutlined(g, textLines[lineInPage + (pageInDialog * 5)].substring(0, typeChar), x, y + (lineInPage * FontMetrics.lineHeight), 20, 16777215, 2302755);
        if (lineInPage > 0) {
            for (int j = 0; j < lineInPage; j++) {
                TextBox.drawOutlined(g, textLines[j + (pageInDialog * 5)], x, y + (j * FontMetrics.lineHeight), 20, 16777215, 2302755);
            }
        }
        int lineLength = textLines[lineInPage + (pageInDialog * 5)].length();
        int pageRows = lineTotal >= (pageInDialog + 1) * 5 ? 5 : lineTotal % 5;
        // A press while a line is still typing jumps to the last row of the page, shown in full.
        if (typeChar != lineLength && InputManager.isPressed(16384)) {
            lineInPage = pageRows - 1;
            typeChar = textLines[lineInPage + (pageInDialog * 5)].length();
            InputManager.clear();
            return false;
        }
        if (typeChar <= lineLength) {
            typeChar++;
        }
        if (typeChar > lineLength) {
            lineInPage++;
            if (lineInPage < pageRows) {
                typeChar = 0;
            }
            // When the page is complete it holds on the last row until flag 16384 turns it.
            // Turning past the last page keeps that page on screen and raises storyReady.
            if (lineInPage == pageRows && pageInDialog < pageTotal) {
                lineInPage = pageRows - 1;
                typeChar = lineLength;
                if (InputManager.isPressed(16384)) {
                    lineInPage = 0;
                    pageInDialog++;
                    typeChar = 0;
                    if (pageInDialog == pageTotal) {
                        pageInDialog = pageTotal - 1;
                        lineInPage = pageRows - 1;
                        typeChar = lineLength;
                        storyReady = true;
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    public static final boolean hasFlag(byte flag) {
        // Tests whether any bit of flag is set in the level's flags.
        if ((GameDataTables.levelFlags & flag) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Rebinds an existing boss, or finds the first class-200 actor while scanning from the end,
     * takes its slot from record word 15 and starts it. Finding the boss resets k so the scan
     * starts over from the end, which picks up class 52 and 201 actors already passed.
     */
    public static final void updateBossTarget() {
        boolean foundBoss = false;
        if (activeBossSlot != -1) {
            foundBoss = true;
            bossAi.bind(activeBossSlot);
            bossAi.targetIndex = -1;
            bossAi.phase = bossAi.getParam(5);
            bossAi.start();
        }
        for (int k = GameDataTables.actorCount - 1; k >= 0; k--) {
            short typeId = GameDataTables.actorData[GameDataTables.actorOffsets[k]];
            short classId = GameDataTables.classIds[typeId];
            if (classId == 200 && !foundBoss) {
                activeBossSlot = GameDataTables.actorData[15 + GameDataTables.actorOffsets[k]];
                bossAi.bind(activeBossSlot);
                bossAi.targetIndex = -1;
                bossAi.phase = bossAi.getParam(5);
                bossAi.start();
                // rescan all actors now that the boss is known
                k = GameDataTables.actorCount;
                foundBoss = true;
            } else if ((classId == 52 || classId == 201) && foundBoss) {
                // freeHead is read before getActor because activation takes the shell at freeHead,
                // so index names the new slot. The cast to NpcActor relies on initActor mapping
                // classes 52 and 201 to NpcActor.
                int index = freeHead;
                NpcActor npc;
                if (actorSlot[k] >= 0) {
                    index = actorSlot[k];
                    npc = (NpcActor) actors[index];
                } else {
                    npc = (NpcActor) getActor(k);
                }
                // Only NPCs whose bossIndex matches the bound boss's data index become its
                // minions.
                if (npc.bossIndex == bossAi.dataIndex) {
                    bossAi.addMinion(index);
                }
            }
        }
    }

    private void loadHelpAbout() {
        // Reads a count followed by that many UTF strings for help, then the same for about. On
        // error the trace is printed and later entries stay unset.
        DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/bin/help_about.bin"));
        try {
            int helpCount = dis.readInt();
            helpLines = new String[helpCount];
            for (int i = 0; i < helpCount; i++) {
                helpLines[i] = dis.readUTF();
            }
            int aboutCount = dis.readInt();
            aboutLines = new String[aboutCount];
            for (int j = 0; j < aboutCount; j++) {
                aboutLines[j] = dis.readUTF();
            }
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accessors the loader thread uses to test and advance the shared step counter.
     */
    public static final int getLoadStep() {
        return loadStep;
    }

    public static final int runLoadStep() {
        return doLoadStep();
    }

    /**
     * Loads common data, text, styles and HUD images first, because the title screen draws the
     * arrows. Empty rank slots get blank names and zero scores. Music starts off until the sound
     * prompt or logo decides, the settings entries are filled in, and the loop thread starts only
     * after the first screen is set and the save is loaded.
     */
    public GameCanvas() {
        setFullScreenMode(true);
        gameData.loadCommon();
        loadHelpAbout();
        PlayerProgress.init();
        gameData.loadDialogs();
        gameData.loadStyles();
        loadImages();
        for (int k = 0; k < playerNames.length; k++) {
            if (playerNames[k] == null) {
                playerNames[k] = "";
                scores[k] = 0;
            }
        }
        uiManager = new TextRenderer(240, 320);
        TextRenderer.configureKeys(1, 2, 6, 7);
        uiManager.setup(true, false, true, CMIDlet.instance);
        mainMenuItems = TextRenderer.adjustMenu(mainMenuItems);
        SoundManager.enabled = false;
        pauseMenuItems[2] = "游戏设置";
        mainMenuItems[3] = "游戏设置";
        new PayManager();
        changeScreen(0);
        GameStats.load("CS_GAME", 1);
        new Thread(this).start();
    }

    static {
        // All four pool arrays are 130 long, matching the count initActorLists chains. prevLevel
        // starts at -1 so the first load has nothing to unload, and running starts true so the
        // loop thread runs once it is started.
        killCount = 0;
        shakeTicks = 0;
        shaking = false;
        running = true;
        prevLevel = -1;
        levelId = 0;
        actors = new Actor[130];
        actorNext = new int[130];
        actorPrev = new int[130];
        sortNext = new int[130];
        MapManager.prepare();
        pendingClassId = -1;
        shakeFlash = false;
        flashTick = 0;
        needsRedraw = true;
        savedState = new Hashtable();
        attrScroll = 0;
        attrScrollRange = new int[]{29, 213, 176, 76};
        continueFlag = 0;
        paused = false;
        scores = new int[6];
        playerNames = new String[6];
        bossAi = new BossActor();
        bossActive = false;
        bossKills = 0;
        helpLines = null;
        aboutLines = null;
    }
}

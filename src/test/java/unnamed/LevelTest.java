/*
 * Walks one game through level 0 in name order: a new game, movement and scrolling, an
 * interruption, the pause menu, quitting to the title and a continue. The tests share state, so b
 * relies on the game a starts and f on the title round trip of e. newGame and x are reused by
 * other test classes.
 */
package unnamed;

import static harness.MicroEmuRunner.frames;
import static harness.MicroEmuRunner.hold;
import static harness.MicroEmuRunner.tap;
import static harness.MicroEmuRunner.waitScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

import harness.MicroEmuRunner;

@RunWith(MicroEmuRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelTest {

    /**
     * Starts a game from the title; with an existing save item 0 asks for confirmation, which -6
     * accepts, then three frames let the level settle after screen 4 appears.
     */
    static void newGame() throws Exception {
        TitleMenuTest.title();
        TitleMenuTest.select(0);
        if (GameCanvas.showingConfirm) {
            tap(-6, 2);
        }
        assertEquals(4, waitScreen(4));
        frames(3);
    }

    static int x() {
        // posX is fixed point with 8 fraction bits: 40 << 8 = 10240 reads back as 40.
        return GameCanvas.player.posX >> 8;
    }

    @Test
    public void a_newGameLoadsLevelZeroAndSaves() throws Exception {
        newGame();
        assertEquals(0, GameCanvas.levelId);
        // 40, 200 is the player record's position in level 0 of MakeData.
        assertEquals(40, x());
        assertEquals(100, GameCanvas.player.stats[1]);
        assertTrue(GameStats.hasSave());
        // Slot 3 is the hostage record, flagged ALWAYS in MakeData, so it is live at once; slot 2,
        // the shooter at x 430 without that flag, is not yet.
        assertTrue(GameCanvas.actorSlot[3] >= 0);
        assertTrue(GameCanvas.actorSlot[2] < 0);
    }

    @Test
    public void b_movingWalksStopsAtWallsAndScrollsAndMakesActors() throws Exception {
        hold(-4, 40);
        assertTrue(x() > 120);
        assertEquals(1, GameCanvas.player.direction);
        assertTrue(Camera.x > 0);
        // Walking right past x 120 brings the close fighter at x 260 into a slot.
        assertTrue(GameCanvas.actorSlot[1] >= 0);
        hold(-2, 60);
        int y = GameCanvas.player.posY >> 8;
        // Row 19 is wall, so the player stops above 19 * 16 = 304; the lower bound 300 shows it
        // got close.
        assertTrue(y > 300 && y < 19 * 16);
        hold(-3, 60);
        assertEquals(-1, GameCanvas.player.direction);
        assertEquals(0, Camera.x);
        // Back at the left edge the camera returns to 0 and the ALWAYS hostage still holds its
        // slot.
        assertTrue(GameCanvas.actorSlot[3] >= 0);
    }

    @Test
    public void c_interruptionPausesAndActorsDrawInDepthOrder() throws Exception {
        ((GameCanvas) MicroEmuRunner.current()).hideNotify();
        assertTrue(GameCanvas.paused);
        frames(2);
        // Drawing builds the sortNext chain; each actor with flag 8 (SHOWN in MakeData) must be
        // followed by one of equal or greater depth.
        GameCanvas.drawActors(Image.createImage(240, 320).getGraphics());
        for (int i = GameCanvas.activeHead; i >= 0; i = GameCanvas.actorNext[i]) {
            int next = GameCanvas.sortNext[i];
            if (GameCanvas.actors[i].hasFlags(8) && next >= 0) {
                assertTrue(GameCanvas.actors[next].depth >= GameCanvas.actors[i].depth);
            }
        }
        tap(-7, 2);
        assertFalse(GameCanvas.paused);
    }

    @Test
    public void d_pauseMenuHelpSettingsAndBack() throws Exception {
        tap(-7, 2);
        assertEquals(7, waitScreen(7));
        // Item 1 opens help (9), item 2 the music setting (21), item 3 the prompt (99) that e
        // answers with -6 to reach the title; -7 returns to 7 each time and menuIndex is kept, so
        // one -2 step reaches the next item.
        GameCanvas.menuIndex = 0;
        tap(-2, 2);
        tap(-5, 2);
        assertEquals(9, waitScreen(9));
        tap(-7, 2);
        assertEquals(7, waitScreen(7));
        tap(-2, 2);
        tap(-5, 2);
        assertEquals(21, waitScreen(21));
        tap(-7, 2);
        assertEquals(7, waitScreen(7));
        tap(-2, 2);
        tap(-5, 2);
        assertEquals(99, waitScreen(99));
        tap(-7, 2);
        assertEquals(7, waitScreen(7));
        // Item 0 with -5 resumes play.
        GameCanvas.menuIndex = 0;
        tap(-5, 2);
        assertEquals(4, waitScreen(4));
    }

    @Test
    public void e_backToTitleThenNewGameLoadsAgainWithFirstValues() throws Exception {
        // Score and ammo are changed first so the new game below can show they were reset.
        GameCanvas.player.addScore(130);
        PlayerActor.ammo[1] = 5;
        tap(-7, 2);
        GameCanvas.menuIndex = 3;
        tap(-5, 2);
        assertEquals(99, waitScreen(99));
        tap(-6, 2);
        assertEquals(2, waitScreen(2));
        // Leaving to the title unloads the level tables.
        assertTrue(GameDataTables.actorData == null && GameDataTables.animations[0] == null);
        TitleMenuTest.select(0);
        // A save exists now, so a new game asks first; -7 declines and stays on the title.
        assertTrue(GameCanvas.showingConfirm);
        tap(-7, 2);
        assertFalse(GameCanvas.showingConfirm);
        assertEquals(2, GameCanvas.screen);
        newGame();
        assertTrue(GameDataTables.animations[0] != null && GameCanvas.player.sprite != null);
        // Fresh values: stats[19] back to 1, stats[7] to 0 and weapon 1 to 60 rounds.
        assertEquals(1, GameCanvas.player.stats[19]);
        assertEquals(0, GameCanvas.player.stats[7]);
        assertEquals(60, PlayerActor.ammo[1]);
    }

    @Test
    public void f_continueRestoresTheLevelStartSave() throws Exception {
        PlayerActor.score = 321;
        // Saves score 321 as the level-start save, then changes it to 5 so the continue must
        // restore it.
        GameStats.save("CS_GAME", 1);
        PlayerActor.score = 5;
        tap(-7, 2);
        GameCanvas.menuIndex = 3;
        tap(-5, 2);
        // -7 opens the pause menu, item 3 with -5 the prompt, and -6 confirms the return to the
        // title.
        tap(-6, 2);
        assertEquals(2, waitScreen(2));
        TitleMenuTest.select(1);
        assertEquals(4, waitScreen(4));
        // Continue puts the game in mode 1.
        assertEquals(1, GameCanvas.mode);
        assertEquals(321, PlayerActor.score);
    }
}

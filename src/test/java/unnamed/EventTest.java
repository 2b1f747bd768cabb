/*
 * Walks the player through level 0's scripted events in name order, each test relying on the state
 * the earlier ones left: a hostage dialog, a choice, a pick-up, a switch that opens a gate, doors
 * between levels, then level 1's bomb countdown and boss room. Tests move the player with goTo,
 * tap raw key codes and wait on GameCanvas.screen values.
 */
package unnamed;

import static harness.MicroEmuRunner.frames;
import static harness.MicroEmuRunner.tap;
import static harness.MicroEmuRunner.waitScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

import harness.MicroEmuRunner;

@RunWith(MicroEmuRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EventTest {

    static void goTo(final int x, final int y) throws Exception {
        FightTest.paused(new Runnable() {
            public void run() {
                GameCanvas.player.setPosition(x, y);
                GameCanvas.player.protectTime = 10000;
            }
        });
    }

    static Actor actor(int record) {
        // actorSlot maps a data record to its live slot in GameCanvas.actors.
        return GameCanvas.actors[GameCanvas.actorSlot[record]];
    }

    static boolean spent(int record) {
        // A record counts as spent when bit 2 of the third entry of its data in actorData is set.
        return (GameDataTables.actorData[GameDataTables.actorOffsets[record] + 2] & 2) != 0;
    }

    static void waitFor(int screen) throws Exception {
        // Polls at most 200 frames, then asserts so that a miss reports the screen actually
        // reached.
        for (int i = 0; i < 200 && GameCanvas.screen != screen; i++) {
            frames(1);
        }
        assertEquals(screen, GameCanvas.screen);
    }

    @Test
    public void a_hostageTalksWithPortraitAndFaceThenLeaves() throws Exception {
        LevelTest.newGame();
        goTo(150, 140);
        assertEquals(15, waitScreen(15));
        frames(6);
        assertTrue(GameCanvas.dialogWidget != null);
        assertEquals(3, actor(3).action);
        tap(-5, 3);
        assertEquals("谢谢你！我这就离开这里。", GameCanvas.dialogText);
        frames(5);
        tap(-5, 3);
        waitFor(4);
        // Leaving takes a while after the dialog closes, so this polls up to 100 frames.
        for (int i = 0; i < 100 && !spent(3); i++) {
            frames(1);
        }
        assertTrue(spent(3) && !actor(3).hasFlags(8));
    }

    @Test
    public void b_spentHostageDoesNotTalkAgain() throws Exception {
        goTo(150, 140);
        frames(10);
        assertEquals(4, GameCanvas.screen);
    }

    @Test
    public void c_choiceWrapsAndItsAnswerPicksTheReply() throws Exception {
        goTo(338, 200);
        assertEquals(18, waitScreen(18));
        frames(6);
        // From the first option, one -1 press must land on answer 3, which the test name reads as
        // wrapping.
        tap(-1, 2);
        tap(-5, 2);
        assertEquals(3, GameDataTables.talkResults[0]);
        waitFor(15);
        assertEquals("支援还要很久，只能靠自己了。", GameCanvas.dialogText);
        frames(5);
        tap(-5, 2);
        waitFor(4);
        assertTrue(spent(4));
    }

    @Test
    public void d_pickUpAddsFirstAidAndAttributePageShowsIt() throws Exception {
        goTo(480, 270);
        assertEquals(15, waitScreen(15));
        frames(5);
        tap(-5, 2);
        waitFor(4);
        assertEquals(1, PlayerProgress.itemCounts[0]);
        assertEquals(0, PlayerProgress.currentItem());
        tap('#', 2);
        assertEquals(20, waitScreen(20));
        tap(-7, 2);
        assertEquals(4, waitScreen(4));
    }

    @Test
    public void e_switchOpensTheGatePansAndSaysSo() throws Exception {
        // The gate tile is 2 before the switch and 0 as soon as screen 17 shows.
        assertEquals(2, GameCanvas.map.tileLayer.getTile(1, 40, 10));
        goTo(580, 120);
        assertEquals(17, waitScreen(17));
        assertEquals(0, GameCanvas.map.tileLayer.getTile(1, 40, 10));
        waitFor(15);
        assertTrue(Camera.x > 400);
        frames(5);
        tap(-5, 2);
        waitFor(4);
        assertEquals(1, PlayerProgress.switchStates[0]);
    }

    @Test
    public void f_doorsKeepTheLevelsState() throws Exception {
        goTo(920, 200);
        assertEquals(3, waitScreen(3));
        waitFor(4);
        assertEquals(1, GameCanvas.levelId);
        // posX is fixed point with 8 fraction bits, so >> 8 gives pixels.
        assertEquals(64, GameCanvas.player.posX >> 8);
        goTo(16, 150);
        assertEquals(3, waitScreen(3));
        waitFor(4);
        assertEquals(0, GameCanvas.levelId);
        assertEquals(880, GameCanvas.player.posX >> 8);
        // Level 0's gate, spent records and actor 6's action must survive the round trip, while
        // level 1's gate at column 42 is still closed.
        assertEquals(0, GameCanvas.map.tileLayer.getTile(1, 40, 10));
        assertTrue(spent(3) && spent(5) && actor(6).action == 1);
        goTo(920, 200);
        assertEquals(3, waitScreen(3));
        waitFor(4);
        assertEquals(1, GameCanvas.levelId);
        assertEquals(2, GameCanvas.map.tileLayer.getTile(1, 42, 10));
    }

    @Test
    public void g_bombTriggerStartsTheCountdownAndAnEventRoom() throws Exception {
        goTo(208, 200);
        assertEquals(15, waitScreen(15));
        assertTrue(GameCanvas.countdownRunning);
        frames(5);
        tap(-5, 2);
        assertEquals(19, waitScreen(19));
        waitFor(4);
        assertTrue(spent(3));
    }

    @Test
    public void h_roomTriggerWalksTheBossInAndLeftSoftSkips() throws Exception {
        goTo(348, 200);
        frames(4);
        // The boss (record 5) walks in from the right; tap -6 must jump it past x 480 and mark
        // record 2 spent.
        assertTrue(GameCanvas.levelRoom == 0 && actor(5).posX >> 8 < 620);
        tap(-6, 2);
        assertEquals(-1, GameCanvas.levelRoom);
        assertTrue(actor(5).posX >> 8 < 480);
        assertTrue(spent(2));
    }
}

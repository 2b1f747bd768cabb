/*
 * Steps through a boss fight on level 1 in name order, each test relying on the state the previous
 * one left: binding the boss and its minions, drawing, the phase change, the defeat tally and
 * gate, and a retry after the countdown runs out. State is changed inside FightTest.paused and
 * checked through the game's statics.
 */
package unnamed;

import static harness.MicroEmuRunner.frames;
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
public class BossTest {

    /**
     * Record 5 is the actor these tests treat as the boss.
     */
    static Actor boss() {
        return EventTest.actor(5);
    }

    // the test's own start at a level (as through a door from level 0)
    static void startAt(final int level, final int x) throws Exception {
        LevelTest.newGame();
        FightTest.paused(new Runnable() {
            public void run() {
                GameCanvas.changeLevel(level, x, 192, 0, false);
            }
        });
    }

    @Test
    public void a_levelOneBindsTheBossAndItsOwnMinions() throws Exception {
        startAt(1, 300);
        assertEquals(4, waitScreen(4));
        frames(3);
        assertEquals(5, GameCanvas.activeBossSlot);
        assertEquals(5, GameCanvas.bossAi.dataIndex);
        assertEquals(2, GameCanvas.bossAi.minionCount);
        // Pointing actor 7 at another boss index and re-binding must drop the minion count from 2
        // to 1.
        FightTest.paused(new Runnable() {
            public void run() {
                ((NpcActor) EventTest.actor(7)).bossIndex = 6;
                GameCanvas.bossAi.resetBoss();
                GameCanvas.updateBossTarget();
            }
        });
        assertEquals(1, GameCanvas.bossAi.minionCount);
    }

    static int pixel(Image img, int x, int y) {
        int[] rgb = new int[1];
        img.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Masks off alpha so expected colours are plain 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void ab_bossIsDrawnAndBossAiDrawsTheMinions() throws Exception {
        final Image img = Image.createImage(240, 320);
        FightTest.paused(new Runnable() {
            public void run() {
                // Positions relative to Camera.x put the boss at screen x 60 and record 6 at x
                // 180, where the pixel checks look.
                boss().setPosition(Camera.x + 60, 200);
                EventTest.actor(6).setPosition(Camera.x + 180, 200);
                GameCanvas.drawWorld(img.getGraphics());
            }
        });
        assertEquals(0x802080, pixel(img, 60, 180));
        assertEquals(0xA04060, pixel(img, 180, 180));
    }

    @Test
    public void b_bossChangesPhaseBelowHalfLife() throws Exception {
        assertEquals(0, GameCanvas.bossAi.phase);
        FightTest.paused(new Runnable() {
            public void run() {
                // stats[1] is 200 after a fresh start (asserted in d_); 110 damage leaves 90,
                // under half.
                boss().hurt(110);
            }
        });
        frames(2);
        assertEquals(1, GameCanvas.bossAi.phase);
    }

    @Test
    public void c_bossFallShowsTheTallyAddsItOnceAndOpensTheGate() throws Exception {
        FightTest.paused(new Runnable() {
            public void run() {
                // Three boss kills and a running countdown are set up so the tally and the stopped
                // timer can be checked.
                GameCanvas.bossKills = 3;
                GameCanvas.countdownMs = 60000;
                GameCanvas.countdownRunning = true;
                boss().hurt(500);
            }
        });
        assertEquals(16, waitScreen(16));
        assertTrue(GameCanvas.bossActive);
        int score = PlayerActor.score;
        // The first confirm shows the kill count; the second adds the score and ends the boss.
        tap(-5, 2);
        assertEquals(3, GameCanvas.killCount);
        tap(-5, 2);
        assertFalse(GameCanvas.bossActive);
        assertEquals(score + 300, PlayerActor.score);
        assertEquals(15, waitScreen(15));
        assertFalse(GameCanvas.countdownRunning);
        assertEquals(0, GameCanvas.map.tileLayer.getTile(1, 42, 10));
        // Checked again after the return to screen 15 so the 300 is shown to be added only once.
        assertEquals(score + 300, PlayerActor.score);
    }

    @Test
    public void d_retryStartsTheFightAfresh() throws Exception {
        frames(5);
        tap(-5, 3);
        assertEquals(4, waitScreen(4));
        // A 100 ms countdown runs out within a few frames and leads to screen 23.
        GameCanvas.countdownMs = 100;
        GameCanvas.countdownRunning = true;
        assertEquals(23, waitScreen(23));
        frames(35);
        tap(-6, 2);
        assertEquals(4, waitScreen(4));
        frames(3);
        assertEquals(5, GameCanvas.activeBossSlot);
        assertEquals(200, boss().stats[1]);
        assertEquals(0, GameCanvas.bossAi.phase);
    }
}

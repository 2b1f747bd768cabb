/*
 * Exercises combat against one shared game. Test a starts it through LevelTest.newGame, and each
 * later test, run in name order, inherits the position, health and ammo the one before left. State
 * is changed through paused, which suspends the canvas, applies a set-up and resumes with key -7,
 * so the changes land between frames. Tests f to h kill the player, drive the pay screen (111) for
 * a revive, and follow the retry path through screen 23 back to play (4).
 */
package unnamed;

import static harness.MicroEmuRunner.frames;
import static harness.MicroEmuRunner.hold;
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
public class FightTest {

    static PlayerActor player() {
        return GameCanvas.player;
    }

    // freezes the game (an interruption), runs the test's own set-up, then resumes
    static void paused(Runnable setUp) throws Exception {
        ((GameCanvas) MicroEmuRunner.current()).hideNotify();
        // Two frames let the paused state take effect before the set-up touches the player.
        frames(2);
        setUp.run();
        // Key -7 resumes, as LevelTest c checks on the paused flag.
        tap(-7, 2);
    }

    /**
     * Counts the player's shots by walking the active-actor list from activeHead through actorNext
     * until -1, skipping projectiles flagged hostile.
     */
    static int projectiles() {
        int n = 0;
        for (int i = GameCanvas.activeHead; i >= 0; i = GameCanvas.actorNext[i]) {
            n += GameCanvas.actors[i] instanceof ProjectileActor && !((ProjectileActor) GameCanvas.actors[i]).hostile ? 1 : 0;
        }
        return n;
    }

    @Test
    public void a_shotsKillTheCloseFighterForScoreAndExperience() throws Exception {
        LevelTest.newGame();
        paused(new Runnable() {
            public void run() {
                // Puts the player at x 190 on the close fighter's row (level 0 record at 260, 230
                // in MakeData), facing right, so sixty frames of held fire reach it.
                player().setPosition(190, 230);
                player().turn(1);
            }
        });
        hold(-5, 60);
        // Level 0 record 1 is that fighter; field 2 of a record is its flags, and bit 2 set there
        // is read as the fighter being gone.
        assertTrue((GameDataTables.actorData[GameDataTables.actorOffsets[1] + 2] & 2) != 0);
        // 20 equals the last own field of that fighter's record; score and stats[7] both rise by
        // it.
        assertEquals(20, PlayerActor.score);
        assertEquals(20, player().stats[7]);
    }

    @Test
    public void b_switchedWeaponUsesAmmoAndStopsWhenEmpty() throws Exception {
        // Key '7' steps to weapon 1, and each '5' press must spend one of its rounds, with ammo[3]
        // kept equal to ammo[1].
        tap('7', 2);
        assertEquals(1, GameCanvas.weaponIndex);
        int ammo = PlayerActor.ammo[1];
        tap('5', 2);
        assertEquals(ammo - 1, PlayerActor.ammo[1]);
        assertEquals(PlayerActor.ammo[1], PlayerActor.ammo[3]);
        paused(new Runnable() {
            public void run() {
                PlayerActor.ammo[1] = 0;
            }
        });
        frames(30);
        tap('5', 2);
        assertEquals(0, PlayerActor.ammo[1]);
        assertEquals(0, projectiles());
        // Two more presses wrap from weapon 1 back to weapon 0.
        tap('7', 2);
        tap('7', 2);
        assertEquals(0, GameCanvas.weaponIndex);
    }

    @Test
    public void c_grenadeBursts() throws Exception {
        // stats[37] holds the grenade count; key '0' throws one.
        int grenades = player().stats[37];
        tap('0', 1);
        assertEquals(grenades - 1, player().stats[37]);
        boolean burst = false;
        // Polls up to 20 frames for the first EffectManager effect to be of type 1; the null and
        // size checks cover frames before any effect exists.
        for (int i = 0; i < 20 && !burst; i++) {
            frames(1);
            burst = EffectManager.effects != null && EffectManager.effects.size() > 0
                    && ((int[]) EffectManager.effects.elementAt(0))[0] == 1;
        }
        assertTrue(burst);
    }

    @Test
    public void d_firstAidRestoresOnlyWithAKit() throws Exception {
        paused(new Runnable() {
            public void run() {
                // With health 30 and one kit, key '9' gives 30 + 50 = 80 and spends the kit; the
                // second press finds no kit and must leave 80.
                player().stats[1] = 30;
                PlayerProgress.itemCounts[0] = 1;
            }
        });
        tap('9', 2);
        assertEquals(80, player().stats[1]);
        assertEquals(0, PlayerProgress.itemCounts[0]);
        tap('9', 2);
        assertEquals(80, player().stats[1]);
    }

    @Test
    public void e_hitLessDefenceThenProtected() throws Exception {
        paused(new Runnable() {
            public void run() {
                // Zero protection lets the first hurt(12) land, taking the 80 left by test d to
                // 70; the second must then be stopped by the protection the first one set.
                player().protectTime = 0;
                player().hurt(12);
                player().hurt(12);
            }
        });
        assertEquals(70, player().stats[1]);
    }

    @Test
    public void f_deathOffersReviveThenGameOverAndRetry() throws Exception {
        paused(new Runnable() {
            public void run() {
                player().protectTime = 0;
                // 500 is far above the full health of 100, so the player dies and the revive offer
                // (screen 111, pay item 1) opens.
                player().hurt(500);
            }
        });
        assertEquals(111, waitScreen(111));
        assertEquals(1, PayManager.currentIndex);
        assertEquals(PayManager.texts[1], PayManager.message);
        // Key -6 accepts; under the emulator the payment ends in phase 3 with the failure text,
        // polled for up to 40 frames.
        tap(-6, 2);
        for (int i = 0; i < 40 && PayManager.phase != 3; i++) {
            frames(1);
        }
        assertEquals("很遗憾，付费失败", PayManager.message);
        // -6 dismisses the result back to phase 0, then -7 declines the revive, which leads to
        // screen 23.
        tap(-6, 2);
        assertEquals(0, PayManager.phase);
        tap(-7, 2);
        assertEquals(23, waitScreen(23));
        // After 35 frames, -6 on screen 23 retries, restarting play (screen 4) at full health.
        frames(35);
        tap(-6, 2);
        assertEquals(4, waitScreen(4));
        frames(2);
        assertEquals(100, player().stats[1]);
    }

    @Test
    public void g_paidReviveRestoresAtTheStart() throws Exception {
        paused(new Runnable() {
            public void run() {
                player().protectTime = 0;
                player().hurt(500);
            }
        });
        assertEquals(111, waitScreen(111));
        // Puts the revive follow-up text, followUps[1], into the pay dialog in place of a payment;
        // the test expects -7 then to resume play revived.
        PayManager.setMessage(2, PayManager.followUps[1], false, true);
        tap(-7, 2);
        assertEquals(4, waitScreen(4));
        assertEquals(100, player().stats[1]);
        // The revived player starts with more than 250 of protection.
        assertTrue(player().protectTime > 250);
    }

    @Test
    public void h_retryAfterTheSwitchKeepsTheGateOpen() throws Exception {
        // Walks to the switch at 580, 120 (level 0 record 6, event 3 in MakeData), whose event
        // sets switch 0 and opens gate column 40.
        EventTest.goTo(580, 120);
        assertEquals(17, waitScreen(17));
        EventTest.waitFor(15);
        frames(5);
        tap(-5, 2);
        EventTest.waitFor(4);
        paused(new Runnable() {
            public void run() {
                player().protectTime = 0;
                player().hurt(500);
            }
        });
        assertEquals(111, waitScreen(111));
        tap(-7, 2);
        assertEquals(23, waitScreen(23));
        frames(35);
        tap(-6, 2);
        EventTest.waitFor(4);
        frames(5);
        // The gate column is 2 in the map file, so tile (1, 40, 10) reading 0 after the retry
        // means the wide trigger with event 5, conditioned on {0, 0, 1} in MakeData, reopened it.
        assertEquals(0, GameCanvas.map.tileLayer.getTile(1, 40, 10));
    }
}

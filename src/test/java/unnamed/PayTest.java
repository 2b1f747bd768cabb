/*
 * Runs the activation payment in name order on one game. Test a starts from BossTest.startAt(2,
 * 48), is offered activation (pay item 0) and fails to pay under the emulator; b probes the gate's
 * boundary; c fakes a completed payment and plays on to the ending; d checks that a saved paid
 * flag unlocks the game again after a restart.
 */
package unnamed;

import static harness.MicroEmuRunner.frames;
import static harness.MicroEmuRunner.tap;
import static harness.MicroEmuRunner.waitScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

import harness.MicroEmuRunner;

@RunWith(MicroEmuRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PayTest {

    @Test
    public void a_levelTwoAsksForActivationAndTheEmulatorLeavesItUnpaid() throws Exception {
        BossTest.startAt(2, 48);
        assertEquals(111, waitScreen(111));
        assertEquals(0, PayManager.currentIndex);
        assertEquals(PayManager.texts[0], PayManager.message);
        // No pending change is held before the player accepts.
        assertEquals(0, PayManager.pendingDelta);
        tap(-6, 2);
        for (int i = 0; i < 40 && PayManager.phase != 3; i++) {
            frames(1);
        }
        assertEquals("很遗憾，付费失败", PayManager.message);
        // The request details stay filled in, so the attempt was made even though it failed.
        assertEquals("2", PayManager.payInfo[1]);
        assertTrue(PayManager.payInfo[0].startsWith("FEE2"));
        tap(-7, 1);
        // Declining sets the player to fixedX + 100, and the offer comes back on screen 111 with
        // the game still locked.
        assertEquals((GameCanvas.player.fixedX >> 8) + 100, GameCanvas.player.posX >> 8);
        assertEquals(111, waitScreen(111));
        assertFalse(TextRenderer.unlocked);
    }

    @Test
    public void b_gateOnlyWithinItsWidth() throws Exception {
        // A gate at 600 accepts x 600 and refuses x 601, pinning the boundary.
        GameCanvas.player.posX = 600 << 8;
        assertTrue(GameCanvas.canActivate(2, 600));
        GameCanvas.player.posX = 601 << 8;
        assertFalse(GameCanvas.canActivate(2, 600));
        // Restores x 148 for test c.
        GameCanvas.player.posX = 148 << 8;
    }

    @Test
    public void c_paidActivationPlaysLevelTwoToTheEnding() throws Exception {
        // Puts the activation follow-up, followUps[0], into the pay dialog in place of a payment;
        // -7 then closes it into play with the game unlocked.
        PayManager.setMessage(2, PayManager.followUps[0], false, true);
        tap(-7, 2);
        assertEquals(4, waitScreen(4));
        assertTrue(TextRenderer.unlocked);
        // The level 2 trigger over x 420 to 436 runs the ENDING event in MakeData, which leads to
        // screen 28.
        EventTest.goTo(428, 200);
        assertEquals(28, waitScreen(28));
        tap(-7, 2);
        assertEquals(2, waitScreen(2));
    }

    @Test
    public void d_keptActivationUnlocksAfterARestart() throws Exception {
        // Saves a paid flag, then clears the memory copy and the renderer's flags, so only the
        // reload by new PayManager can unlock the game after the restart through screen 0.
        PayManager.paidFlags[0] = true;
        PayManager.saveState();
        PayManager.paidFlags[0] = false;
        TextRenderer.enabled = false;
        TextRenderer.unlocked = false;
        new PayManager();
        GameCanvas.changeScreen(0);
        assertEquals(22, waitScreen(22));
        assertTrue(TextRenderer.unlocked);
    }
}

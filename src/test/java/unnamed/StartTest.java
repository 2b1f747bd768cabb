/*
 * Checks start-up twice: the music prompt (screen 22) answered with -6 turns sound on and with -7
 * off, each time landing on the title (screen 2). The first pass also checks the menu texts and
 * the pay data MakeData writes.
 */
package unnamed;

import static harness.MicroEmuRunner.tap;
import static harness.MicroEmuRunner.waitScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import harness.MicroEmuRunner;

@RunWith(MicroEmuRunner.class)
public class StartTest {

    @Test
    public void logoThenMusicPromptThenTitleInBothAnswers() throws Exception {
        assertEquals(22, waitScreen(22));
        // lastScreen 0 shows the prompt came straight from the first screen.
        assertTrue(TextRenderer.done == false && GameCanvas.lastScreen == 0);
        tap(-6, 2);
        assertEquals(2, waitScreen(2));
        assertTrue(SoundManager.enabled);
        assertEquals("开始游戏", GameCanvas.mainMenuItems[GameCanvas.menuIndex]);
        assertEquals("更多游戏", GameCanvas.mainMenuItems[2]);
        assertNotNull(PayManager.texts[1]);
        // MakeData stores this number xor-ed with key "k"; reading it back as plain text shows the
        // two sides agree.
        assertEquals("sms://1066", PayManager.decodedNumbers[0]);

        // Restarts from the first screen to try the other answer.
        GameCanvas.changeScreen(0);
        assertEquals(22, waitScreen(22));
        tap(-7, 2);
        assertEquals(2, waitScreen(2));
        assertFalse(SoundManager.enabled);
    }
}

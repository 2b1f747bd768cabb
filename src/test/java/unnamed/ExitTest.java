/*
 * Checks that choosing title item 6 and answering its prompt, screen 8, with key -6 ends the game
 * instead of returning to the menu.
 */
package unnamed;

import static harness.MicroEmuRunner.tap;
import static harness.MicroEmuRunner.waitScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

import game.CMIDlet;
import harness.MicroEmuRunner;

@RunWith(MicroEmuRunner.class)
public class ExitTest {

    @Test
    public void yesOnTheExitPromptEndsTheMidlet() throws Exception {
        TitleMenuTest.title();
        TitleMenuTest.select(6);
        assertEquals(8, waitScreen(8));
        tap(-6, 4);
        assertFalse(GameCanvas.running);
        // The emulator's current MIDlet no longer being the game's instance shows it has moved off
        // the game, beyond the loop flag going false.
        assertNotSame(CMIDlet.instance, MIDletBridge.getCurrentMIDlet());
    }
}

/*
 * Picks title item 2, lets its prompt (screen 110) run five frames and accepts with -6; the game
 * loop flag must then be off.
 */
package unnamed;

import static harness.MicroEmuRunner.tap;
import static harness.MicroEmuRunner.waitScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;

import harness.MicroEmuRunner;

@RunWith(MicroEmuRunner.class)
public class MoreGamesTest {

    @Test
    public void yesOnMoreGamesAsksThePhoneAndLeaves() throws Exception {
        TitleMenuTest.title();
        TitleMenuTest.select(2);
        assertEquals(110, waitScreen(110));
        MicroEmuRunner.frames(5);
        tap(-6, 4);
        assertFalse(GameCanvas.running);
    }
}

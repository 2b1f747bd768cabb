/*
 * Tests the seven-item title menu on screen 2: moving and wrapping, continue with no save, the
 * help and about pages, the music toggle, and backing out of the more-games and exit prompts.
 * title and select are shared with the other test classes to reach the menu and pick an item.
 */
package unnamed;

import static harness.MicroEmuRunner.tap;
import static harness.MicroEmuRunner.waitScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import harness.MicroEmuRunner;

@RunWith(MicroEmuRunner.class)
public class TitleMenuTest {

    // past the music prompt (否) to the title
    static void title() throws Exception {
        // When the music prompt is up, -7 declines it; otherwise the title is already reached and
        // the tap is skipped.
        if (waitScreen(22) == 22) {
            tap(-7, 2);
        }
        assertEquals(2, waitScreen(2));
    }

    @Before
    public void toTitle() throws Exception {
        title();
    }

    static void select(int item) throws Exception {
        // -2 moves down one item and wraps, so the loop reaches any index from 0 to 6; item must
        // lie in that range.
        while (GameCanvas.menuIndex != item) {
            tap(-2, 2);
        }
        tap(-5, 2);
    }

    @Test
    public void upAndDownMoveOneItemAndWrap() throws Exception {
        int start = GameCanvas.menuIndex;
        tap(-2, 2);
        // From 0: -2 gives 1, then two '2' presses move up twice to (0 + 6) % 7 = 6.
        assertEquals((start + 1) % 7, GameCanvas.menuIndex);
        tap('2', 2);
        tap('2', 2);
        assertEquals((start + 6) % 7, GameCanvas.menuIndex);
    }

    @Test
    public void continueWithNoSaveShowsMessageUntilAKey() throws Exception {
        select(1);
        // With no save, continue shows a message over the title instead of leaving screen 2; any
        // key, here '1', dismisses it.
        assertTrue(GameCanvas.showingMessage);
        assertEquals(2, GameCanvas.screen);
        tap('1', 2);
        assertFalse(GameCanvas.showingMessage);
    }

    @Test
    public void helpAndAboutTurnPagesAndGoBack() throws Exception {
        for (int item = 4; item <= 5; item++) {
            select(item);
            // Item 4 opens screen 9 and item 5 screen 10; more than 8 text lines ensures a second
            // page for -4 and -3 to turn.
            assertEquals(item + 5, waitScreen(item + 5));
            assertTrue(GameCanvas.textLines.length > 8);
            tap(-4, 2);
            assertEquals(1, GameCanvas.pageIndex);
            tap(-3, 2);
            assertEquals(0, GameCanvas.pageIndex);
            tap(-7, 2);
            assertEquals(2, waitScreen(2));
        }
    }

    @Test
    public void musicSettingTogglesAndReturns() throws Exception {
        select(3);
        assertEquals(21, waitScreen(21));
        boolean before = SoundManager.enabled;
        // -5 flips the setting and -6 brings it back to the starting value.
        tap(-5, 2);
        assertEquals(!before, SoundManager.enabled);
        tap(-6, 2);
        assertEquals(before, SoundManager.enabled);
        tap(-7, 2);
        assertEquals(2, waitScreen(2));
    }

    @Test
    public void moreGamesAndExitPromptsReturnOnNo() throws Exception {
        select(2);
        assertEquals(110, waitScreen(110));
        // -7 declines both prompts, each returning to the title with the loop still running.
        tap(-7, 3);
        assertEquals(2, waitScreen(2));
        select(6);
        assertEquals(8, waitScreen(8));
        MicroEmuRunner.frames(5);
        // The exit prompt's panel is ready after five frames.
        assertTrue(UiLayout.panelReady);
        tap(-7, 3);
        assertEquals(2, waitScreen(2));
        assertTrue(GameCanvas.running);
    }
}

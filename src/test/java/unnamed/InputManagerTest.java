/*
 * Unit-tests InputManager's key latching without the emulator: flags are set into keyState and
 * passed to setState as the canvas does, and tick publishes them as the frame's presses.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class InputManagerTest {

    @Before
    public void reset() {
        // clear, a zero state and one tick leave no press over from an earlier test, since the
        // fields are static.
        InputManager.clear();
        InputManager.setState(0);
        InputManager.tick();
    }

    // as GameCanvas.pressKey / releaseKey
    private static void press(int flag) {
        InputManager.keyState |= flag;
        InputManager.setState(InputManager.keyState);
    }

    private static void release(int flag) {
        InputManager.keyState &= ~flag;
        InputManager.setState(InputManager.keyState);
    }

    @Test
    public void tapBetweenFramesCountsForOneFrame() {
        press(InputManager.mapKey(-1));
        release(InputManager.mapKey(-1));
        // The flag is set and cleared before any tick yet still shows as pressed for exactly one
        // tick.
        InputManager.tick();
        assertTrue(InputManager.isPressed(1));
        InputManager.tick();
        assertFalse(InputManager.isPressed(1));
    }

    @Test
    public void heldKeyActsOnceAndClearDropsIt() {
        press(InputManager.mapKey('5'));
        InputManager.tick();
        assertTrue(InputManager.isPressed(16384));
        // clear drops the press at once, and the next tick does not bring it back although
        // keyState still holds the key.
        InputManager.clear();
        assertFalse(InputManager.isPressed(16384));
        InputManager.tick();
        assertFalse(InputManager.isPressed(16384));
    }

    @Test
    public void keyStateSetByTheGameIsSeenAtOnce() {
        // Writing keyState directly, as game code does, is seen by isPressed with no tick; clear
        // then empties everything.
        InputManager.keyState |= 16384;
        assertTrue(InputManager.isPressed(16384));
        InputManager.clear();
        assertFalse(InputManager.anyKeyPressed());
    }
}

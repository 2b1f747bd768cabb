/*
 * Plays one looping MIDI track at a time from /snd/<id>.mid, closing the previous player first and
 * falling back to silence if creating or starting the new player throws; when disabled, play
 * returns before stop(), so any current player is left as it is.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * 背景音乐（MMAPI），播放失败时忽略。
 */
public final class SoundManager {
    public static boolean enabled;
    private static Player player;

    public static final void play(int id) {
        if (!enabled) {
            return;
        }
        stop();
        try {
            player = Manager.createPlayer("".getClass().getResourceAsStream("/snd/" + id + ".mid"), "audio/midi");
            // -1 loops without end until stop() closes the player.
            player.setLoopCount(-1);
            player.start();
        } catch (Throwable e) {
            stop();
        }
    }

    public static final void stop() {
        if (player != null) {
            try {
                player.close();
            } catch (Throwable e) {
            }
            player = null;
        }
    }
}

/*
 * Plays one looping MIDI track at a time through a shared static Player. playTrack returns early
 * if that track is already playing; otherwise it stops the old player and builds, prefetches and
 * starts a new one. stopTrack stops, deallocates and closes the player. When musicState[0] is
 * nonzero, no new player is created, but the requested track number is still recorded.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MusicPlayer {

    /**
     * trackFiles and trackTypes are parallel; a track number indexes both, so valid numbers are 0
     * to 6.
     */
    private static String[] trackFiles = new String[]{
        "failure.mid", "logo.mid", "pass.mid", "boss1.mid",
        "rank1.mid", "rank2.mid", "rank3.mid"
    };
    private static String[] trackTypes = new String[]{
        "audio/midi", "audio/midi", "audio/midi", "audio/midi",
        "audio/midi", "audio/midi", "audio/midi"
    };
    private static Player player;
    /**
     * Index 0 gates playback: any nonzero value stops playTrack from creating a player.
     */
    public static int[] musicState = new int[]{
        0, 0
    };
    /**
     * -1 means no track is recorded as playing.
     */
    private static int currentTrack = -1;

    public static void playTrack(int track) {
        // Asking again for the track that is already playing does not restart it.
        if (player != null && player.getState() == Player.STARTED && currentTrack == track) {
            return;
        }

        // stopTrack resets currentTrack to -1, so the new track number is assigned after it.
        stopTrack();
        currentTrack = track;
        if (musicState[0] == 0) {
            int index = track;

            try {
                InputStream stream = "".getClass().getResourceAsStream("/sounds/" + trackFiles[index]);
                // Cleared first so that if createPlayer throws, player stays null and the start
                // below is skipped.
                player = null;
                (player = Manager.createPlayer(stream, trackTypes[index])).realize();
                player.prefetch();
                // A loop count of -1 makes the player repeat indefinitely.
                player.setLoopCount(-1);
            } catch (MediaException e) {
                System.out.println("initMusic MediaException :" + index);
            } catch (IOException e) {
                System.out.println("initMusic IOException :" + index);
            }

            // A running player is not started twice.
            if (player != null && player.getState() != Player.STARTED) {
                try {
                    player.start();
                } catch (MediaException e) {
                    e.printStackTrace();
                    System.out.println("playmusic MediaException :" + track);
                    return;
                }
            }

        }
    }

    public static final void stopTrack() {
        // A closed player is skipped, and in that case currentTrack is left unchanged.
        if (player != null && player.getState() != Player.CLOSED) {
            try {
                currentTrack = -1;
                player.stop();
                player.deallocate();
                player.close();
            } catch (MediaException e) {
                e.printStackTrace();
                System.out.println("stopAllMusic MediaException");
            }
        }
    }
}

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts MainCanvas and drives it. MainCanvas has no thread or timer of its own and every screen
 * advances one step per paint, so this runs the frame loop until the MIDlet is destroyed.
 */
public final class GameMIDlet extends MIDlet implements Runnable {
    public static GameMIDlet midlet;
    private static final int FRAME_TIME = 80;
    private MainCanvas canvas;

    public GameMIDlet() {
        midlet = this;
    }

    protected void startApp() {
        // startApp can run again after a pause; this guard keeps one canvas and one loop thread.
        if (canvas == null) {
            canvas = new MainCanvas();
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(this).start();
        }
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        MusicPlayer.stopTrack();
    }

    public void run() {
        // The loop stops once midlet no longer refers to this instance, or on interrupt.
        // destroyApp only stops the music.
        while (midlet == this) {
            canvas.repaint();
            // serviceRepaints waits for the paint to finish, so each frame is one paint plus the
            // 80 ms sleep.
            canvas.serviceRepaints();
            try {
                Thread.sleep(FRAME_TIME);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}

package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * 音乐播放器: plays /<name>.wav through javax.microedition.media. Every media failure is caught
 * (there may be no audio device), and then it stays silent.
 */
public final class AudioPlayer {

    private Player player;

    private int loops = 1;

    // 0..99; -1 = never set.
    private int volume = -1;

    public AudioPlayer() {}

    /**
     * Loads track name; loops -1 repeats it forever. slot is always 0.
     */
    public final void load(int slot, String name, int loops) {

        stop();
        this.loops = loops;
        try {
            InputStream in = getClass().getResourceAsStream("/" + name + ".wav");
            if (in != null) {
                this.player = Manager.createPlayer(in, "audio/x-wav");
                if (this.player != null) {
                    this.player.realize();
                }
            }
        } catch (Exception ex) {
            DebugLog.print("音乐载入失败: " + name + " " + ex);
            this.player = null;
        }
    }

    /**
     * Starts the loaded track.
     */
    public final void play() {

        if (this.player == null) {
            return;
        }
        try {
            if (this.loops == -1 || this.loops > 1) {
                this.player.setLoopCount(this.loops);
            }
            if (this.volume >= 0) {
                setVolume(this.volume);
            }
            this.player.start();
        } catch (Exception ex) {
            DebugLog.print("音乐播放失败: " + ex);
        }
    }

    /**
     * Stops and closes the current track.
     */
    public final void stop() {

        if (this.player == null) {
            return;
        }
        try {
            this.player.stop();
        } catch (Exception ex) {
        }
        try {
            this.player.close();
        } catch (Exception ex) {
        }
        this.player = null;
    }

    /**
     * Volume 0..99, kept for the next track too.
     */
    public final void setVolume(int level) {

        this.volume = level;
        if (this.player == null) {
            return;
        }
        try {
            VolumeControl control = (VolumeControl) this.player.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(level);
            }
        } catch (Exception ex) {
        }
    }
}

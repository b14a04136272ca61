/*
 * Loads up to five effect clips from parameters named filename_se_ plus a name in se_name; play(n)
 * uses that order (0 jump to 4 clear) and sounds only while sound_f is on and that clip exists.
 */
import java.applet.Applet;
import java.applet.AudioClip;

/**
 *  Sound effects, on at start
 */
public class GameSound {
	static final String se_name[] = {"jump", "coin", "kill", "miss", "clear"};
	AudioClip se[] = new AudioClip[5];
	boolean sound_f = true;

	public GameSound(Applet ap) {
		for (int i = 0; i < 5; i++) {
			String s_file = ap.getParameter("filename_se_" + se_name[i]);
			if (s_file != null)	se[i] = ap.getAudioClip(ap.getDocumentBase(), s_file);
		}
	}

	public void play(int n) {
		if (sound_f && se[n] != null)	se[n].play();
	}

	public void soundOn() {
		sound_f = true;
	}

	public void soundOff() {
		sound_f = false;
	}
}

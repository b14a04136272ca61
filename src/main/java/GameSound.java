import java.applet.Applet;
import java.applet.AudioClip;

/**
 *  音管理 効果音 0:ジャンプ 1:コイン 2:敵を倒す 3:ミス 4:クリア
 */
public class GameSound {
	static final String se_name[] = {"jump", "coin", "kill", "miss", "clear"};
	AudioClip se[] = new AudioClip[5];
	boolean sound_f = true;		// サウンドOn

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

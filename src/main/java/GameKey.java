/*
 * Keeps the held state of the arrow, Z, Space and X keys as flags that setKey sets on press and
 * clears on release; Down sets both down_f and tr2_f. For Left and Right it also counts taps: a
 * fresh press less than 300 ms after the previous fresh press gives 2.
 */
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 *  Keyboard state
 */
public class GameKey implements KeyListener {
	boolean left_f, right_f, up_f, down_f;
	boolean tr1_f, tr2_f;	// trigger 1: Z, Space; trigger 2: X, Down
	int left_c, right_c;	// 1 pressed, 2 pressed again within 300 ms (run)
	long left_t, right_t;	// time of the press
	int key_code;			// last key pressed

	public void keyPressed(KeyEvent e) {
		key_code = e.getKeyCode();
		long t = e.getWhen();
		// The !left_f check ignores auto-repeat while the key is held; for example, a press at
		// 1000, a release, then a press at 1100 gives 2.
		if (key_code == KeyEvent.VK_LEFT && !left_f) {
			left_c = t - left_t < 300 ? 2 : 1;
			left_t = t;
		}
		if (key_code == KeyEvent.VK_RIGHT && !right_f) {
			right_c = t - right_t < 300 ? 2 : 1;
			right_t = t;
		}
		setKey(key_code, true);
	}

	public void keyReleased(KeyEvent e) {
		setKey(e.getKeyCode(), false);
	}

	public void keyTyped(KeyEvent e) {
	}

	void setKey(int code, boolean b) {
		switch (code) {
		case KeyEvent.VK_LEFT:	left_f = b;	break;
		case KeyEvent.VK_RIGHT:	right_f = b;	break;
		case KeyEvent.VK_UP:	up_f = b;	break;
		case KeyEvent.VK_DOWN:	down_f = b;	tr2_f = b;	break;
		case KeyEvent.VK_Z:
		case KeyEvent.VK_SPACE:	tr1_f = b;	break;
		case KeyEvent.VK_X:	tr2_f = b;
		}
	}
}

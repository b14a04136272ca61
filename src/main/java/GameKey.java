import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 *  キーボード状態管理
 */
public class GameKey implements KeyListener {
	boolean left_f = false, right_f = false, up_f = false, down_f = false;
	boolean tr1_f = false, tr2_f = false;	// トリガー1(Z,スペース), トリガー2(X,下)
	int left_c = 0, right_c = 0;	// 1:押した 2:300msec以内に押し直した(走る)
	long left_t = 0, right_t = 0;	// 押した時刻
	int key_code = 0;				// 最後に押したキー

	public void keyPressed(KeyEvent e) {
		key_code = e.getKeyCode();
		long t = e.getWhen();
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

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 *  マウス管理
 */
public class GameMouse extends MouseAdapter {
	boolean click_f = false;	// クリックされた

	public void mousePressed(MouseEvent e) {
		click_f = true;
		e.getComponent().requestFocus();	// キーを受け取れるようにする
	}
}

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 *  Mouse: a press is taken like trigger 1 on the screens
 */
public class GameMouse extends MouseAdapter {
	boolean click_f;

	public void mousePressed(MouseEvent e) {
		click_f = true;
		e.getComponent().requestFocus();
	}
}

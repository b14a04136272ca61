import java.applet.Applet;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;

/**
 *  Graphics: offscreen image and image list
 */
public class GameGraphics {
	Applet ap;
	Image os_img = new BufferedImage(512, 320, BufferedImage.TYPE_INT_RGB);
	Graphics os_g = os_img.getGraphics();
	Image li[] = new Image[8];	// 0 title, 1 ending, 2 game over, 3 map, 4-7 backgrounds
	int layer_mode = 1;
	Color backcolor = Color.black;
	MediaTracker mt;

	public GameGraphics(Applet ap) {
		this.ap = ap;
		mt = new MediaTracker(ap);
		if ("2".equals(ap.getParameter("layer_mode")))	layer_mode = 2;
	}

	public void setBackcolor(Color c) {
		backcolor = c;
	}

	public void addListImage(int n, String s_file) {
		if (s_file == null)	return;
		li[n] = ap.getImage(ap.getDocumentBase(), s_file);
		mt.addImage(li[n], n);
	}

	// optional stage backgrounds
	public void addListImage2(int n, String s_file) {
		addListImage(n, s_file);
	}

	public void loadImage() {
		try {
			mt.waitForAll();
		} catch (InterruptedException e) {
		}
		for (int i = 0; i < 8; i++) {
			if (mt.isErrorID(i))	li[i] = null;	// failed: absent
		}
	}

	// clears to the back colour and draws image n
	void drawBack(int n) {
		os_g.setColor(backcolor);
		os_g.fillRect(0, 0, 512, 320);
		if (li[n] != null)	os_g.drawImage(li[n], 0, 0, ap);
	}
}

/*
 * Tests the game by hosting the applet on example/index.html through an AppletViewer subclass
 * whose clips only count plays, then running frames by hand instead of the applet's thread. Each
 * test calls host with parameter overrides, then step, which builds the game once and then
 * dispatches each frame to mL100 or mainLoop. play() starts stage 1, and goal() moves onto the
 * goal tile. Checks read the applet's script calls, MainProgram fields and pixels of the offscreen
 * image.
 */
import static org.junit.Assert.*;

import java.applet.AudioClip;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.URL;
import org.junit.Test;

public class MasaoConstructionTest {
	MasaoConstruction ap = new MasaoConstruction();
	MainProgram mp;
	/**
	 * Counts every play of any clip handed out by host.
	 */
	int plays = 0;

	// example/index.html hosted as AppletViewer does, with params changed, sounds counted
	void host(String... kv) {
		AppletViewer av;
		try {
			av = new AppletViewer("example/index.html", ap) {
				public AudioClip getAudioClip(URL u) {
					return new AudioClip() {
						public void play() { plays++; }
						public void loop() {}
						public void stop() {}
					};
				}
			};
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// Overrides take effect because getParameter reads params live after the constructor has
		// filled them from the page.
		for (int i = 0; i < kv.length; i += 2)	av.params.setProperty(kv[i], kv[i + 1]);
	}

	// init_j and frames as run() does them
	void step(int n) {
		if (mp == null) {
			ap.init_j();
			mp = ap.mp;
			mp.start();
		}
		while (n-- > 0) {
			if (mp.ml_mode == 100)	mp.mL100();
			else	mp.mainLoop();
		}
	}

	void trigger() {
		ap.pressTrigger1();
		step(1);
		ap.releaseTrigger1();
	}

	void play(String... kv) {
		host(kv);
		// The title's 10-frame wait ends after these frames; the trigger frame then sets ml_mode
		// 100, and the extra frame loads and draws the stage.
		step(11);
		trigger();
		step(1);
	}

	void goal(String mode) {
		// Tile (36,27) holds the goal chip, as titleStartsStageOne checks; the 22 frames cover the
		// 20-frame pause and the frame that picks the next mode.
		ap.setMyPosition("36", "27");
		step(1);
		assertEquals(150, ap.getMode());
		step(22);
		assertEquals(mode, "" + ap.getMode());
	}

	int pixel(int x, int y) {
		return ((BufferedImage) mp.gg.os_img).getRGB(x, y) & 0xffffff;
	}

	/**
	 * Sets the event time so double-tap timing can be controlled.
	 */
	void key(int id, int code, long when) {
		KeyEvent e = new KeyEvent(ap, id, when, 0, code, ' ');
		if (id == KeyEvent.KEY_PRESSED)	mp.gk.keyPressed(e);
		else	mp.gk.keyReleased(e);
	}

	@Test
	public void startShowsLoadingThenTitle() throws Exception {
		host("game_speed", "0");
		BufferedImage im = new BufferedImage(512, 320, BufferedImage.TYPE_INT_RGB);
		// Before start, paint must already light some pixel on row 155 between x 32 and 199.
		ap.paint(im.getGraphics());
		int lit = 0;
		for (int x = 32; x < 200; x++)	lit += im.getRGB(x, 155) & 1;
		assertTrue(lit > 0);
		ap.start();
		assertEquals(1, ap.th_interval);
		Thread old = ap.th;
		ap.stop();
		ap.start();
		// After stop and a new start, the previous thread must end within a second.
		old.join(1000);
		assertFalse(old.isAlive());
		for (int i = 0; i < 100 && ap.th_jm > 0; i++)	Thread.sleep(50);
		ap.th.interrupt();
		Thread.sleep(50);
		assertEquals(1, ap.getMode());
		ap.paint(im.getGraphics());
		assertEquals(0x2040a0, im.getRGB(0, 0) & 0xffffff);
	}

	@Test
	public void titleStartsStageOne() {
		host();
		step(1);
		// This press comes during the title's wait, so it is dropped.
		trigger();
		assertEquals(1, ap.getMode());	// held key does not skip the title
		step(10);
		trigger();
		step(1);
		assertEquals(101, ap.getMode());
		assertEquals(1, ap.getMyX());
		assertEquals(27, ap.getMyY());
		assertEquals(3, ap.getMapchip("36", "27"));
		assertEquals(0x80c0f0, pixel(300, 100));
	}

	@Test
	public void goalsLeadToNextStageEndingAndTitle() {
		play();
		goal("102");
		assertEquals(0xc090e0, pixel(300, 100));
		goal("300");
		step(11);
		trigger();
		assertEquals(1, ap.getMode());
	}

	@Test
	public void mapScreenChoosesStagesAndEndsWhenAllCleared() {
		play("stage_select", "2");
		assertEquals(400, ap.getMode());
		step(10);
		ap.pressRight();
		step(10);
		assertEquals(2, mp.stage);
		trigger();
		step(1);
		goal("400");
		assertTrue(mp.clear_f[2] && !mp.clear_f[1]);
		step(10);
		ap.releaseAll();
		ap.pressLeft();
		step(10);
		trigger();
		step(1);
		goal("300");
	}

	@Test
	public void deathLeadsToGameOverAndKeepsHighscore() {
		play();
		// The player starts on tile (1,27), so the coin there gives 5 points and one sound, and
		// the walker beside it touches the player for the second sound.
		ap.setMapchip("1", "27", "2");
		ap.setEnemy("1", "2", "27");
		step(10);
		assertEquals(2, plays);		// coin, miss
		assertEquals(101, ap.getMode());
		step(20);
		assertEquals(200, ap.getMode());
		step(10);
		mp.gm.mousePressed(new MouseEvent(ap, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
		step(12);
		trigger();
		// Starting from the title zeroes the score, but highscore keeps the 5.
		assertEquals(0, mp.score);
		assertEquals(5, ap.getHighscore());
	}

	@Test
	public void walkRunAndJumpOntoBlockForCoins() {
		play();
		ap.pressRight();
		step(5);
		// From x 64, 5 walking frames at 4 px give 84.
		assertEquals(84, mp.co_j.x);
		long t = System.currentTimeMillis();
		ap.releaseRight();
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_RIGHT, t);
		key(KeyEvent.KEY_RELEASED, KeyEvent.VK_RIGHT, t);
		// Two right presses 100 ms apart make right_c 2, so 5 running frames at 8 px give 124.
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_RIGHT, t + 100);
		step(5);
		assertEquals(124, mp.co_j.x);
		ap.releaseAll();
		step(1);
		assertFalse(mp.j_hashiru_f);
		ap.setMyPosition("4", "27");
		ap.pressRight();
		ap.pressTrigger1();
		step(1);
		ap.releaseTrigger1();
		step(20);
		ap.releaseRight();
		step(3);
		assertEquals(24, ap.getMyY());
		assertEquals(10, mp.score);
	}

	@Test
	public void blocksStopThePlayerOnEachSide() {
		play();
		ap.setMyPosition("22", "27");
		ap.setEnemy("1", "25", "27");
		ap.pressRight();
		step(10);
		// The player stops flush at 768, against a block in column 24, and the enemy to the right
		// has been turned back by a block.
		assertEquals(24 * 32, mp.co_j.x);
		assertEquals(2, mp.co_t[1].vx);
		ap.setMyPosition("7", "27");
		ap.releaseRight();
		ap.pressUp();
		// Holding Up here never lifts the player above row 26 because of the block above.
		for (int i = 0; i < 20; i++, step(1))	assertTrue(mp.co_j.y >= 36 * 32 && mp.co_j.y <= 37 * 32);
	}

	@Test
	public void stompKillsAnEnemyAndSideTouchKillsThePlayer() {
		play();
		ap.setMyPosition("15", "24");
		ap.setEnemy("1", "15", "27");
		// The player falls three tiles onto the walker, scores 10 and bounces upward.
		step(9);
		assertEquals(10, mp.score);
		assertEquals(0, mp.co_t[1].c);
		assertTrue(mp.co_j.vy < 0 && mp.co_j.c == 100);
		ap.setEnemy("1", "17", "27");
		step(20);
		assertTrue(mp.co_j.c > 200);
	}

	@Test
	public void fireballAfterEquipFireBurnsAnEnemy() {
		play();
		ap.pressDown();
		step(1);
		assertEquals(0, mp.co_f.c);
		ap.equipFire();
		ap.setEnemy("1", "5", "27");
		step(2);
		// Launched at 64 and moved 12 px per frame: 76, then 88, with no second ball while Down
		// stays held.
		assertEquals(88, mp.co_f.x);	// one at a time
		step(5);
		assertEquals(0, mp.co_t[1].c);
		assertEquals(10, mp.score);
	}

	@Test
	public void jetFuelLiftsUntilItRunsOut() {
		play();
		ap.setJetFuel("5");
		ap.setMyPosition("3", "20");
		ap.pressTrigger1();
		step(5);
		// 5 fuel units lift the player 6 px each, from 960 to 930.
		assertEquals(30 * 32 - 30, mp.co_j.y);
		assertEquals(0, mp.j_jet_fuel);
		step(8);
		assertTrue(mp.co_j.y > 30 * 32 - 30);
	}

	@Test
	public void soundsPlayOnlyWhileSoundIsOn() {
		play();
		for (int i = 0; i < 3; i++) {
			if (i == 1)	ap.offSound();
			if (i == 2)	ap.soundOn();
			ap.pressTrigger1();
			step(1);
			ap.releaseTrigger1();
			step(25);
		}
		// The middle jump of three is made with sound off, so only two plays count.
		assertEquals(2, plays);
	}

	@Test
	public void positionCalls() {
		play();
		assertTrue(ap.setMyPosition("10", "20"));
		assertEquals(10, ap.getMyX());
		assertEquals(20, ap.getMyY());
		assertFalse(ap.setMyPosition("180", "0") || ap.setMyPosition("0", "x"));
	}

	@Test
	public void messageHaltsPlayUntilTriggerIsPressedAnew() {
		play();
		assertFalse(ap.showMessage(null, "", null, null, null));
		ap.pressRight();
		ap.pressTrigger1();
		assertTrue(ap.showMessage("Hello", null, null, null, null));
		step(3);
		// While the message is up, the held right key moves nothing and x stays 64.
		assertEquals(64, mp.co_j.x);
		assertEquals(0, pixel(256, 140));
		ap.releaseTrigger1();
		step(1);
		ap.pressTrigger1();
		step(2);
		// The new press clears the message on one frame, and the next frame walks 4 px to 68.
		assertEquals(68, mp.co_j.x);
	}

	@Test
	public void imageIsShownForItsTime() {
		play();
		// These are refused in turn for image 3, zoom 0, flip 2 and time 0.
		assertFalse(ap.showImage("3", "50", "0", "2") || ap.showImage("1", "0", "0", "2")
			|| ap.showImage("1", "50", "2", "2") || ap.showImage("1", "50", "0", "0"));
		assertTrue(ap.showImage("1", "50", "1", "2"));
		step(1);
		assertEquals(0xe0b020, pixel(256, 160));
		assertEquals(0x80c0f0, pixel(100, 160));
		step(2);
		assertNotEquals(0xe0b020, pixel(256, 160));
	}

	@Test
	public void setEnemyFillsSixteenSlots() {
		play();
		assertFalse(ap.setEnemy("3", "20", "10"));
		// Only 15 succeed, so the stage already uses one slot.
		for (int i = 0; i < 15; i++)	assertTrue(ap.setEnemy("2", "20", "10"));
		assertFalse(ap.setEnemy("2", "20", "10"));
		step(1);
		assertEquals(20 * 32, mp.co_t[15].y);
		// The flier at (20,10) keeps y 640, and after one frame x is 672 - 2.
		assertEquals(21 * 32 - 2, mp.co_t[15].x);
	}

	@Test
	public void mapchipCalls() {
		play();
		assertTrue(ap.setMapchip("2", "27", "1"));
		assertFalse(ap.setMapchip("2", "27", "4") || ap.setMapchip("180", "27", "1"));
		assertEquals(1, ap.getMapchip("2", "27"));
		ap.pressRight();
		step(5);
		// The block placed at (2,27) keeps the walking player at 64.
		assertEquals(64, mp.co_j.x);
		assertEquals(1, ap.getMapchip2("3", "21"));
		assertTrue(ap.setMapchip2("3", "21", "0"));
		assertEquals(0, ap.getMapchip2("3", "21"));
	}

	@Test
	public void backImageAndSecondLayerWithOneLayer() {
		play("layer_mode", "1", "filename_gameover", "none.png");
		// setBackImage refuses 9, which is outside 0..7, and 2, which is absent in this setup.
		assertFalse(ap.setMapchip2("3", "21", "0") || ap.setBackImage("9") || ap.setBackImage("2"));
		assertEquals(-1, ap.getMapchip2("3", "21"));
		assertTrue(ap.setBackImage("0"));
		step(1);
		assertEquals(0x2040a0, pixel(300, 100));
	}

	@Test
	public void keyCallsAndKeyboardMoveThePlayer() {
		play();
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_UP, 0);
		step(1);
		assertTrue(mp.co_j.vy < 0);
		assertEquals(KeyEvent.VK_UP, ap.getKeyCode());
		ap.releaseAll();
		assertFalse(mp.gk.up_f);
		ap.pressLeft2();
		step(1);
		// pressLeft2 moves 8 px in one frame, from 64 to 56, the running speed.
		assertEquals(56, mp.co_j.x);
	}
}

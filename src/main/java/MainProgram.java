/*
 * Runs the game as a state machine on ml_mode: the caller runs mL100 each frame while ml_mode is
 * 100 and mainLoop otherwise, and each frame draws into gg's offscreen image. Stage tiles come
 * from applet parameters into map, and into map2 with layer_mode 2. Tile (lx,ty) covers pixels
 * from ((lx+1)*32, (ty+10)*32), so the stage starts at pixel (32,320). A stage frame moves the
 * player, fireball and enemies from GameKey's flags. The public calls take strings from scripts
 * and succeed only while playing() holds.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

/**
 *  The game
 *  ml_mode 50-60 title, 100 stage, 200-299 map, 300-310 game over, 400-410 ending
 */
public class MainProgram {
	GameGraphics gg;
	GameMouse gm;
	GameKey gk;
	GameSound gs;

	int ml_mode = 0;
	int sl_step = 0;		// 0 set up, 1 play, 2 pause after the goal, 3 leave
	int sl_c = 0;
	int stage = 1, stage_max = 1;
	boolean map_f;			// stage_select 2: map screen
	boolean clear_f[] = new boolean[5];
	int score = 0, highscore = 0;

	/**
	 * Indexed [lx][ty], with 180 columns and 30 rows; chip converts a pixel to this index.
	 */
	int map[][] = new int[180][30];		// 0 empty, 1 block, 2 coin, 3 goal
	int map2[][] = new int[180][30];	// second layer
	int back_no = 4;
	int view_x = 32, view_y = 320;		// view top-left

	CharacterObject co_j = new CharacterObject();		// player: c 100 alive, 200.. dying
	CharacterObject co_t[] = new CharacterObject[16];	// enemies: c 1 walks, 2 flies
	CharacterObject co_f = new CharacterObject();		// fireball
	boolean j_hashiru_f = false, j_fire_f = false;
	int j_jet_fuel = 0;
	int j_muki = 1;			// facing

	String msg[] = null;
	boolean msg_f;			// trigger 1 released since
	int si_no, si_zoom, si_flip, si_time = 0;	// showImage

	public MainProgram(GameGraphics gg, GameMouse gm, GameKey gk, GameSound gs) {
		this.gg = gg;
		this.gm = gm;
		this.gk = gk;
		this.gs = gs;
		map_f = "2".equals(gg.ap.getParameter("stage_select"));
		// num gives -1 for a missing or non-numeric value, which the range check turns into 1.
		stage_max = num(gg.ap.getParameter("stage_max"));
		if (stage_max < 1 || stage_max > 4)	stage_max = 1;
		for (int i = 0; i < 16; i++)	co_t[i] = new CharacterObject();
	}

	public void start() {
		ml_mode = 50;
		highscore = 0;
	}

	/**
	 *  Title, map, game over and ending
	 */
	public void mainLoop() {
		Graphics g = gg.os_g;
		// Picks the list image: below 100 title (0), below 300 map (3), below 400 game over (2),
		// otherwise ending (1); n also decides the input handling below.
		int n = ml_mode < 100 ? 0 : ml_mode < 300 ? 3 : ml_mode < 400 ? 2 : 1;
		gg.drawBack(n);
		if (n == 3) {
			// Stage i is a circle at x = i*96, so stage 2 sits at 192; cleared stages are grey and
			// the current one gets a red frame.
			for (int i = 1; i <= stage_max; i++) {
				g.setColor(clear_f[i] ? Color.gray : Color.white);
				g.fillOval(i * 96, 144, 32, 32);
				if (i == stage) {
					g.setColor(Color.red);
					g.drawRect(i * 96 - 4, 140, 40, 40);
				}
			}
		} else if (n > 0 && highscore < score) {
			highscore = score;
		}
		// Screens are entered at 50, 200, 205, 300 or 400 and count up to the next value with
		// remainder 10, so 50 waits 10 frames and 205 waits 5; clicks during the wait are dropped.
		if (ml_mode % 50 < 10) {
			// a few frames so a held key does not skip the screen
			ml_mode++;
			gm.click_f = false;
		} else if (n == 3 && (gk.left_f && stage > 1 || gk.right_f && stage < stage_max)) {
			stage += gk.left_f && stage > 1 ? -1 : 1;
			ml_mode = 205;
		} else if (gk.tr1_f || gm.click_f) {
			gm.click_f = false;
			if (n == 1 || n == 2) {
				ml_mode = 50;
			} else {
				// Only a start from the title resets score, powers and clears; entering a stage
				// from the map keeps them.
				if (n == 0) {
					score = 0;
					j_fire_f = false;
					j_jet_fuel = 0;
					clear_f = new boolean[5];
					stage = 1;
				}
				// sl_step 0 makes the next mL100 call stageStart.
				ml_mode = n == 0 && map_f ? 200 : 100;
				sl_step = 0;
			}
		}
	}

	/**
	 *  Stage
	 */
	public void mL100() {
		// One step per frame, then the stage is always drawn; step 2 holds for 20 frames after the
		// goal, and step 3 picks the next mode once.
		if (sl_step == 0) {
			stageStart();
		} else if (sl_step == 1) {
			play();
		} else if (sl_step == 2) {
			if (++sl_c >= 20)	sl_step = 3;
		} else if (map_f) {
			// clear_f is indexed by stage 1..4, with slot 0 unused; the ending comes only when
			// every stage up to stage_max is cleared, otherwise the map returns.
			clear_f[stage] = true;
			ml_mode = 400;
			for (int i = 1; i <= stage_max; i++) {
				if (!clear_f[i])	ml_mode = 200;
			}
		} else if (stage < stage_max) {
			stage++;
			sl_step = 0;
		} else {
			ml_mode = 400;
		}
		drawStage();
	}

	void stageStart() {
		// Default start, used unless readMap finds an 'A'.
		co_j.c = 100;
		co_j.x = 32;
		co_j.y = 320;
		co_j.vx = co_j.vy = 0;
		for (int i = 0; i < 16; i++)	co_t[i].c = 0;
		co_f.c = 0;
		msg = null;
		si_time = 0;
		j_hashiru_f = false;
		j_muki = 1;
		readMap(map, "map");
		if (gg.layer_mode == 2)	readMap(map2, "layer");
		// Stages 2 to 4 use list images 5 to 7 when loaded; for example, stage 3 uses 6, else
		// image 4.
		back_no = stage >= 2 && gg.li[3 + stage] != null ? 3 + stage : 4;
		sl_step = 1;
	}

	// parameters name{stage}-{row}: a block, b coin, c goal, A player, B C enemies
	void readMap(int m[][], String name) {
		for (int ty = 0; ty < 30; ty++) {
			String s = gg.ap.getParameter(name + stage + "-" + ty);
			for (int lx = 0; lx < 180; lx++) {
				// A missing parameter or a short row reads as empty; indexOf maps 'a', 'b', 'c' to
				// 1, 2, 3 and any other character to 0.
				char ch = s != null && lx < s.length() ? s.charAt(lx) : '.';
				m[lx][ty] = "abc".indexOf(ch) + 1;
				// For example, an 'A' at column 0, row 17 puts the player at (32, 864).
				if (m != map)	continue;	// the second layer holds chips only
				if (ch == 'A') {
					co_j.x = (lx + 1) * 32;
					co_j.y = (ty + 10) * 32;
				} else if (ch == 'B' || ch == 'C') {
					// 'B' - 'A' gives type 1 (walker) and 'C' gives 2 (flier); when all slots are
					// full, the enemy is dropped.
					addEnemy(ch - 'A', lx, ty);
				}
			}
		}
	}

	/**
	 * Takes the first free slot and starts it moving left 2 px per frame; returns false when all
	 * 16 are in use.
	 */
	boolean addEnemy(int type, int lx, int ty) {
		for (int i = 0; i < 16; i++) {
			CharacterObject e = co_t[i];
			if (e.c == 0) {
				e.c = type;
				e.x = (lx + 1) * 32;
				e.y = (ty + 10) * 32;
				e.vx = -2;
				e.vy = 0;
				return true;
			}
		}
		return false;
	}

	// chip at pixel (px,py); left and right of the stage are blocks
	int chip(int px, int py) {
		// Inverse of the tile-to-pixel rule; for example, (100, 900) gives lx 2 and ty 18. Columns
		// outside the stage act as walls, while rows above or below are empty, so the player can
		// fall out.
		int lx = px / 32 - 1, ty = py / 32 - 10;
		if (px < 32 || lx > 179)	return 1;
		return ty < 0 || ty > 29 ? 0 : map[lx][ty];
	}

	// a corner of the 32x32 box is in a block
	boolean hit(int x, int y) {
		for (int i = 0; i < 4; i++) {
			// i = 0..3 gives the corners (x,y), (x+31,y), (x,y+31) and (x+31,y+31).
			if (chip(x + i % 2 * 31, y + i / 2 * 31) == 1)	return true;
		}
		return false;
	}

	// moves by dx,dy; true when a block stopped it
	boolean move(CharacterObject c, int dx, int dy) {
		c.x += dx;
		c.y += dy;
		// Callers pass one axis at a time; on a hit the box snaps flush to the tile edge. Moving
		// right to x=70 gives (70+31)/32*32-32 = 64, and moving left to x=58 gives 58/32*32+32 =
		// 64.
		if (dx == 0 && dy == 0 || !hit(c.x, c.y))	return false;
		if (dx > 0)	c.x = (c.x + 31) / 32 * 32 - 32;
		if (dx < 0)	c.x = c.x / 32 * 32 + 32;
		if (dy > 0)	c.y = (c.y + 31) / 32 * 32 - 32;
		if (dy < 0)	c.y = c.y / 32 * 32 + 32;
		return true;
	}

	boolean touch(CharacterObject a, CharacterObject b) {
		// True when two 32x32 boxes overlap.
		return Math.abs(a.x - b.x) < 32 && Math.abs(a.y - b.y) < 32;
	}

	void miss() {
		// c 200 starts the dying arc in play(), which keeps j.c == 100 checks from calling miss
		// again.
		co_j.c = 200;
		co_j.vy = -16;
		gs.play(3);
	}

	void play() {
		CharacterObject j = co_j;
		// c counts 201 to 221, so game over follows 21 frames after the miss.
		if (j.c >= 200) {		// dying: a short fall, then game over
			j.vy += 2;
			j.y += j.vy;
			if (++j.c > 220)	ml_mode = 300;
			return;
		}
		// msg_f turns true only after trigger 1 is seen up, so a trigger held when the message
		// appeared does not dismiss it.
		if (msg != null) {		// message: halted until trigger 1 is pressed anew
			if (!gk.tr1_f)	msg_f = true;
			else if (msg_f)	msg = null;
			return;
		}
		// a direction whose counter is 2 runs
		if (!gk.left_f && !gk.right_f) {
			j_hashiru_f = false;
			gk.left_c = gk.right_c = 0;
		} else if (gk.left_f && gk.left_c == 2 || gk.right_f && gk.right_c == 2) {
			j_hashiru_f = true;
		}
		j.vx = 0;
		if (gk.left_f)	j_muki = j.vx = -1;
		else if (gk.right_f)	j_muki = j.vx = 1;
		// Walking moves 4 px per frame and running 8 px.
		move(j, j.vx * (j_hashiru_f ? 8 : 4), 0);
		// jump, jet, gravity
		j.vy = Math.min(j.vy + 2, 16);
		if (gk.tr1_f || gk.up_f) {
			// A block one pixel below means standing, which allows the -20 jump; in the air, each
			// frame of held fuel lifts the player at least 6 px.
			if (hit(j.x, j.y + 1)) {
				j.vy = -20;
				gs.play(0);
			} else if (j_jet_fuel > 0) {
				j_jet_fuel--;
				if (j.vy > -6)	j.vy = -6;
			}
		}
		if (move(j, 0, j.vy))	j.vy = 0;
		// 1280 is the bottom edge of row 29: (29+10+1)*32.
		if (j.y >= 1280)	miss();
		// coins and goal
		for (int i = 0; i < 4; i++) {
			// The sl_step check makes the goal count only once when two corners touch it.
			int px = j.x + i % 2 * 31, py = j.y + i / 2 * 31, c = chip(px, py);
			if (c == 2) {
				map[px / 32 - 1][py / 32 - 10] = 0;
				score += 5;
				gs.play(1);
			} else if (c == 3 && sl_step == 1) {
				gs.play(4);
				sl_step = 2;
				sl_c = 0;
			}
		}
		// fireball
		CharacterObject f = co_f;
		// Only one fireball exists at a time; it starts at the player and moves 12 px per frame in
		// the facing direction.
		if (f.c == 0 && j_fire_f && gk.tr2_f) {
			f.c = 1;
			f.x = j.x;
			f.y = j.y;
			f.vx = j_muki * 12;
		}
		if (f.c > 0) {
			f.x += f.vx;
			// The ball ends when its centre hits a block or it leaves the area from 32 px left of
			// the view to 512 px right of view_x.
			if (chip(f.x + 16, f.y + 16) == 1 || f.x < view_x - 32 || f.x > view_x + 512)	f.c = 0;
		}
		// enemies
		for (int i = 0; i < 16; i++) {
			CharacterObject e = co_t[i];
			if (e.c == 0)	continue;
			// A side block reverses an enemy; only walkers fall, and fliers keep their height.
			if (move(e, e.vx, 0))	e.vx = -e.vx;
			if (e.c == 1) {
				e.vy = Math.min(e.vy + 2, 16);
				if (move(e, 0, e.vy))	e.vy = 0;
				if (e.y >= 1280)	e.c = 0;
			}
			// The fireball is checked first, so an enemy it burns cannot also hurt the player.
			if (f.c > 0 && touch(f, e)) {
				f.c = e.c = 0;
				score += 10;
				gs.play(2);
			} else if (j.c == 100 && touch(j, e)) {
				// A stomp needs a falling player whose top is at least 16 px above the enemy's
				// top; the player then bounces at -12.
				if (j.vy > 0 && j.y + 16 <= e.y) {	// stomped
					e.c = 0;
					score += 10;
					gs.play(2);
					j.vy = -12;
				} else {
					miss();
				}
			}
		}
	}

	void drawStage() {
		Graphics g = gg.os_g;
		// Keeps the player 240 px from the left and 144 px from the top, clamped so 5280+512
		// reaches column 179's right edge and 960+320 reaches 1280.
		view_x = Math.max(32, Math.min(co_j.x - 240, 5280));
		view_y = Math.max(320, Math.min(co_j.y - 144, 960));
		gg.drawBack(back_no);
		// The second layer is drawn first and darker, under the main map.
		if (gg.layer_mode == 2)	drawMap(g, map2, true);
		drawMap(g, map, false);
		for (int i = 0; i < 16; i++) {
			CharacterObject e = co_t[i];
			if (e.c == 0)	continue;
			g.setColor(e.c == 1 ? Color.red : Color.magenta);
			g.fillRect(e.x - view_x, e.y - view_y, 32, 32);
		}
		g.setColor(Color.blue);
		g.fillRect(co_j.x - view_x, co_j.y - view_y, 32, 32);
		if (co_f.c > 0) {
			g.setColor(Color.orange);
			g.fillOval(co_f.x - view_x + 8, co_f.y - view_y + 8, 16, 16);
		}
		// si_zoom is a percentage and the image is centred on (256,160), so a 200x100 image at 50
		// is drawn 100x50 at (206,135); flip 1 swaps the source x edges to mirror it.
		if (si_time > 0) {
			si_time--;
			Image im = gg.li[si_no];
			int iw = im.getWidth(null), ih = im.getHeight(null);
			int w = iw * si_zoom / 100, h = ih * si_zoom / 100;
			int x = 256 - w / 2, y = 160 - h / 2;
			g.drawImage(im, x, y, x + w, y + h, si_flip * iw, 0, (1 - si_flip) * iw, ih, null);
		}
		if (msg != null) {
			g.setColor(Color.black);
			g.fillRect(96, 80, 320, 120);
			g.setColor(Color.white);
			g.drawRect(96, 80, 320, 120);
			for (int i = 0; i < 5; i++) {
				g.drawString(msg[i], 112, 104 + i * 20);
			}
		}
		g.setColor(Color.white);
		g.drawString("SCORE " + score + "  HIGHSCORE " + highscore + "  JET " + j_jet_fuel, 8, 16);
	}

	void drawMap(Graphics g, int m[][], boolean dark) {
		// Covers partly visible tiles; at view (32,320) this gives columns 0..15 and rows 0..9,
		// and at view_x 5280 columns 164..179.
		for (int lx = view_x / 32 - 1; lx < (view_x + 511) / 32; lx++) {
			for (int ty = view_y / 32 - 10; ty < (view_y + 319) / 32 - 9; ty++) {
				int c = m[lx][ty], x = (lx + 1) * 32 - view_x, y = (ty + 10) * 32 - view_y;
				if (c == 0)	continue;
				Color col = c == 1 ? new Color(150, 80, 30) : c == 2 ? Color.yellow : Color.green;
				g.setColor(dark ? col.darker() : col);
				if (c == 2)	g.fillOval(x + 4, y + 4, 24, 24);
				else	g.fillRect(x, y, 32, 32);
			}
		}
	}

	// script calls-----------------------------
	// -1 when not a number
	int num(String s) {
		try {
			// A null string also throws NumberFormatException, so missing parameters give -1.
			return Integer.valueOf(s).intValue();
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	boolean playing() {
		return ml_mode == 100 && co_j.c >= 100 && co_j.c < 200;
	}

	// list image rno is loaded
	boolean image(int rno) {
		return rno >= 0 && rno <= 7 && gg.li[rno] != null;
	}

	public boolean showmSet(String s1, String s2, String s3, String s4, String s5) {
		// Null lines become empty so drawStage can draw all five; the call fails when all five are
		// empty.
		String s[] = {s1, s2, s3, s4, s5}, s_all = "";
		for (int i = 0; i < 5; i++) {
			if (s[i] == null)	s[i] = "";
			s_all += s[i];
		}
		if (!playing() || s_all.length() == 0)	return false;
		msg = s;
		msg_f = false;
		return true;
	}

	public boolean showiSet(String s_rno, String s_zoom, String s_flip, String s_time) {
		int rno = num(s_rno), zoom = num(s_zoom), flip = num(s_flip), time = num(s_time);
		// rno must be a loaded list image 0..7, zoom a positive percentage, flip 0 or 1, and time
		// a positive number of frames.
		if (playing() && image(rno) && zoom > 0 && (flip == 0 || flip == 1) && time > 0) {
			si_no = rno;
			si_zoom = zoom;
			si_flip = flip;
			si_time = time;
			return true;
		}else return false;
	}

	public boolean sete(String s_etype, String s_lx, String s_ty) {
		int type = num(s_etype), lx = num(s_lx), ty = num(s_ty);
		if ((type == 1 || type == 2) && tile(lx, ty)) {
			return addEnemy(type, lx, ty);
		}else return false;
	}

	// playing and (lx,ty) is on the stage
	boolean tile(int lx, int ty) {
		// -1 from num fails these range checks.
		return playing() && lx >= 0 && lx <= 179 && ty >= 0 && ty <= 29;
	}

	public boolean setmapc(String s_lx, String s_ty, String s_mc) {
		return setChip(map, s_lx, s_ty, s_mc);
	}

	public int getmapc(String s_lx, String s_ty) {
		return getChip(map, s_lx, s_ty);
	}

	public boolean setmapc2(String s_lx, String s_ty, String s_mc) {
		// && leaves map2 untouched in one-layer mode.
		return gg.layer_mode == 2 && setChip(map2, s_lx, s_ty, s_mc);
	}

	public int getmapc2(String s_lx, String s_ty) {
		// -1 in one-layer mode, the same as for an invalid tile.
		return gg.layer_mode == 2 ? getChip(map2, s_lx, s_ty) : -1;
	}

	boolean setChip(int m[][], String s_lx, String s_ty, String s_mc) {
		int lx = num(s_lx), ty = num(s_ty), mc = num(s_mc);
		if (tile(lx, ty) && mc >= 0 && mc <= 3) {
			m[lx][ty] = mc;
			return true;
		}else return false;
	}

	int getChip(int m[][], String s_lx, String s_ty) {
		int lx = num(s_lx), ty = num(s_ty);
		return tile(lx, ty) ? m[lx][ty] : -1;
	}

	/**
	 * Any loaded list image, the title included, can become the background.
	 */
	public boolean setbacki(String s_rno) {
		int rno = num(s_rno);
		if (playing() && image(rno)) {
			back_no = rno;
			return true;
		}else return false;
	}
}

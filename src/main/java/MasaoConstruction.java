import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

/**
 * Runs the game loop on its own thread and exposes control methods to the hosting page. start()
 * launches the thread and reads game_speed; run() counts th_jm down, builds every game object
 * through init_j() and then steps MainProgram once per frame. paint() shows a loading screen until
 * th_jm reaches 0, then copies the offscreen image. The public methods after init_j() read or
 * change state in mp, gk and gs, and return false or -1 while those are still null.
 */
public class MasaoConstruction extends Applet implements Runnable {
	Thread th = null;			// マルチスレッド化
	int th_interval = 70;		// スレッド動作間隔(msec)
	/**
	 * Countdown that drives the run() phases: 3 or more waits, 2 builds the objects, 1 runs one
	 * frame, and 0 or less paints the game image.
	 */
	int th_jm = 10;		// 初期化用モード(通常実行時は0)

	GameGraphics gg = null;		// グラフィックス管理
	GameMouse gm = null;		// マウス管理
	GameKey gk = null;			// キーボード状態管理
	GameSound gs = null;		// 音管理
	MainProgram mp = null;		// メインプログラム

	/**
	 *  Appletの初期化メソッド
	 */
	public void init()
   {
	}	// init()終わり

	/**
	 *   Applet開始メソッド
	 */
	public void start()
   {
		// Threadクラスが null の場合には新しいスレッドを作る
		if (th == null) {
			// The thread starts before th_interval is read below, but it only uses th_interval
			// once it reaches the game branch, many frames later.
			th = new Thread(this);
			th.start();
		}

		// パラメータ(指定インターバル)取得
		String s_interval = getParameter("game_speed");
		try	{
			// A missing parameter gives null, and Integer.valueOf(null) also throws
			// NumberFormatException, so an absent game_speed falls back to 70.
			th_interval = Integer.valueOf(s_interval).intValue();
		}catch(NumberFormatException e)	{
			th_interval = 70;
		}
		// Clamps the frame delay to 1..300 ms; for example, 500 becomes 300 and 0 becomes 1.
		if (th_interval < 1){
			th_interval = 1;
		}else if(th_interval > 300){
			th_interval = 300;
		}

		// Resets the countdown so that each start repeats the wait-and-initialize sequence.
		th_jm = 10;		// 初期化モード:起動
	}	// start()終わり

	/**
	 *  Applet停止メソッド
	 */
	public void stop()
   {
		if (th != null	) {
			// Clearing th makes the while condition in run() false, so the current thread leaves
			// its loop after its current sleep; a later start() then creates a new thread.
			th = null;
			th_jm = 10;		// 初期化モード:起動
		}
	}	// stop()終わり

	/**
	 *  Applet破棄メソッド
	 */
	public void destroy()
   {

		th_jm = 10;		// 初期化モード:起動
	}	// destroy()終わり

	/**
	 *  描画イベント処理
	 *  引数 g：描画対象
	 */
	public void paint(Graphics g)
   {
		// Shows the offscreen image only after the countdown is done, because gg is built in
		// init_j() and is still null before that.
		if (th_jm <= 0) {
			g.drawImage(gg.os_img,0,0,this);		// offscreen_bufferから描画
		}else {
			// 読み込み中画面
			g.setColor(Color.black);
			// The loading screen covers a fixed 512x320 area.
			g.fillRect(0,0,512,320);
			g.setColor(Color.white);
			g.setFont(new Font("Dialog",Font.PLAIN,16));
			if (getParameter("now_loading") != null)
				g.drawString(getParameter("now_loading"),32,160);
		}
	}

	/**
	 *  描画更新イベント処理
	 *  引数 g：描画対象
	 */
	public void update(Graphics g)
   {
		// Calls paint() directly instead of the default update(), so the frame is not cleared
		// first.
		paint(g);		// 描画イベント処理を行う
	}

	/**
	 *  マルチスレッドメソッド(ゲームループをThreadとして実行)
	 */
	public void run()
   {
		// 例外発生時にループを抜ける
		while(th == Thread.currentThread()) {
			// エラーで死んだら終わり
			try{
				// Starting from 10, this branch runs 8 times (10 down to 3), about 560 ms, before
				// initialization.
				if (th_jm >= 3){
					// 起動待ち
					th_jm--;
					Thread.sleep(70);
				}else if (th_jm == 2){
					// 初期化ルーチン
					init_j();
					// Must follow init_j(), because mp is created there.
					mp.start();
					th_jm--;
					Thread.sleep(70);
				}else{
					// ゲーム本体
					if (mp.ml_mode == 100) {
						mp.mL100();
					} else {
						mp.mainLoop();	// メインループ
					}
					// After initialization th_jm is 1, so the first game frame brings it to 0 and
					// paint() switches to the game image.
					if (th_jm > 0)	th_jm--;		// 初期化モードのカウントダウン
					repaint();				// 再描画
					Thread.sleep(th_interval);	// 指定間隔待機
				}
			}catch (Exception e){
				e.printStackTrace();
				return;				// 例外時は終了
			}
		}
	}	// run()終わり

	/**
	 *  初期化ルーチン
	 */
	public void init_j()
   {
		// Image slots 0 to 2 are always filled; slot 4 and slots 5 to 7 depend on layer_mode and
		// stage_select.
		gg = new GameGraphics(this);
		gg.setBackcolor(Color.black);		// 背景色設定
		// 画像ファイル名取得
		String s_file = getParameter("filename_title");
		gg.addListImage(0,s_file);			// タイトル画像
		s_file = getParameter("filename_ending");
		gg.addListImage(1,s_file);			// エンディング画像
		s_file = getParameter("filename_gameover");
		gg.addListImage(2,s_file);			// ゲームオーバー画像
		if (gg.layer_mode == 2) {			// 画像レイヤ数設定による処理(マップチップ)
			s_file = getParameter("filename_haikei");
			gg.addListImage(4,s_file);		// 背景;
		}
		s_file = getParameter("stage_select");
		int i_vl;
		try {
			i_vl = Integer.valueOf(s_file).intValue();		// ステージ選択パラメータ
		} catch (NumberFormatException e) {
			// An unparsable or missing stage_select becomes -1, so none of the conditional images
			// below are added.
			i_vl = -1;
		}
		if (i_vl == 2) {
			s_file = getParameter("filename_chizu");
			gg.addListImage(3,s_file);		// マップ;
		}
		if (gg.layer_mode == 2) {			// 画像レイヤ数設定による処理(マップチップ)
			if (i_vl == 2 || i_vl == 1) {
				s_file = getParameter("filename_haikei2");
				gg.addListImage2(5,s_file);		// 背景;
				s_file = getParameter("filename_haikei3");
				gg.addListImage2(6,s_file);		// 背景;
				s_file = getParameter("filename_haikei4");
				gg.addListImage2(7,s_file);		// 背景;
			}
		}

		gg.loadImage();				// 読み込み

		// Removes any listener added by an earlier init_j(), so that restarts don't stack
		// duplicate listeners; on the first call gm is null, which AWT ignores.
		removeMouseListener(gm);
		gm = new GameMouse();
		addMouseListener(gm);		// マウスリスナー登録
		removeKeyListener(gk);
		gk = new GameKey();
		addKeyListener(gk);		// キーリスナーと登録

		gs = new GameSound(this);   // サウンド管理

		mp = new MainProgram(gg,gm,gk,gs); // メインプログラム

	}

	// 外部公開メソッド-----------------------------
	/**
	 *  ハイスコア取得
	 *  戻値 : ハイスコア
	 */
	public int getHighscore(){
		int j_retv = 0;
		if (mp != null) {
			j_retv = mp.highscore;
			// Returns the larger of the stored high score and the current score.
			if (j_retv < mp.score)	j_retv = mp.score;	// 現在のスコアとの比較
		}
		return j_retv;
	}

	/**
	 * モード取得
	 * 戻値:j_retv-> ml_modeに応じた値(未初期化時:0,ステージ中:100+ステージ番号)
	 */
	public int getMode(){
		int j_retv = 0;
		if (mp != null) {
			int i_vl = mp.ml_mode;
			// Maps ml_mode ranges to outside codes: 50–60 gives 1, 200–299 gives 400, 300–310
			// gives 200 and 400–410 gives 300. Mode 100 with sl_step 2 or 3 gives 150; anything
			// else gives 100 plus the stage number.
			if (i_vl >= 50 && i_vl <= 60) {
				j_retv = 1;
			} else if (i_vl >= 200 && i_vl < 300) {
				j_retv = 400;
			} else if (i_vl >= 300 && i_vl <= 310) {
				j_retv = 200;
			} else if (i_vl >= 400 && i_vl <= 410) {
				j_retv = 300;
			} else if (mp.ml_mode == 100 && (mp.sl_step == 2 || mp.sl_step == 3)) {
				j_retv = 150;
			} else {
				// 現ステージ
				j_retv = 100 + mp.stage;
			}
		}
		return j_retv;
	}

	/**
	 *  サウンド有効化
	 *  戻値:true:実行されている，false:実行されていない
	 */
	public boolean onSound(){
		if (gs != null) {
			gs.soundOn();
			return true;
		}else return false;

	}

	/**
	 *  サウンド無効化
	 *  戻値:true:実行されている，false:実行されていない
	 */
	public boolean offSound(){
		if (gs != null) {
			gs.soundOff();
			return true;
		}else return false;

	}

	/**
	 *  サウンド有効化2
	 *  戻値:true:実行されている，false:実行されていない
	 */
	public boolean soundOn(){
		if (gs != null) {
			gs.soundOn();		 // サウンドOn
			return true;
		}else return false;

	}

	/**
	 *  サウンド無効化2
	 *  戻値:true:実行されている，false:実行されていない
	 */
	public boolean soundOff(){
		if (gs != null) {
			gs.soundOff();		 // サウンドOff
			return true;
		}else return false;

	}

	/**
	 *  主人公x座標取得
	 */
	public int getMyX(){
		int i_retv = -1;
		if (mp != null) {
			// This check (ml_mode 100 and co_j.c within 100–199) guards every stage-only method
			// below; outside it, this method returns -1.
			if (mp.ml_mode == 100 && (mp.co_j.c >= 100 && mp.co_j.c < 200)) {
				// x値計算処理
				i_retv = mp.co_j.x / 32;
				// 1マス分補正
				i_retv--;
				// では最終チェック
				if (i_retv < 0) i_retv = 0;
				// Pixel x becomes a tile column offset by one; for example, x=320 gives
				// 320/32-1=9, clamped to 0..179.
				if (i_retv > 179) i_retv = 179;
			}
		}
		return i_retv;
	}

	/**
	 *  主人公y座標取得
	 */
	public int getMyY(){
		int i_retv = -1;
		if (mp != null) {
			if (mp.ml_mode == 100 && (mp.co_j.c >= 100 && mp.co_j.c < 200)) {
				// y値計算処理
				i_retv = mp.co_j.y / 32;
				// 10マス分補正
				i_retv -= 10;
				// では最終チェック
				if (i_retv < 0) i_retv = 0;
				// Pixel y becomes a tile row offset by ten; for example, y=640 gives 640/32-10=10,
				// clamped to 0..29.
				if (i_retv > 29) i_retv = 29;
			}
		}
		return i_retv;
	}

	/**
	 *  主人公座標設定
	 */
	public boolean setMyPosition(String s_x,String s_y){
		int i_x = 0,i_y = 0;
		if (mp != null) {
			if (mp.ml_mode == 100 && (mp.co_j.c >= 100 && mp.co_j.c < 200)) {
				// ゲーム中
				try	{
					i_x = Integer.valueOf(s_x).intValue();
					i_y = Integer.valueOf(s_y).intValue();
				}catch(NumberFormatException e)	{
					// Unparsable input becomes -1, which the range check below rejects.
					i_x = -1;
					i_y = -1;
				}
				// 座標値チェック
				if (i_x < 0 || i_x > 179) {
					return false;
				} else if (i_y < 0 || i_y > 29) {
					return false;
				} else {
					// 座標設定
					mp.co_j.x = (i_x + 1) * 32;
					// This is the inverse of getMyX/getMyY; for example, column 9, row 10 gives
					// x=(9+1)*32=320 and y=(10+10)*32=640.
					mp.co_j.y = (i_y + 10) * 32;
					// 設定終了
					return true;
				}
			} else {
				return false;
			}
		}else{
			return false;
		}
	}

	/**
	 *  文章表示
	 */
	public boolean showMessage(String s_msg1,String s_msg2,String s_msg3,String s_msg4,String s_msg5){
		if (mp != null) {
			// Each of the following wrappers passes its strings unparsed to MainProgram and
			// returns its result.
			return mp.showmSet(s_msg1,s_msg2,s_msg3,s_msg4,s_msg5);
		} else return false;
	}

	/**
	 *  画像表示
	 */
	public boolean showImage(String s_rno,String s_zoom,String s_flip,String s_time){
		if (mp != null) {
			return mp.showiSet(s_rno,s_zoom,s_flip,s_time);
		} else return false;
	}

	/**
	 *  敵出現
	 */
	public boolean setEnemy(String s_etype,String s_lx,String s_ty){
		if (mp != null) {
			return mp.sete(s_etype,s_lx,s_ty);
		} else return false;
	}

	/**
	 *  マップチップ変更
	 */
	public boolean setMapchip(String s_lx,String s_ty,String s_mc){
		if (mp != null) {
			return mp.setmapc(s_lx,s_ty,s_mc);
		} else return false;
	}

	/**
	 *  マップチップ参照
	 */
	public int getMapchip(String s_lx,String s_ty){
		int i_retv = -1;
		if (mp != null) {
			return mp.getmapc(s_lx,s_ty);
		} else return i_retv;
	}

	/**
	 *  マップチップ変更2
	 */
	public boolean setMapchip2(String s_lx,String s_ty,String s_mc){
		if (mp != null) {
			return mp.setmapc2(s_lx,s_ty,s_mc);
		} else return false;
	}

	/**
	 *  マップチップ参照2
	 */
	public int getMapchip2(String s_lx,String s_ty){
		int i_retv = -1;
		if (mp != null) {
			return mp.getmapc2(s_lx,s_ty);
		} else return i_retv;
	}

	/**
	 *  背景画像切替
	 */
	public boolean setBackImage(String s_rno){
		if (mp != null) {
			return mp.setbacki(s_rno);
		} else return false;
	}

	/**
	 *  左キーを押した状態にする
	 */
	public boolean pressLeft(){
		if (gk != null) {
			gk.left_f = true;
			return true;
		}else return false;
	}

	/**
	 *  左に走る
	 */
	public boolean pressLeft2(){
		if (gk != null) {
			if (mp != null) {
				if (mp.ml_mode == 100 && (mp.co_j.c >= 100 && mp.co_j.c < 200)) {
					// ステージ中のみキーを操作する
					gk.left_f = true;
					// Also sets left_c and the run flag, and only during a stage; unlike
					// pressLeft(), this requests running, not just pressing.
					gk.left_c = 2;
					mp.j_hashiru_f = true;	// 走りモード有効
					return true;
				} else return false;
			} else	return false;
		}else return false;
	}

	/**
	 *  左キーを放す
	 */
	public boolean releaseLeft(){
		if (gk != null) {
			gk.left_f = false;
			return true;
		}else return false;
	}

	/**
	 *  右キーを押した状態にする
	 */
	public boolean pressRight(){
		if (gk != null) {
			gk.right_f = true;
			return true;
		}else return false;
	}

	/**
	 *  右キーを放す
	 */
	public boolean releaseRight(){
		if (gk != null) {
			gk.right_f = false;
			return true;
		}else return false;
	}

	/**
	 *  右に走る
	 */
	public boolean pressRight2(){
		if (gk != null) {
			if (mp != null) {
				if (mp.ml_mode == 100 && (mp.co_j.c >= 100 && mp.co_j.c < 200)) {
					// ステージ中のみキーを操作する
					gk.right_f = true;
					gk.right_c = 2;
					mp.j_hashiru_f = true;	// 走りモード有効
					return true;
				} else return false;
			} else	return false;
		}else return false;
	}

	/**
	 *  上キーを押した状態にする
	 */
	public boolean pressUp(){
		if (gk != null) {
			gk.up_f = true;
			return true;
		}else return false;
	}

	/**
	 *  上キーを放す
	 */
	public boolean releaseUp(){
		if (gk != null) {
			gk.up_f = false;
			return true;
		}else return false;
	}

	/**
	 *  下キーを押した状態にする
	 */
	public boolean pressDown(){
		if (gk != null) {
			gk.down_f = true;
			// Down also sets tr2_f, and releaseDown() clears both.
			gk.tr2_f = true;
			return true;
		}else return false;
	}

	/**
	 *  下キーを放す
	 */
	public boolean releaseDown(){
		if (gk != null) {
			gk.down_f = false;
			gk.tr2_f = false;
			return true;
		}else return false;
	}

	/**
	 *  トリガー1キーを押した状態にする
	 */
	public boolean pressTrigger1(){
		if (gk != null) {
			gk.tr1_f = true;		 // 押した状態にする
			return true;
		}else return false;
	}

	/**
	 *  トリガー1キーを放す
	 */
	public boolean releaseTrigger1(){
		if (gk != null) {
			gk.tr1_f = false;
			return true;
		}else return false;
	}

	/**
	 *  各キーを放す
	 */
	public boolean releaseAll(){
		// Clears only the pressed flags; left_c, right_c and j_hashiru_f set by the run methods
		// are left as they are.
		if (gk != null) {
			gk.up_f = false;
			gk.down_f = false;
			gk.left_f = false;
			gk.right_f = false;
			gk.tr1_f = false;
			gk.tr2_f = false;
			return true;
		}else return false;
	}

	/**
	 *  キーコード取得
	 */
	public int getKeyCode(){
		if (gk != null) {
			// Returns -1 before init_j() has created gk.
			return gk.key_code;
		}else return -1;
	}

	/**
	 *  ファイア装備
	 */
	public boolean equipFire(){
		if (gk != null) {
			if (mp != null) {
				if (mp.ml_mode == 100 && (mp.co_j.c >= 100 && mp.co_j.c < 200)) {
					// ステージ中のみ装備する
					mp.j_fire_f = true;
					return true;
				} else return false;
			} else	return false;
		}else return false;
	}

	/**
	 *  ジェット燃料設定
	 */
	public boolean setJetFuel(String s_fuel){
		int i_fuel = 0;
		if (gk != null) {
			if (mp != null) {
				if (mp.ml_mode == 100 && (mp.co_j.c >= 100 && mp.co_j.c < 200)) {
					// ステージ中のみ設定する
					try	{
						i_fuel = Integer.valueOf(s_fuel).intValue();
					}catch(NumberFormatException e)	{
						// Unparsable fuel becomes 0, so such input sets the fuel to 0 and returns
						// true; only negative numbers are rejected.
						i_fuel = 0;
					}
					if (i_fuel < 0) return false;
					mp.j_jet_fuel = i_fuel;
					return true;
				} else return false;
			} else	return false;
		}else return false;
	}

}	// MasaoConstruction()クラスおわり

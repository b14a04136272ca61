/**
 *  キャラクター1体(主人公・敵・ファイアボール)
 */
public class CharacterObject {
	int c = 0;			// 状態(0:なし)
	int x = 0, y = 0;	// 左上の座標(画素)
	int vx = 0, vy = 0;	// 速度(向き)
}

/**
 *  One character: the player, an enemy or the fireball
 */
public class CharacterObject {
	int c;			// state, 0: none
	int x, y;		// top-left pixel
	int vx, vy;		// speed and direction
}

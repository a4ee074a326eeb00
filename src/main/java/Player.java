/**
 * Mutable player state in public int fields; Copy overwrites each one from another Player.
 */
public class Player {
	public int x=0;
	public int y=0;
	public int side=0;
	public int lifes=0;
	public int rank=0;
	public int shield=0;
	public int shootdelay=0;
	public int spawn=0;
	
	public Player() {
	}
	
	/**
	 * Every field is a primitive int, so the two objects share nothing afterward.
	 */
	public Player Copy(Player other) {
		this.x=other.x;
		this.y=other.y;
		this.side=other.side;
		this.lifes = other.lifes;
		this.rank=other.rank;
		this.shield=other.shield;
		this.shootdelay=other.shootdelay;
		this.spawn=other.spawn;
		return this;
	}
}

/**
 * Mutable enemy state held in public int fields; Copy duplicates it into an existing instance.
 */
public class Enemy {
	public int x=0;
	public int y=0;
	public int side=0;
	public int ttype=0;
	public int visible=0;
	public int blink=0;
	public int sdelay=0; // shooting delay
	public int spawn=0;
	
	public Enemy() {
	}
	
	/**
	 * Returns this for chaining; a null other throws NullPointerException.
	 */
	public Enemy Copy(Enemy other) {
		this.x=other.x;
		this.y=other.y;
		this.side=other.side;
		this.ttype = other.ttype;
		this.visible=other.visible;
		this.blink=other.blink;
		this.sdelay=other.sdelay;
		this.spawn=other.spawn;
		return this;
	}
}

/**
 * Mutable bullet state; Copy overwrites every field from another Bullet and returns this.
 */
public class Bullet {
	public int x=0;
	public int y=0;
	public int side=0;
	public int visible=0;
	
	public Bullet() {
	}
	
	public Bullet Copy(Bullet other) {
		this.x=other.x;
		this.y=other.y;
		this.side=other.side;
		this.visible=other.visible;
		return this;
	}
}

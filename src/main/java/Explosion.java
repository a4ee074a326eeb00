/**
 * Mutable explosion state; Copy overwrites all four fields, animation frame included, from another
 * Explosion.
 */
public class Explosion {
	public int x=0;
	public int y=0;
	public int frame=0;     // for animation
	public int visible=0;
	
	public Explosion() {
	}
	
	public Explosion Copy(Explosion other) {
		this.x=other.x;
		this.y=other.y;
		this.frame = other.frame;
		this.visible=other.visible;
		return this;
	}
}

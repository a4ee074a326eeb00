/**
 * Holds a bonus item's integer state in public fields, which Copy overwrites from another Bonus.
 */
public class Bonus {
	public int ttype=0;
	public int x=0;
	public int y=0;
	public int wait=0;
	public int visible=0;
	
	public Bonus() {
	}

	public Bonus Copy(Bonus other) {
		this.ttype = other.ttype;
		this.x=other.x;
		this.y=other.y;
		this.wait=other.wait;
		this.visible=other.visible;
		return this;
	}
}

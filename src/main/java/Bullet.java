public class R_4 {
	public int x=0;
	public int y=0;
	public int side=0;
	public int visible=0;
	
	public R_4() {
	}
	
	/**
	 * Copies all four fields from other; returns this for chaining.
	 */
	public R_4 Copy(R_4 other) {
		this.x=other.x;
		this.y=other.y;
		this.side=other.side;
		this.visible=other.visible;
		return this;
	}
}

public class R_2 {
	public int ttype=0;
	public int x=0;
	public int y=0;
	public int wait=0;
	public int visible=0;
	
	public R_2() {
	}

	/**
	 * Copies all fields from other and returns this; null other throws.
	 */
	public R_2 Copy(R_2 other) {
		this.ttype = other.ttype;
		this.x=other.x;
		this.y=other.y;
		this.wait=other.wait;
		this.visible=other.visible;
		return this;
	}
}

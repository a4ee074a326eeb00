public class R_5 {
	public int x=0;
	public int y=0;
	public int frame=0;     // for animation
	public int visible=0;
	
	public R_5() {
	}
	
	/**
	 * Also copies frame, so the copy keeps its animation step; returns this.
	 */
	public R_5 Copy(R_5 other) {
		this.x=other.x;
		this.y=other.y;
		this.frame = other.frame;
		this.visible=other.visible;
		return this;
	}
}

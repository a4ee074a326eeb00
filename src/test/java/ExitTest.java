import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

// Job 5: EXIT in the menu ends the MIDlet. It runs in a JVM of its own, as the game stops for good.
public class ExitTest extends Phone {
	@Test
	public void job05ExitFromTheMenuEndsTheMidlet() {
		hold();
		M.ismenu = -1;
		M.menuindex = 2;
		go();
		press(Canvas.FIRE);
		until(() -> MIDletBridge.getCurrentMIDlet() != App.app);
	}
}

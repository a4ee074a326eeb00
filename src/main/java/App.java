import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// The MIDlet that the phone starts. It shows the game canvas, hands on the chosen soft-key command
// and runs M's game loop on its own thread.
public class App extends MIDlet implements CommandListener {
	public static App app;
	public static Displayable display;
	public static Command lastCommand;
	// Nonzero while the host has paused the MIDlet; M's loop idles then.
	public static int paused;

	public void startApp() {
		App.paused = 0;
		if (App.app == this) {
			return;
		}
		App.app = this;
		M.canvas = new M();
		App.display = M.canvas;
		M.screen = Image.createImage(M.canvas.getWidth(), M.canvas.getHeight());
		M.graphics = M.screen.getGraphics();
		M.canvas.setCommandListener(this);
		Display.getDisplay(this).setCurrent(M.canvas);
		new Thread(M.canvas).start();
	}

	public void pauseApp() {
		App.paused = -1;
	}

	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}

	public void commandAction(Command c, Displayable d) {
		App.lastCommand = c;
	}
}

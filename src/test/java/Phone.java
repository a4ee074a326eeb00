import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.management.ManagementFactory;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per test JVM the way the host does, with no window, and gives the tests
 * bounded polls, key presses and a hold on the game loop through the MIDlet's own pause flag.
 */
public class Phone {
	static Thread loop;
	static int startIndex;

	@BeforeClass
	public static void start() throws Exception {
		if (loop != null) {
			return;
		}
		Headless.main(new String[] { "--appclassloader", "system", "App" });
		until(() -> M.ismenu == -1);
		startIndex = M.menuindex;
		// A key with no game action: once the menu consumes it, the main loop runs.
		M.canvas.keyPressed(Canvas.KEY_NUM0);
		M.canvas.keyReleased(Canvas.KEY_NUM0);
		until(() -> M.keyTyped == 0);
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement e : t.getStackTrace()) {
				if (e.getMethodName().equals("gameLoop")) {
					loop = t;
				}
			}
		}
	}

	static void until(BooleanSupplier c) {
		long end = System.currentTimeMillis() + 30000;
		while (!c.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.yield();
		}
	}

	// True while the loop thread sleeps between frames: its frame, if one was running, is done.
	static boolean between() {
		StackTraceElement[] s = loop.getStackTrace();
		int i = 0;
		while (i < s.length && s[i].getClassName().equals("java.lang.Thread")) {
			i++;
		}
		return i > 0 && i < s.length && s[i].getMethodName().equals("gameLoop");
	}

	// Holds the game loop: with the pause flag set, no frame starts after the one in progress.
	static void hold() {
		App.paused = -1;
		until(Phone::between);
	}

	static void go() {
		App.paused = 0;
	}

	// How many times the loop thread has slept or waited: it goes up on every turn of the loop.
	static long turns() {
		return ManagementFactory.getThreadMXBean().getThreadInfo(loop.getId()).getWaitedCount();
	}

	static int code(int action) {
		return M.canvas.getKeyCode(action);
	}

	static void press(int action) {
		M.canvas.keyPressed(code(action));
	}

	static void release() {
		M.canvas.keyReleased(0);
	}

	// Level 1's board with the loop held, nothing on it but the player at (x, y), facing up, ready.
	static void board(int x, int y) throws Exception {
		hold();
		M.ismenu = 0;
		M.ispaused = 0;
		M.level = 1;
		M.lifes = 2;
		M.player.rank = 0;
		M.loadmap();
		M.field = new int[26][26];
		M.enemies[0].visible = 0;
		M.counter = 1;
		M.player.x = x;
		M.player.y = y;
		M.player.spawn = 0;
		M.player.shield = 0;
		M.player.shootdelay = 0;
		M.keyHeld = 0;
		M.icesteps = 0;
	}

	// Picks menu item i with FIRE, in a menu frame run from the test.
	static void choose(int item) throws Exception {
		M.ismenu = -1;
		M.menuindex = item;
		press(Canvas.FIRE);
		M.processmenu();
	}

	static void assertGame(int level, int lifes, int rank) {
		assertEquals(level, M.level);
		assertEquals(lifes, M.lifes);
		assertEquals(rank, M.player.rank);
	}

	static void deleteStore() throws Exception {
		try {
			RecordStore.deleteRecordStore("settings");
		} catch (Exception e) {
			// There was none yet.
		}
	}

	// A fully spawned enemy i of type 0 at (x, y), facing down, carrying no bonus.
	static void enemy(int i, int x, int y) {
		M.enemies[i].x = x;
		M.enemies[i].y = y;
		M.enemies[i].side = 2;
		M.enemies[i].ttype = 0;
		M.enemies[i].blink = 0;
		M.enemies[i].spawn = 0;
		M.enemies[i].visible = -1;
	}

	static void frames(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			M.process();
		}
	}
}

/*
 * Tests each job on the one running MIDlet that Phone starts. Most tests stop the loop with hold()
 * or board(), set M's static fields directly, and then step frames from the test thread with
 * frames() or choose(). They then compare fields, saved records or screen pixels with expected
 * values. Tests that need the real loop call go() and wait with until(). All tests share one
 * static game state, so each test sets up the fields it depends on before it acts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.Test;

// One test a job of ../shared/JOBS.md, numbered as there; job 5 (Exit from the menu) is ExitTest.
public class JobsTest extends Phone {
	/**
	 * getCommands is not public API, so it is looked up as a declared method and made accessible;
	 * it is read from App.display, which startApp sets to the canvas.
	 */
	static Vector<?> commands() throws Exception {
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		return (Vector<?>) m.invoke(App.display);
	}

	@Test
	public void job01StartShowsTheMenuOnNewGameWithAllArtLoaded() {
		// startIndex was taken in Phone.start as soon as the menu first appeared, so later tests
		// that move the cursor cannot change it.
		assertEquals(0, startIndex);
		// Widths of 12 for enemy frame 79 and 6 for brick 8 show that the sheets were cut into
		// tiles up to those indexes.
		assertEquals(12, M.enemyimages[79].getWidth());
		assertEquals(6, M.bricks[8].getWidth());
	}

	@Test
	public void job02MenuCursorWrapsBothWays() {
		hold();
		// ismenu of -1 puts the loop in the menu; from item 0, UP is expected to wrap to item 2,
		// and DOWN from 2 to wrap back to 0.
		M.ismenu = -1;
		M.menuindex = 0;
		go();
		press(Canvas.UP);
		until(() -> M.menuindex == 2);
		press(Canvas.DOWN);
		until(() -> M.menuindex == 0);
	}

	@Test
	public void job03NewGameLoadsLevelOne() throws Exception {
		hold();
		// Level 9 is set first, so reading level 1 afterwards proves that New Game resets it
		// rather than keeping the old value.
		M.level = 9;
		choose(0);
		assertEquals(0, M.ismenu);
		assertGame(1, 2, 0);
		assertEquals(19, M.enemycount);
		// Level01.txt, row 1: tile 5 is iron ('6').
		assertEquals(2, M.field[10][2]);
		assertEquals(2, M.field[11][3]);
		assertEquals(7, M.field[12][24]);
		// These eight brick cells form a U shape around the cell that holds 7 at (12, 24): columns
		// 11 and 14 on rows 23 to 25, plus row 23 between them.
		int[][] wall = { { 11, 25 }, { 11, 24 }, { 11, 23 }, { 12, 23 }, { 13, 23 }, { 14, 23 }, { 14, 24 }, { 14, 25 } };
		for (int[] c : wall) {
			assertEquals(1, M.field[c[0]][c[1]]);
		}
		assertEquals(48, M.player.x);
		assertEquals(144, M.player.y);
		assertEquals(-1, M.enemies[0].visible);
		assertEquals(0, M.enemies[0].x);
		assertEquals(0, M.enemies[0].y);
		// New Game must add both soft keys; job 14 checks that EXIT removes them again.
		assertTrue(commands().contains(M.menupause) && commands().contains(M.menuexit));
	}

	@Test
	public void job04ContinueRestoresTheSavedGame() throws Exception {
		hold();
		// With the store deleted, the final firsttime() of 0 can only come from the record written
		// by this test's save().
		deleteStore();
		M.level = 7;
		M.lifes = 4;
		M.player.rank = 2;
		M.save();
		// The live values are changed after saving, so Continue has to read 7, 4 and 2 back from
		// the store.
		M.level = 1;
		M.lifes = 0;
		M.player.rank = 0;
		choose(1);
		assertEquals(0, M.ismenu);
		assertGame(7, 4, 2);
		assertEquals(0, M.firsttime());
	}

	@Test
	public void job06DriveTurnsSnapsMovesAndStopsAtBrick() throws Exception {
		// x 50 is off the six-pixel column grid and the player faces right (side 1). One UP frame
		// is expected to turn the player to side 0, snap x to 48 and move y from 60 to 59.
		board(50, 60);
		M.player.side = 1;
		// These bricks lie under columns 8 and 9, where x 48 puts the player; the drive stops at y
		// 54, the bottom of row 8 (8 * 6 + 6).
		M.field[8][8] = 1;
		M.field[9][8] = 1;
		press(Canvas.UP);
		frames(1);
		assertEquals(0, M.player.side);
		assertEquals(48, M.player.x);
		assertEquals(59, M.player.y);
		frames(20);
		assertEquals(54, M.player.y);
	}

	@Test
	public void job07BulletCracksThenClearsBrick() throws Exception {
		board(48, 60);
		M.field[8][4] = 1;
		M.field[9][4] = 1;
		for (int shot = 0; shot < 2; shot++) {
			press(Canvas.FIRE);
			frames(1);
			// Releasing after each shot means the next pass needs a fresh FIRE press.
			release();
			assertEquals(-1, M.playerbullets[0].visible);
			assertEquals(53, M.playerbullets[0].x);
			// Waits at most 20 frames for the bullet to vanish, so a miss fails on the assertion
			// instead of hanging.
			for (int i = 0; i < 20 && M.playerbullets[0].visible != 0; i++) {
				frames(1);
			}
			// The first shot is expected to crack both cells to code 9, and the second to clear
			// them to 0.
			assertEquals(shot == 0 ? 9 : 0, M.field[8][4]);
			assertEquals(shot == 0 ? 9 : 0, M.field[9][4]);
			frames(3);
		}
	}

	@Test
	public void job08EnemyBulletTakesALifeAndRespawnsThePlayer() throws Exception {
		board(48, 102);
		M.enemies[0].ttype = 0;
		M.bullets[0].x = 53;
		M.bullets[0].y = 90;
		M.bullets[0].side = 2;
		M.bullets[0].visible = -1;
		for (int i = 0; i < 10 && M.bullets[0].visible != 0; i++) {
			frames(1);
		}
		// board() gave 2 lives, so one hit leaves 1; the player goes back to the start at (48,
		// 144) with spawn running and shield 100.
		assertEquals(1, M.lifes);
		assertEquals(48, M.player.x);
		assertEquals(144, M.player.y);
		assertTrue(M.player.spawn > 0);
		assertEquals(100, M.player.shield);
	}

	// Enemy 1 of the given type, in the way of a player bullet that flies up.
	static void target(int type, int blink) {
		enemy(1, 48, 42);
		M.enemies[1].ttype = type;
		M.enemies[1].blink = blink;
		M.playerbullets[0].x = 53;
		M.playerbullets[0].y = 60;
		M.playerbullets[0].side = 0;
		M.playerbullets[0].visible = -1;
	}

	@Test
	public void job09HitKillsTypeZeroAndDowngradesTypeSix() throws Exception {
		board(48, 120);
		M.freeze = 100;
		M.enemycount = 5;
		target(0, 0);
		frames(3);
		assertEquals(0, M.enemies[1].visible);
		// Type 0 dies on one hit. Type 6 with blink -1 is expected to survive as type 5 with blink
		// 0 and release a visible bonus.
		target(6, -1);
		frames(3);
		assertEquals(-1, M.enemies[1].visible);
		assertEquals(5, M.enemies[1].ttype);
		assertEquals(0, M.enemies[1].blink);
		assertEquals(-1, M.bonus.visible);
	}

	@Test
	public void job10EachBonusHasItsEffect() throws Exception {
		// Each bonus type is placed over the player at (48, 60) and picked up in one frame. Each
		// assertion expects a change only for its own t and board()'s default otherwise: 0 raises
		// rank, 1 removes enemy 1, 2 adds a life, 3 sets shield to 999, 4 makes cell (11, 25) iron
		// with barrickade at 1000, and 5 sets freeze to 500.
		for (int t = 0; t <= 5; t++) {
			board(48, 60);
			M.enemycount = 5;
			enemy(1, 144, 0);
			M.bonus.x = 50;
			M.bonus.y = 62;
			M.bonus.ttype = t;
			M.bonus.visible = -1;
			frames(1);
			assertEquals(0, M.bonus.visible);
			assertEquals(24, M.bonus.wait);
			assertEquals(t == 0 ? 1 : 0, M.player.rank);
			assertEquals(t == 1 ? 0 : -1, M.enemies[1].visible);
			assertEquals(t == 2 ? 3 : 2, M.lifes);
			assertEquals(t == 3 ? 999 : 0, M.player.shield);
			assertEquals(t == 4 ? 2 : 0, M.field[11][25]);
			assertEquals(t == 4 ? 1000 : 0, M.barrickade);
			assertEquals(t == 5 ? 500 : 0, M.freeze);
		}
	}

	@Test
	public void job11ClearedLevelLoadsTheNextAndSavesIt() throws Exception {
		board(48, 144);
		M.level = 3;
		M.enemycount = 0;
		// With no enemies left and counter at 99, one frame is expected to finish level 3; load()
		// returning 4 proves the next level was saved.
		M.counter = 99;
		frames(1);
		assertEquals(4, M.level);
		assertEquals(19, M.enemycount);
		M.level = 0;
		M.load();
		assertEquals(4, M.level);
	}

	@Test
	public void job12BaseDestroyedEndsInTheMenuAtAMultipleOfFive() throws Exception {
		board(0, 144);
		M.setbrick(6, 12, 7);
		M.level = 13;
		M.bullets[0].x = 77;
		M.bullets[0].y = 120;
		M.bullets[0].side = 2;
		M.bullets[0].visible = -1;
		// The loop is bounded at 400 frames, so the test fails rather than spins if the menu never
		// opens.
		for (int i = 0; i < 400 && M.ismenu == 0; i++) {
			frames(1);
		}
		assertEquals(-1, M.ismenu);
		assertEquals(1, M.menuindex);
		// Level 13 falls back to 10, the multiple of five below it, which is saved together with 2
		// lives; the menu opens on item 1, Continue.
		assertEquals(10, M.level);
		M.level = 0;
		M.load();
		assertEquals(10, M.level);
		assertEquals(2, M.lifes);
	}

	@Test
	public void job13PauseSoftKeyFreezesAndResumes() throws Exception {
		board(48, 144);
		// A large spawn value changes only while game frames run, so it stays equal while counter
		// climbs by more than 5 only if the pause stops the game but not the loop.
		M.player.spawn = 10000;
		go();
		// Sets lastCommand as commandAction would when the soft key is pressed.
		App.lastCommand = M.menupause;
		until(() -> M.ispaused == -1);
		int spawn = M.player.spawn;
		int counter = M.counter;
		until(() -> M.counter > counter + 5);
		assertEquals(spawn, M.player.spawn);
		App.lastCommand = M.menupause;
		until(() -> M.ispaused == 0 && M.player.spawn < spawn);
	}

	@Test
	public void job14ExitSoftKeySavesAndReturnsToTheMenu() throws Exception {
		board(48, 144);
		M.level = 6;
		M.lifes = 3;
		M.player.rank = 1;
		// menuindex starts at 0, so reading 1 afterwards shows that EXIT moved the cursor to
		// Continue.
		M.menuindex = 0;
		go();
		App.lastCommand = M.menuexit;
		until(() -> M.ismenu == -1);
		hold();
		assertEquals(1, M.menuindex);
		assertTrue(commands().isEmpty());
		M.level = 0;
		M.lifes = 0;
		M.player.rank = 0;
		M.load();
		assertGame(6, 3, 1);
	}

	/**
	 * Reads a single ARGB value through a one-by-one getRGB with a scan length of 1.
	 */
	static int pixel(Image i, int x, int y) {
		int[] p = new int[1];
		i.getRGB(p, 0, 1, x, y, 1, 1);
		return p[0];
	}

	@Test
	public void job15DrawPutsTerrainTanksAndHud() throws Exception {
		board(48, 60);
		M.field[0][25] = 1;
		M.field[8][0] = 4;
		enemy(0, 48, 0);
		M.draw();
		assertEquals(pixel(M.bricks[0], 0, 0), pixel(M.screen, 2, 152));
		// Each sample is one pixel inside the cell or tank, compared with pixel (0, 0) of the
		// image expected there.
		assertEquals(pixel(M.playerimages[0], 0, 0), pixel(M.screen, 49, 61));
		// At an even y the enemy moving down shows its alternate tread frame, group + 4.
		assertEquals(pixel(M.enemyimages[4], 0, 0), pixel(M.screen, 56, 8));
		// Grass hides the tank under it.
		assertEquals(pixel(M.bricks[3], 0, 0), pixel(M.screen, 49, 1));
		assertEquals(pixel(M.enemyico, 0, 0), pixel(M.screen, 158, 10));
		assertEquals(pixel(M.playerico, 0, 0), pixel(M.screen, 158, 86));
		assertNotEquals(pixel(M.enemyico, 0, 0), pixel(M.screen, 158, 10 + 7 * 10));
	}

	@Test
	public void job16SpeedIniSetsTheFramePeriod() {
		// The frame period is expected to be 25 after startup.
		assertEquals(25, M.rate);
	}

	@Test
	public void job17HostPauseHoldsTheLoop() throws Exception {
		board(48, 144);
		go();
		// Once the loop is between frames, it must keep sleeping for more than 3 turns with
		// counter unchanged: it turns but runs no frame while paused.
		App.app.pauseApp();
		until(Phone::between);
		int counter = M.counter;
		long turns = turns();
		until(() -> turns() > turns + 3);
		assertEquals(counter, M.counter);
		// startApp clears paused and then returns early because App.app is already set, so no
		// second canvas or thread is started.
		App.app.startApp();
		until(() -> M.counter > counter);
	}
}

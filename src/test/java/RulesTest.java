/*
 * Checks the grid, collision, spawn and save rules one path at a time, on the live game with its
 * loop held. Tests either build a board with board() and step frames, or call one static method of
 * M directly. Positions use six-pixel cells on a 26 by 26 field, so pixel (36, 30) is cell (6, 5).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

// The rules that the jobs rest on, one test a path, called on the running game with its loop held.
public class RulesTest extends Phone {
	@Test
	public void postoindexRoundsHalvesUpAndClampsToTheBoard() throws Exception {
		// 14 / 6 ≈ 2.33 gives 2 and 15 / 6 = 2.5 rounds up to 3; -5 clamps to 0 and 200 clamps to
		// 25.
		assertEquals(2, M.postoindex(14));
		assertEquals(3, M.postoindex(15));
		assertEquals(0, M.postoindex(-5));
		assertEquals(25, M.postoindex(200));
	}

	@Test
	public void onlyEmptyIceAndGrassCanBeDrivenOver() throws Exception {
		// Passable codes return -1 and all others return 0; isnotblocks returns -1 only when both
		// codes pass.
		for (int code : new int[] { 0, 3, 4 }) {
			assertEquals(-1, M.isnotblock(code));
		}
		for (int code : new int[] { 1, 2, 5, 7, 9, -1 }) {
			assertEquals(0, M.isnotblock(code));
		}
		assertEquals(-1, M.isnotblocks(3, 4));
		assertEquals(0, M.isnotblocks(0, 1));
		assertEquals(0, M.isnotblocks(5, 0));
	}

	@Test
	public void getenemyfromCoversATwoByTwoBoxAndSkipsOne() throws Exception {
		board(0, 144);
		// y 40 rounds up to cell 7, so enemy 1 covers cells 8–9 by 7–8: (10, 8) and (8, 6) fall
		// outside its box.
		enemy(1, 48, 40);
		assertEquals(1, M.getenemyfrom(8, 7, -1));
		assertEquals(1, M.getenemyfrom(9, 8, -1));
		assertEquals(-1, M.getenemyfrom(10, 8, -1));
		assertEquals(-1, M.getenemyfrom(8, 6, -1));
		// A third argument equal to the enemy's own index skips it, and an enemy that is still
		// spawning is not found.
		assertEquals(-1, M.getenemyfrom(8, 7, 1));
		M.enemies[1].spawn = 3;
		assertEquals(-1, M.getenemyfrom(8, 7, -1));
	}

	@Test
	public void getbricknoBlocksOffTheBoardAndOnTanks() throws Exception {
		board(48, 60);
		enemy(1, 96, 96);
		M.field[3][3] = 2;
		// Column 26 and row -1 lie off the board and read -1.
		assertEquals(-1, M.getbrickno(26, 0, 0));
		assertEquals(-1, M.getbrickno(0, -1, 0));
		assertEquals(2, M.getbrickno(3, 3, 0));
		// The player's box (8–9 by 10–11) and enemy 1's box (16–17 by 16–17) read 7 when the last
		// argument is 0; with 1, the enemy's cell reads the plain field value 0.
		assertEquals(7, M.getbrickno(9, 11, 0));
		assertEquals(7, M.getbrickno(17, 17, 0));
		assertEquals(0, M.getbrickno(17, 17, 1));
	}

	/**
	 * Joins the codes of columns 0 to 25 on row y into one string, so a whole row can be compared
	 * in one assertion.
	 */
	static String row(int y) {
		StringBuilder s = new StringBuilder();
		for (int x = 0; x <= 25; x++) {
			s.append(M.field[x][y]);
		}
		return s.toString();
	}

	@Test
	public void loadmapSplitsHalfTilesAndWrapsPastLevel35() throws Exception {
		board(0, 144);
		M.loadmap();
		// Level01 row 3 is 0 2 3 4 5 0 C 0 7 8 9 A 0: empty, half bricks right, bottom, left,
		// top, grass, then the same four halves in iron.
		assertEquals("00010010110044000200202200", row(6));
		assertEquals("00011110000044000222200000", row(7));
		int[][] first = new int[26][];
		for (int x = 0; x <= 25; x++) {
			first[x] = M.field[x].clone();
		}
		// Level 36 is expected to load the same map as level 1, while level 35 loads a different
		// one.
		M.level = 36;
		M.loadmap();
		assertTrue(Arrays.deepEquals(first, M.field));
		M.level = 35;
		M.loadmap();
		assertFalse(Arrays.deepEquals(first, M.field));
	}

	/**
	 * Fires player bullet 0 into pixel (p, q) and requires the collision to use it up.
	 */
	static void playerShot(int p, int q) throws Exception {
		M.playerbullets[0].visible = -1;
		M.pbcollision(p, q, 0);
		assertEquals(0, M.playerbullets[0].visible);
	}

	@Test
	public void rankThreeBulletsClearBrickAndIronAtOnce() throws Exception {
		board(0, 144);
		M.field[5][5] = 1;
		M.field[6][5] = 2;
		// At rank 0 the iron at cell (6, 5) holds; at rank 3 one shot clears brick and one clears
		// iron.
		playerShot(36, 30);
		assertEquals(2, M.field[6][5]);
		M.player.rank = 3;
		playerShot(30, 30);
		assertEquals(0, M.field[5][5]);
		playerShot(36, 30);
		assertEquals(0, M.field[6][5]);
	}

	static void enemyShot(int p, int q) throws Exception {
		M.bullets[0].visible = -1;
		M.bcollision(p, q, 0);
		assertEquals(0, M.bullets[0].visible);
	}

	@Test
	public void enemyBulletsCrackBrickStopAtIronAndTheEdgeAndKillTheBase() throws Exception {
		board(0, 144);
		M.field[5][5] = 1;
		M.field[6][5] = 2;
		// Brick goes from 1 to 9 to 0 and iron stays 2; at x -1 the bullet is used up at the edge,
		// and (75, 147) hits the code 7 that setbrick placed, setting base to 0.
		enemyShot(30, 30);
		assertEquals(9, M.field[5][5]);
		enemyShot(30, 30);
		assertEquals(0, M.field[5][5]);
		enemyShot(36, 30);
		assertEquals(2, M.field[6][5]);
		enemyShot(-1, 30);
		M.setbrick(6, 12, 7);
		enemyShot(75, 147);
		assertEquals(0, M.base);
	}

	@Test
	public void bulletsThatMeetCancelEachOther() throws Exception {
		board(0, 144);
		// With player bullet 0 at (50, 50), offsets of 2 along x and 3 along y meet; an offset of
		// 4 along x misses and leaves both bullets flying.
		int[][] at = { { 52, 50 }, { 50, 53 }, { 54, 50 } };
		for (int[] b : at) {
			M.playerbullets[0].x = 50;
			M.playerbullets[0].y = 50;
			M.playerbullets[0].visible = -1;
			M.bullets[2].x = b[0];
			M.bullets[2].y = b[1];
			M.bullets[2].visible = -1;
			M.collidebullets(0);
			int left = b[0] == 54 ? -1 : 0;
			assertEquals(left, M.playerbullets[0].visible);
			assertEquals(left, M.bullets[2].visible);
		}
	}

	@Test
	public void secondBulletOnlyFromRankTwo() throws Exception {
		board(48, 60);
		// FIRE stays pressed for both frames, so only the rank decides whether a second bullet
		// joins the first one in flight.
		M.playerbullets[0].x = 0;
		M.playerbullets[0].side = 0;
		M.playerbullets[0].visible = -1;
		M.playerbullets[0].y = 100;
		press(Canvas.FIRE);
		frames(1);
		assertEquals(0, M.playerbullets[1].visible);
		M.player.rank = 2;
		M.player.shootdelay = 0;
		M.playerbullets[0].visible = -1;
		M.playerbullets[0].y = 100;
		frames(1);
		assertEquals(-1, M.playerbullets[1].visible);
	}

	@Test
	public void ironWallFlickersBackToBrick() throws Exception {
		board(0, 144);
		// Each pair gives barrickade before one frame and the code expected afterwards in two wall
		// cells, brick 1 or iron 2.
		int[][] steps = { { 151, 1 }, { 150, 2 }, { 76, 2 }, { 75, 1 } };
		for (int[] s : steps) {
			M.setbase(0);
			M.barrickade = s[0];
			frames(1);
			assertEquals(s[1], M.field[11][25]);
			assertEquals(s[1], M.field[13][23]);
		}
	}

	@Test
	public void enemiesEnterByTurnsAtTheThreeColumnsWhileASlotIsFree() throws Exception {
		board(0, 144);
		M.freeze = 1000;
		M.enemycount = 5;
		M.nextspawn = 1;
		// Each spawn tick (counter 99) is expected to bring the next enemy in at x 72, then 144,
		// then 0, each taking one from enemycount.
		int[] columns = { 72, 144, 0 };
		for (int i = 0; i < 3; i++) {
			M.counter = 99;
			frames(1);
			assertEquals(columns[i], M.enemies[i].x);
			assertEquals(0, M.enemies[i].y);
			assertEquals(4 - i, M.enemycount);
		}
		// With a fourth enemy visible, the next tick is expected to leave enemycount at 2.
		enemy(3, 120, 120);
		M.counter = 99;
		frames(1);
		assertEquals(2, M.enemycount);
	}

	@Test
	public void drivingStopsAtEnemiesAndTheEdgeAndSlidesOnIce() throws Exception {
		board(48, 1);
		press(Canvas.UP);
		frames(3);
		assertEquals(0, M.player.y);
		M.player.y = 60;
		M.freeze = 1000;
		enemy(1, 48, 48);
		frames(5);
		assertEquals(59, M.player.y);
		M.enemies[1].visible = 0;
		// On ice the player keeps moving after the key is released: from 59, one held step and
		// five sliding steps end at 53.
		for (int y = 0; y <= 10; y++) {
			M.field[8][y] = 3;
			M.field[9][y] = 3;
		}
		frames(1);
		release();
		frames(5);
		assertEquals(53, M.player.y);
	}

	@Test
	public void continueWithNothingSavedStartsLevelOneWithTwoLives() throws Exception {
		hold();
		// With no store, firsttime() is -1 and Continue is expected to start a fresh game.
		deleteStore();
		assertEquals(-1, M.firsttime());
		M.level = 8;
		M.lifes = 0;
		choose(1);
		assertGame(1, 2, 0);
	}
}

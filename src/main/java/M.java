/*
 * Runs a grid-based tank game on a MIDP canvas. All state lives in static fields: gameLoop creates
 * them, initialize fills them with images and settings, and process and draw read and change them
 * each frame. The play field is a 26 by 26 array of 6-pixel cells holding tile codes, which
 * loadmap fills two by two from level text resources; tanks are 12 pixels wide and span two cells.
 * Four enemy slots each own the enemy bullet with the same index, the player has two bullet slots,
 * and six-slot pools hold small and big explosions. Key events store codes that process or
 * processmenu read on the next frame, each frame is drawn into an off-screen image that paint
 * copies out, and level, lives and rank persist in the settings record store through save and
 * load.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

// Flags in this class use -1 for true and 0 for false.
public class M extends Canvas implements Runnable {
	/**
	 * Off-screen frame image; paint copies it to the display, and clear, drawmenu and gameLoop
	 * size their fills from its width and height.
	 */
	public static Image screen;
	/**
	 * Drawing target used by every draw routine; gameLoop reads it without assigning it, so it
	 * must be set before the thread runs.
	 */
	public static Graphics graphics;
	public static M canvas;
	/**
	 * Tile images indexed by tile code minus one, so code 1 draws bricks[0] and code 9 draws
	 * bricks[8]; code 5 uses indexes 4 and 5 as two animation frames, and the base uses 6 and 7.
	 */
	public static Image[] bricks;
	/**
	 * Last pressed key code; processmenu reads and clears it each frame, so one press moves the
	 * menu only once.
	 */
	public static int keyTyped;
	/**
	 * Code of the key currently down; process copies it into key each frame, so holding a
	 * direction keeps the tank moving.
	 */
	public static int keyHeld;
	public static int key;
	/**
	 * Tile codes indexed [x][y] over 26 by 26 cells of 6 pixels. As the code uses them: 0 is open,
	 * 1 brick, 9 cracked brick, 2 a tile only rank 3 shots remove, 3 the tile that starts slides,
	 * 4 a passable tile drawn over the tanks, 5 an animated blocking tile, 7 the base.
	 */
	public static int[][] field;
	/**
	 * Enemy bullets; bullets[i] is fired only by enemies[i], so each enemy has at most one shot in
	 * flight.
	 */
	public static Bullet[] bullets;
	public static Image bulletimage;
	/**
	 * Player bullets; from rank 2 both slots may fly at once, below that only slot 0 is used.
	 */
	public static Bullet[] playerbullets;
	/**
	 * Frame count; spawns and the level-end check run when it is a multiple of 100, and the
	 * animations take it modulo small numbers.
	 */
	public static int counter;
	public static Player player;
	public static Bonus bonus;
	public static Image[] bonusimages;
	/**
	 * Four enemy slots; a slot is free when visible is 0, and an enemy is still materialising
	 * while its spawn count is nonzero.
	 */
	public static Enemy[] enemies;
	public static Image gameoverimg;
	public static Image playerico;
	public static Image enemyico;
	public static Image levelico;
	public static Image pauseimg;
	public static Image logo;
	public static Image[] player1images;
	public static Image[] player1images2;
	public static Image[] player2images;
	public static Image[] player2images2;
	public static Image[] player3images;
	public static Image[] player3images2;
	public static Image[] explimages;
	public static Image[] bigexplimages;
	public static Image[] shield;
	public static Image[] playerimages2;
	public static Image[] playerimages;
	public static Image[] spawnimages;
	public static Image[] enemyimages;
	/**
	 * Offset from 0 to 9 that random2 adds to each draw, advancing by one per call.
	 */
	public static int rnd;
	/**
	 * Which of the three top-row spawn columns (0, 1 or 2) the next timed spawn uses.
	 */
	public static int nextspawn;
	/**
	 * Frames left of the walled-in base from bonus type 4; during its last 149 frames the wall
	 * flickers between codes 1 and 2.
	 */
	public static int barrickade;
	/**
	 * Frames left in which enemies neither move nor fire.
	 */
	public static int freeze;
	/**
	 * -1 while the base stands, 0 once any bullet has hit it.
	 */
	public static int base;
	/**
	 * Spare lives; -1 means the game is over.
	 */
	public static int lifes;
	/**
	 * Enemies still to be spawned this level; it starts at 20 and drops as each one appears.
	 */
	public static int enemycount;
	public static int level;
	/**
	 * Frames left of a slide; while positive the tank moves one pixel per frame the way it faces,
	 * and direction keys do not step it.
	 */
	public static int icesteps;
	/**
	 * Pixels the game-over image has risen; on reaching 156 the game returns to the menu.
	 */
	public static int gameovertop;
	/**
	 * -1 while paused; toggled by bitwise not, which swaps -1 and 0.
	 */
	public static int ispaused;
	/**
	 * -1 while the menu, rather than the game, runs each frame.
	 */
	public static int ismenu;
	/**
	 * Selected menu row: 0 starts a new game, 1 continues from the save, 2 exits.
	 */
	public static int menuindex;
	public static Image splash;
	public static Image[] menuitems;
	public static Command menupause;
	public static Command menuexit;
	/**
	 * Scratch value: a start time in milliseconds, then an elapsed time, and during the menu
	 * reveal a step count.
	 */
	public static int rt;
	/**
	 * Set to -1 by terminate(); gameLoop waits on it after initialize, clears it, and then checks
	 * it once per frame to close the app.
	 */
	public static int terminated;
	public static Explosion[] expls;
	public static Explosion[] bigexpl;
	/**
	 * Target milliseconds per frame; gameLoop sleeps off whatever part of it a frame did not use.
	 */
	public static int rate;
	public static Random random;

	/**
	 * Only copies the finished frame; all drawing happens on the game thread before repaint is
	 * requested.
	 */
	public void paint(Graphics g) {
		g.drawImage(screen, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	public void run() {
		// Any exception from gameLoop ends the game thread without being reported.
		try {
			gameLoop();
		} catch (Exception e) {
		}
	}

	public void keyPressed(int keyCode) {
		// A press sets both codes: keyTyped is consumed once by the menu, while keyHeld stays
		// until a release.
		keyTyped = keyCode;
		keyHeld = keyCode;
	}

	public void keyReleased(int keyCode) {
		// Any release clears keyHeld, whichever key it was, so with two keys down, releasing
		// either one stops the held action.
		keyHeld = 0;
	}

	/**
	 * Pads the settings store with default records, then writes level, lives and rank as decimal
	 * strings at record positions 2, 3 and 4.
	 */
	public static void save() throws Exception {
		RecordStore rs;
		rs = Records.openStore("settings");
		// Each check adds at most one record; a store that starts with two records ends with five.
		if (Records.recordCount(rs) < 3) {
			Records.addRecord(rs, String.valueOf('1'));
		}
		if (Records.recordCount(rs) < 4) {
			Records.addRecord(rs, String.valueOf('2'));
		}
		if (Records.recordCount(rs) < 5) {
			Records.addRecord(rs, String.valueOf('0'));
		}
		Records.setRecord(rs, "" + M.level, 2);
		Records.setRecord(rs, "" + M.lifes, 3);
		Records.setRecord(rs, "" + M.player.rank, 4);
		Records.closeStore(rs);
	}

	/**
	 * Returns -1 when the store holds fewer than four records; initialize takes that as no saved
	 * game and preselects the first menu row.
	 */
	public static int firsttime() throws Exception {
		int tt = 0;
		RecordStore rs;
		rs = Records.openStore("settings");
		tt = (Records.recordCount(rs) < 4) ? -1 : 0;
		Records.closeStore(rs);
		return tt;
	}

	/**
	 * Reads back what save wrote; player must already exist, since rank is stored on it.
	 */
	public static void load() throws Exception {
		RecordStore rs;
		rs = Records.openStore("settings");
		if (Records.recordCount(rs) < 3) {
			Records.addRecord(rs, String.valueOf('1'));
		}
		if (Records.recordCount(rs) < 4) {
			Records.addRecord(rs, String.valueOf('2'));
		}
		if (Records.recordCount(rs) < 5) {
			Records.addRecord(rs, String.valueOf('0'));
		}
		M.level = Util.parseInt(Records.readRecord(rs, 2));
		M.lifes = Util.parseInt(Records.readRecord(rs, 3));
		M.player.rank = Util.parseInt(Records.readRecord(rs, 4));
		Records.closeStore(rs);
	}

	/**
	 * Adds the Pause and Exit commands while a game is on screen; process compares App.lastCommand
	 * with these same objects.
	 */
	public static void menushow() throws Exception {
		App.display.addCommand(M.menupause);
		App.display.addCommand(M.menuexit);
	}

	public static void menuhide() throws Exception {
		App.display.removeCommand(M.menupause);
		App.display.removeCommand(M.menuexit);
	}

	/**
	 * Returns -1 if any slot is occupied, counting enemies still in their spawn animation.
	 */
	public static int liveenemy() throws Exception {
		int live = 0;
		for (int i = 0; i <= 3; i++) {
			if (M.enemies[i].visible != 0) {
				live = -1;
				break;
			}
		}
		return live;
	}

	/**
	 * Pads values below 10 with a leading zero, so levels map to two-digit file names: 7 gives
	 * "07" and 12 gives "12".
	 */
	public static String inttostr(final int val) throws Exception {
		String s;
		if (val < 10) {
			s = String.valueOf('0') + String.valueOf(val);
		} else {
			s = String.valueOf(val);
		}
		return s;
	}

	// -1 when the tile can be driven over
	public static int isnotblock(int val) throws Exception {
		// Codes 1, 2, 5, 7 and 9 block, and so does -1, which getbrickno returns for cells off the
		// grid; every other code, such as 0, 3 or 4, passes. Each term is -1 unless val equals its
		// code, and ANDing the terms keeps -1 only when none matched.
		int ok = 0;
		ok = ((val == 1) ? 0 : -1) & ((val == 2) ? 0 : -1) & ((val == 5) ? 0 : -1) & ((val == 7) ? 0 : -1) & ((val == 9) ? 0 : -1) & ((val == -1) ? 0 : -1);
		return ok;
	}

	/**
	 * -1 only when both a and b are passable; callers pass the two cells in front of a 12-pixel
	 * tank.
	 */
	public static int isnotblocks(int a, int b) throws Exception {
		int ok;
		ok = (((isnotblock(a) != -1) ? 0 : -1) & ((isnotblock(b) != -1) ? 0 : -1));
		return ok;
	}

	/**
	 * Converts a pixel position to the nearest cell index by clamping it to 0..150 and rounding it
	 * to a multiple of 6. For 14 the remainder 2 is below 3, so it drops to 12 and gives cell 2;
	 * for 15 the remainder 3 rounds up to 18 and gives cell 3.
	 */
	public static int postoindex(int c) throws Exception {
		int rt = 0;
		int r = 0;
		// A negative position becomes 0 and one past 150 becomes 150, so the result stays within
		// 0..25.
		rt = ((c >= 0) ? 0 : -1);
		if (rt != 0) {
			c = 0;
		} else {
			rt = ((c <= (25 * 6)) ? 0 : -1);
			if (rt != 0) {
				c = (25 * 6);
			}
		}
		r = c % 6;
		// The flag is -1 when the remainder is under half a cell, which chooses rounding down.
		rt = ((r >= 6 / 2) ? 0 : -1);
		if (rt != 0) {
			c -= r;
		} else {
			c += (6 - r);
		}
		r = c / 6;
		return r;
	}

	/**
	 * Returns the first enemy slot, other than e, whose 2 by 2 cell box covers cell (p,q), or -1
	 * if there is none. Only enemies that are visible and have finished spawning count, and their
	 * cells come from postoindex, so positions are rounded to the nearest cell.
	 */
	public static int getenemyfrom(int p, int q, int e) throws Exception {
		int ready = 0;
		int bbw = 0;
		int bbh = 0;
		int skipped = 0;
		int found = -1;
		for (int en = 0; en <= 3; en++) {
			// Passing -1 as e skips nothing, since slots run from 0 to 3.
			skipped = ((en != e) ? 0 : -1);
			if (skipped == 0) {
				// ready is -1 only when the enemy is visible and its spawn countdown is 0.
				ready = ((M.enemies[en].visible != -1) ? 0 : -1) & ((M.enemies[en].spawn != 0) ? 0 : -1);
				if (ready == 0) {
					continue;
				}
				bbw = 0;
				bbh = 0;
				// bbw collects whether p is the enemy's column or the one to its right, and bbh
				// whether q is its row or the one below; both must hold.
				bbw |= ((p != M.postoindex(M.enemies[en].x)) ? 0 : -1);
				bbh |= ((q != M.postoindex(M.enemies[en].y)) ? 0 : -1);
				bbw |= ((p != M.postoindex(M.enemies[en].x) + 1) ? 0 : -1);
				bbh |= ((q != M.postoindex(M.enemies[en].y)) ? 0 : -1);
				bbw |= ((p != M.postoindex(M.enemies[en].x)) ? 0 : -1);
				bbh |= ((q != M.postoindex(M.enemies[en].y) + 1) ? 0 : -1);
				bbw |= ((p != M.postoindex(M.enemies[en].x) + 1) ? 0 : -1);
				bbh |= ((q != M.postoindex(M.enemies[en].y) + 1) ? 0 : -1);
				if ((bbw & bbh) != 0) {
					found = en;
					break;
				}
			}
		}
		return found;
	}

	public static int getenemy(int p, int q) throws Exception {
		return M.getenemyfrom(p, q, -1);
	}

	/**
	 * The same search as getenemy, reduced to -1 for a covered cell and 0 for a free one.
	 */
	public static int enemyexists(int p, int q) throws Exception {
		return (M.getenemy(p, q) != -1) ? -1 : 0;
	}

	/**
	 * Puts the player at pixel (48, 144), cell (8, 24), facing up, with rank 0, a 24-frame spawn
	 * animation and 100 frames of shield, which only count down after the spawn ends.
	 */
	public static void playerspawn() throws Exception {
		M.player.x = ((25 / 2 - 4) * 6);
		M.player.y = (25 - 1) * 6;
		M.player.side = 0;
		M.player.rank = 0;
		M.player.shield = 100;
		M.player.spawn = 24;
	}

	/**
	 * Returns the first slot whose visible is not -1. With no free slot it returns 0, so callers
	 * either check enemyslots first or clear the slots beforehand, as loadmap does.
	 */
	public static int freeenemy() throws Exception {
		int slot = 0;
		for (int i = 0; i <= 3; i++) {
			if (~M.enemies[i].visible != 0) {
				slot = i;
				break;
			}
		}
		return slot;
	}

	/**
	 * Returns -1 when at least one enemy slot is free, using the same test as freeenemy.
	 */
	public static int enemyslots() throws Exception {
		int free = 0;
		for (int i = 0; i <= 3; i++) {
			if (~M.enemies[i].visible != 0) {
				free = -1;
				break;
			}
		}
		return free;
	}

	/**
	 * Returns a value in 0..max-1: a random non-negative int reduced mod max, shifted by rnd, and
	 * reduced again. For max 6, a draw giving 4 and rnd 3, the result is 7 mod 6 = 1. max must be
	 * positive.
	 */
	public static int random2(final int max) throws Exception {
		int ret = 0;
		// Masking with 0x7FFFFFFF clears the sign bit, so the remainder is never negative.
		ret = ((M.random.nextInt() & 0x7FFFFFFF) % max + M.rnd) % max;
		M.rnd = M.rnd + 1;
		if (M.rnd > 9) {
			M.rnd = 0;
		}
		return ret;
	}

	/**
	 * Fills a free slot with a new enemy on the top row in column ii: 0 gives pixel 0, 1 gives 72,
	 * and any other value 144, the three spots loadmap clears. It faces down (side 2), waits 10
	 * move frames before its first shot, and plays a 24-frame spawn animation before it can act.
	 */
	public static void enemyspawn(final int ii) throws Exception {
		int ff = 0;
		int pos = 0;
		// A fresh Random is made on each spawn and is shared with later callers through M.random.
		M.random = new Random();
		ff = ((ii != 0) ? 0 : -1);
		if (ff != 0) {
			pos = 0;
		} else {
			ff = ((ii != 1) ? 0 : -1);
			if (ff != 0) {
				pos = 25 / 2 * 6;
			} else {
				pos = (25 - 1) * 6;
			}
		}
		int slot = M.freeenemy();
		M.enemies[slot].x = pos;
		M.enemies[slot].y = 0;
		M.enemies[slot].side = 2;
		// ff is -1 when a draw mod 4 is 3, about one spawn in four; those get ttype 3 to 6, the
		// others ttype 0 to 2. Types of 4 or more lose one per hit and die below 4, so ttype 6
		// takes four hits.
		ff = (((M.random.nextInt() & 0x7FFFFFFF) % 4 != 3) ? 0 : -1);
		if (ff != 0) {
			M.enemies[slot].ttype = (3 + (M.random.nextInt() & 0x7FFFFFFF) % 4);
		} else {
			M.enemies[slot].ttype = (M.random.nextInt() & 0x7FFFFFFF) % 3;
		}
		M.enemies[slot].sdelay = 10;
		// Two draws in fourteen (remainders 12 and 13) make a blinking enemy; hitting it drops a
		// bonus, and its arrival hides any bonus already on the field.
		ff = (((M.random.nextInt() & 0x7FFFFFFF) % 14 < 12) ? 0 : -1);
		if (ff != 0) {
			M.enemies[slot].blink = -1;
			M.bonus.visible = 0;
		} else {
			M.enemies[slot].blink = 0;
		}
		M.enemies[slot].spawn = 24;
		M.enemies[slot].visible = -1;
		// After 20 spawns enemycount reaches 0, which process takes as the signal to stop spawning
		// and start checking for the level end.
		M.enemycount--;
	}

	public static void terminate() throws Exception {
		M.terminated = -1;
	}

	/**
	 * Grey fills the whole screen for the side panel, then the play area, 156 pixels square (26
	 * cells of 6), is blacked out.
	 */
	public static void clear() throws Exception {
		M.graphics.setColor(128, 128, 128);
		M.graphics.fillRect(0, 0, M.screen.getWidth(), M.screen.getHeight());
		M.graphics.setColor(0, 0, 0);
		M.graphics.fillRect(0, 0, (25 + 1) * 6, (25 + 1) * 6);
	}

	/**
	 * Writes val into the 2 by 2 cell block at block coordinates (p,q); block (6,12), for example,
	 * covers cells 12..13 across and 24..25 down.
	 */
	public static void setbrick(final int p, final int q, final int val) throws Exception {
		M.field[p * 2][q * 2] = val;
		M.field[p * 2 + 1][q * 2] = val;
		M.field[p * 2][q * 2 + 1] = val;
		M.field[p * 2 + 1][q * 2 + 1] = val;
	}

	/**
	 * Returns the first hidden explosion of six, or slot 0 when all are shown, so a new one then
	 * overwrites slot 0.
	 */
	public static int freeexpl() throws Exception {
		int slot = 0;
		for (int i = 0; i <= 5; i++) {
			if (~M.expls[i].visible != 0) {
				slot = i;
				break;
			}
		}
		return slot;
	}

	/**
	 * Builds the field for the current level. It reads 13 rows of block codes from the level
	 * resource, clears the spawn spots, places the base with a brick ring, and resets enemies,
	 * bullets, small explosions, bonus and player while keeping the player's rank. It ends by
	 * spawning the first enemy, so the level starts with 19 still to come.
	 */
	public static void loadmap() throws Exception {
		InputStream istrm = null;
		int br = 0;
		String name = "";
		int x = 0;
		int y = 0;
		int b = 0;
		M.gameovertop = 0;
		// Levels up to 34 load their own file; from 35 on, the number wraps through 1..35, so
		// level 36 loads "/Level01.txt" and level 70 loads "/Level35.txt".
		br = ((M.level >= 35) ? 0 : -1);
		if (br != 0) {
			name = M.inttostr(M.level);
			name = "/Level" + name;
			istrm = Util.openResource(name + ".txt");
		} else {
			name = M.inttostr((M.level - 1) % 35 + 1);
			name = "/Level" + name;
			istrm = Util.openResource(name + ".txt");
		}
		M.barrickade = 0;
		M.freeze = 0;
		// Each row is read as 14 bytes for blocks 0..13, followed by 2 skipped bytes. A byte that
		// matches none of the codes leaves that block's cells as they were, even from the previous
		// level.
		for (y = 0; y <= 25 / 2; y++) {
			for (x = 0; x <= 25 / 2 + 1; x++) {
				b = Util.readByte(istrm);
				// Codes: '0' clears the block, '1' fills it with 1, and '2' to '5' fill only its
				// right, bottom, left or top half with 1. '6' fills it with 2, '7' to 'A' fill the
				// same halves with 2, 'B' gives 5, 'C' gives 4 and 'D' gives 3.
				br = ((b != 48) ? 0 : -1);
				if (br != 0) {
					M.setbrick(x, y, 0);
				} else {
					br = ((b != 49) ? 0 : -1);
					if (br != 0) {
						M.setbrick(x, y, 1);
					} else {
						br = ((b != 50) ? 0 : -1);
						if (br != 0) {
							M.field[x * 2][y * 2] = 0;
							M.field[x * 2 + 1][y * 2] = 1;
							M.field[x * 2][y * 2 + 1] = 0;
							M.field[x * 2 + 1][y * 2 + 1] = 1;
						} else {
							br = ((b != 51) ? 0 : -1);
							if (br != 0) {
								M.field[x * 2][y * 2] = 0;
								M.field[x * 2 + 1][y * 2] = 0;
								M.field[x * 2][y * 2 + 1] = 1;
								M.field[x * 2 + 1][y * 2 + 1] = 1;
							} else {
								br = ((b != 52) ? 0 : -1);
								if (br != 0) {
									M.field[x * 2][y * 2] = 1;
									M.field[x * 2 + 1][y * 2] = 0;
									M.field[x * 2][y * 2 + 1] = 1;
									M.field[x * 2 + 1][y * 2 + 1] = 0;
								} else {
									br = ((b != 53) ? 0 : -1);
									if (br != 0) {
										M.field[x * 2][y * 2] = 1;
										M.field[x * 2 + 1][y * 2] = 1;
										M.field[x * 2][y * 2 + 1] = 0;
										M.field[x * 2 + 1][y * 2 + 1] = 0;
									} else {
										br = ((b != 54) ? 0 : -1);
										if (br != 0) {
											M.setbrick(x, y, 2);
										} else {
											br = ((b != 55) ? 0 : -1);
											if (br != 0) {
												M.field[x * 2][y * 2] = 0;
												M.field[x * 2 + 1][y * 2] = 2;
												M.field[x * 2][y * 2 + 1] = 0;
												M.field[x * 2 + 1][y * 2 + 1] = 2;
											} else {
												br = ((b != 56) ? 0 : -1);
												if (br != 0) {
													M.field[x * 2][y * 2] = 0;
													M.field[x * 2 + 1][y * 2] = 0;
													M.field[x * 2][y * 2 + 1] = 2;
													M.field[x * 2 + 1][y * 2 + 1] = 2;
												} else {
													br = ((b != 57) ? 0 : -1);
													if (br != 0) {
														M.field[x * 2][y * 2] = 2;
														M.field[x * 2 + 1][y * 2] = 0;
														M.field[x * 2][y * 2 + 1] = 2;
														M.field[x * 2 + 1][y * 2 + 1] = 0;
													} else {
														br = ((b != 65) ? 0 : -1);
														if (br != 0) {
															M.field[x * 2][y * 2] = 2;
															M.field[x * 2 + 1][y * 2] = 2;
															M.field[x * 2][y * 2 + 1] = 0;
															M.field[x * 2 + 1][y * 2 + 1] = 0;
														} else {
															br = ((b != 66) ? 0 : -1);
															if (br != 0) {
																M.setbrick(x, y, 5);
															} else {
																br = ((b != 67) ? 0 : -1);
																if (br != 0) {
																	M.setbrick(x, y, 4);
																} else {
																	br = ((b != 68) ? 0 : -1);
																	if (br != 0) {
																		M.setbrick(x, y, 3);
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			Util.readByte(istrm);
			Util.readByte(istrm);
		}
		Util.closeResource(istrm);
		// Blocks (0,0), (12,0) and (6,0) are cleared for the enemy spawn columns at pixels 0, 144
		// and 72.
		M.setbrick(0, 0, 0);
		M.setbrick(25 / 2, 0, 0);
		M.setbrick(25 / 4, 0, 0);
		// The base takes code 7 in block (6,12), pixel (72,144), and the blocks beside and above
		// it are cleared; block (4,12) is where playerspawn places the player.
		M.setbrick(25 / 4, 25 / 2, 7);
		M.setbrick(25 / 4 - 1, 25 / 2, 0);
		M.setbrick(25 / 4 + 1, 25 / 2, 0);
		M.setbrick(25 / 4 - 1, 25 / 2 - 1, 0);
		M.setbrick(25 / 4 + 1, 25 / 2 - 1, 0);
		M.setbrick(25 / 4, 25 / 2 - 1, 0);
		M.setbrick(25 / 4 - 2, 25 / 2, 0);
		M.setbrick(25 / 4 + 2, 25 / 2, 0);
		// Eight single cells, columns 11 and 14 on rows 23..25 plus columns 12 and 13 on row 23,
		// form the brick ring that setbase later rewrites.
		M.field[25 / 2 - 1][25] = 1;
		M.field[25 / 2 - 1][25 - 1] = 1;
		M.field[25 / 2 - 1][25 - 2] = 1;
		M.field[25 / 2][25 - 2] = 1;
		M.field[25 / 2 + 1][25 - 2] = 1;
		M.field[25 / 2 + 2][25] = 1;
		M.field[25 / 2 + 2][25 - 1] = 1;
		M.field[25 / 2 + 2][25 - 2] = 1;
		M.base = -1;
		for (x = 0; x <= 3; x++) {
			M.enemies[x].visible = 0;
		}
		for (x = 0; x <= 1; x++) {
			M.playerbullets[x].visible = 0;
		}
		for (x = 0; x <= 3; x++) {
			M.bullets[x].visible = 0;
		}
		for (x = 0; x <= 5; x++) {
			M.expls[x].visible = 0;
		}
		// playerspawn resets rank, so the rank is held in b and put back, carrying it into the
		// next level.
		b = M.player.rank;
		M.playerspawn();
		M.player.rank = b;
		// The first enemy appears in column 0 right away, so the first timed spawn uses column 1.
		M.nextspawn = 1;
		M.bonus.visible = 0;
		M.bonus.wait = 0;
		M.enemycount = 20;
		M.base = -1;
		M.enemyspawn(0);
	}

	/**
	 * Reloads the current level with rank 0 and two spare lives.
	 */
	public static void restartlevel() throws Exception {
		M.player.rank = 0;
		M.lifes = 2;
		M.loadmap();
	}

	/**
	 * Returns -1 when (px,py) lies inside the rectangle at (x,y), bounds included, so a size of 11
	 * covers 12 pixels. The conditional binds loosest, so px < x gives 0 at once; otherwise the
	 * other three tests are ANDed with -1.
	 */
	public static int ptinrect(final int x, final int y, final int sx, final int sy, final int px, final int py) throws Exception {
		return (px < x) ? 0 : -1 & ((px > x + sx) ? 0 : -1) & ((py < y) ? 0 : -1) & ((py > y + sy) ? 0 : -1);
	}

	/**
	 * Returns the tile code at pixel (x,y). Values past cell 25 are clamped to pixel 150. Small
	 * negatives need no clamp because integer division truncates toward zero, so -1 to -5 still
	 * read column 0.
	 */
	public static int getbrick(int x, int y) throws Exception {
		int bb = 0;
		bb = ((x / 6 <= 25) ? 0 : -1);
		if (bb != 0) {
			x = 25 * 6;
		}
		bb = ((y / 6 <= 25) ? 0 : -1);
		if (bb != 0) {
			y = 25 * 6;
		}
		bb = M.field[x / 6][y / 6];
		return bb;
	}

	/**
	 * Tile code at cell (x,y) as an enemy sees it: -1 off the grid, and 7 wherever the player's 2
	 * by 2 box or another enemy (slot ene excluded) sits, so isnotblock treats those tanks as
	 * walls.
	 */
	public static int getbrickno(final int x, final int y, final int ene) throws Exception {
		int bb = 0;
		bb = ((x <= 25) ? 0 : -1) | ((y <= 25) ? 0 : -1) | ((x >= 0) ? 0 : -1) | ((y >= 0) ? 0 : -1);
		if (bb != 0) {
			bb = -1;
		} else {
			bb = M.field[x][y];
		}
		// The player's box here uses truncating division, while getenemyfrom rounds enemy
		// positions with postoindex.
		bb = (((x != M.player.x / 6) ? 0 : -1) & ((y != M.player.y / 6) ? 0 : -1) | ((x != M.player.x / 6 + 1) ? 0 : -1) & ((y != M.player.y / 6) ? 0 : -1) | ((x != M.player.x / 6) ? 0 : -1) & ((y != M.player.y / 6 + 1) ? 0 : -1) | ((x != M.player.x / 6 + 1) ? 0 : -1) & ((y != M.player.y / 6 + 1) ? 0 : -1)) != 0 ? 7 : bb;
		bb = ((M.getenemyfrom(x, y, ene) == -1) ? 0 : -1) != 0 ? 7 : bb;
		return bb;
	}

	public static int xtoindex(final int x) throws Exception {
		return x / 6;
	}

	/**
	 * The same choice as freeexpl, over the six big explosions; callers reset frame themselves.
	 */
	public static int freebigexpl() throws Exception {
		int slot = 0;
		for (int i = 0; i <= 5; i++) {
			if (~M.bigexpl[i].visible != 0) {
				slot = i;
				break;
			}
		}
		return slot;
	}

	/**
	 * Applies enemy bullet b at pixel point (p,q). A tile hit cracks brick (1 to 9), removes
	 * cracked brick (9 to 0), stops on code 2 and destroys the base on 7; points off the grid
	 * count as code 2. It then checks the player's 2 by 2 cells: a hit there always removes the
	 * bullet, but costs a life only when the player has finished spawning, has no shield and has
	 * lives left.
	 */
	public static void bcollision(final int p, final int q, final int b) throws Exception {
		int bbr = 0;
		bbr = ((p / 6 <= 25) ? 0 : -1) | ((q / 6 <= 25) ? 0 : -1) | ((p >= 0) ? 0 : -1) | ((q >= 0) ? 0 : -1);
		if (bbr != 0) {
			bbr = 2;
		} else {
			bbr = M.field[p / 6][q / 6];
		}
		if (bbr == 1) {
			M.field[p / 6][q / 6] = 9;
			M.bullets[b].visible = 0;
		} else {
			if (bbr == 9) {
				M.field[p / 6][q / 6] = 0;
				M.bullets[b].visible = 0;
			} else {
				if (bbr == 2) {
					M.bullets[b].visible = 0;
				} else {
					if (bbr == 7) {
						// The big explosion plays only on the first hit, while base is still -1;
						// later hits just remove the bullet.
						if (M.base != 0) {
							int sam = M.freebigexpl();
							// One cell up and left of the base at (72,144), giving (66,138).
							M.bigexpl[sam].x = ((25 / 4 * (2 * 6)) - 6);
							M.bigexpl[sam].y = ((25 - 1) * 6 - 6);
							M.bigexpl[sam].frame = 0;
							M.bigexpl[sam].visible = -1;
						}
						M.base = 0;
						M.bullets[b].visible = 0;
					}
				}
			}
		}
		// This test runs even when the tile test has already stopped the bullet, and process calls
		// the method twice per move, once for each leading corner.
		bbr = ((p / 6 != M.postoindex(M.player.x)) ? 0 : -1) & ((q / 6 != M.postoindex(M.player.y)) ? 0 : -1) | ((p / 6 != M.postoindex(M.player.x) + 1) ? 0 : -1) & ((q / 6 != M.postoindex(M.player.y)) ? 0 : -1) | ((p / 6 != M.postoindex(M.player.x)) ? 0 : -1) & ((q / 6 != M.postoindex(M.player.y) + 1) ? 0 : -1) | ((p / 6 != M.postoindex(M.player.x) + 1) ? 0 : -1) & ((q / 6 != M.postoindex(M.player.y) + 1) ? 0 : -1);
		if (bbr != 0) {
			M.bullets[b].visible = 0;
			// A death lowers lifes by one, so losing the last life leaves -1, which process treats
			// as game over; playerspawn also resets rank to 0.
			if ((M.player.spawn == 0) & (M.player.shield == 0) & (M.lifes >= 0)) {
				int sam = M.freebigexpl();
				M.bigexpl[sam].x = M.player.x - 6;
				M.bigexpl[sam].y = M.player.y - 6;
				M.bigexpl[sam].frame = 0;
				M.bigexpl[sam].visible = -1;
				M.lifes--;
				M.playerspawn();
			}
		}
	}

	/**
	 * Applies a player bullet at pixel (p,q). Rank 3 shots remove brick and code 2 outright, lower
	 * ranks crack brick and stop on code 2, and any shot destroys the base. Only a bullet still
	 * flying then tests for enemies, so a shot stopped by a tile cannot also hit a tank in the
	 * same call.
	 */
	public static void pbcollision(int p, int q, final int b) throws Exception {
		int bkno = 0;
		int bls = 0;
		int hit = 0;
		// Only the upper edge is clamped. Process moves a bullet at most five pixels past 0 before
		// removing it, and -5 / 6 is still 0.
		bkno = ((p / 6 <= 25) ? 0 : -1);
		if (bkno != 0) {
			p = 25 * 6;
		}
		bkno = ((q / 6 <= 25) ? 0 : -1);
		if (bkno != 0) {
			q = 25 * 6;
		}
		bkno = M.field[p / 6][q / 6];
		if (bkno == 1) {
			// bkno becomes 1 only at rank 3.
			bkno = (((M.player.rank != 3) ? 0 : -1) != 0) ? 1 : 0;
			if (bkno != 0) {
				M.field[p / 6][q / 6] = 0;
			} else {
				M.field[p / 6][q / 6] = 9;
			}
			M.playerbullets[b].visible = 0;
		} else {
			if (bkno == 9) {
				M.field[p / 6][q / 6] = 0;
				M.playerbullets[b].visible = 0;
			} else {
				if (bkno == 2) {
					bkno = (((M.player.rank != 3) ? 0 : -1) != 0) ? 1 : 0;
					if (bkno != 0) {
						M.field[p / 6][q / 6] = 0;
					}
					M.playerbullets[b].visible = 0;
				} else {
					if (bkno == 7) {
						if (M.base != 0) {
							int sam = M.freebigexpl();
							M.bigexpl[sam].x = ((25 / 4 * (2 * 6)) - 6);
							M.bigexpl[sam].y = ((25 - 1) * 6 - 6);
							M.bigexpl[sam].frame = 0;
							M.bigexpl[sam].visible = -1;
						}
						M.base = 0;
						M.playerbullets[b].visible = 0;
					}
				}
			}
		}
		if (M.playerbullets[b].visible != 0) {
			hit = M.getenemy(p / 6, q / 6);
			bkno = ((hit == -1) ? 0 : -1);
			if (bkno != 0) {
				if (M.enemies[hit].blink != 0) {
					// x and y are a random cell 0..24 times 6; % and * bind equally and apply left
					// to right, so a draw of 7 gives pixel 42.
					M.bonus.x = ((M.random.nextInt() & 0x7FFFFFFF) % 25 * 6);
					M.bonus.y = ((M.random.nextInt() & 0x7FFFFFFF) % 25 * 6);
					M.bonus.ttype = M.random2(6);
					M.bonus.visible = -1;
				}
				M.playerbullets[b].visible = 0;
				// Types 0 to 3 die. Higher types drop one type and stop blinking, so only the
				// first hit on a blinking enemy yields a bonus.
				if (M.enemies[hit].ttype < 4) {
					M.enemies[hit].visible = 0;
					bls = M.freebigexpl();
					M.bigexpl[bls].x = M.enemies[hit].x - 6;
					M.bigexpl[bls].y = M.enemies[hit].y - 6;
					M.bigexpl[bls].frame = 0;
					M.bigexpl[bls].visible = -1;
					// When the last enemy of the level dies, counter restarts, so the level-end
					// check in process comes 100 frames later.
					bkno = ((M.liveenemy() != 0) ? 0 : -1);
					bkno &= ((M.enemycount != 0) ? 0 : -1);
					if (bkno != 0) {
						M.counter = 0;
					}
				} else {
					M.enemies[hit].ttype--;
					M.enemies[hit].blink = 0;
				}
			}
		}
	}

	/**
	 * Snaps player.y (when vh is not -1) or player.x (when vh is -1) to the nearest multiple of 6,
	 * with half rounding up: y 40 has remainder 4 and becomes 42. Turning calls this on the axis
	 * across the new direction, so the 12-pixel tank lines up with two-cell gaps.
	 */
	public static void align(final int vh) throws Exception {
		int rem = 0;
		if (vh != -1) {
			rem = M.player.y % 6;
			if (rem < 6 / 2) {
				M.player.y -= rem;
			} else {
				M.player.y += (6 - rem);
			}
		} else {
			rem = M.player.x % 6;
			if (rem < 6 / 2) {
				M.player.x -= rem;
			} else {
				M.player.x += (6 - rem);
			}
		}
	}

	/**
	 * The same snapping for enemy slot enn.
	 */
	public static void alignenemy(final int vh, final int enn) throws Exception {
		int rem = 0;
		if (vh != -1) {
			rem = M.enemies[enn].y % 6;
			if (rem < 6 / 2) {
				M.enemies[enn].y -= rem;
			} else {
				M.enemies[enn].y += (6 - rem);
			}
		} else {
			rem = M.enemies[enn].x % 6;
			if (rem < 6 / 2) {
				M.enemies[enn].x -= rem;
			} else {
				M.enemies[enn].x += (6 - rem);
			}
		}
	}

	/**
	 * About one call in 64 reports blocked whatever the tiles are, which lets process turn an
	 * enemy on open ground; otherwise the result is isnotblocks(a, b).
	 */
	public static int isnotblocksorrand(final int a, final int b) throws Exception {
		int lastreturn = 0;
		lastreturn = (M.random2(64) == 14) ? 0 : -1;
		if (lastreturn != 0) {
			lastreturn = M.isnotblocks(a, b);
		}
		return lastreturn;
	}

	/**
	 * Cancels player bullet pbb against any enemy bullet at its exact position, or exactly 1 to 3
	 * pixels to its right or below it. Process calls it after each one-pixel step of the player
	 * bullet.
	 */
	public static void collidebullets(final int pbb) throws Exception {
		int hit = 0;
		for (int i = 0; i <= 3; i++) {
			if (M.bullets[i].visible == 0) {
				continue;
			}
			hit = ((M.bullets[i].x != M.playerbullets[pbb].x) ? 0 : -1) & ((M.bullets[i].y != M.playerbullets[pbb].y) ? 0 : -1);
			hit |= ((M.bullets[i].x != M.playerbullets[pbb].x + 1) ? 0 : -1) & ((M.bullets[i].y != M.playerbullets[pbb].y) ? 0 : -1);
			hit |= ((M.bullets[i].x != M.playerbullets[pbb].x) ? 0 : -1) & ((M.bullets[i].y != M.playerbullets[pbb].y + 1) ? 0 : -1);
			hit |= ((M.bullets[i].x != M.playerbullets[pbb].x + 2) ? 0 : -1) & ((M.bullets[i].y != M.playerbullets[pbb].y) ? 0 : -1);
			hit |= ((M.bullets[i].x != M.playerbullets[pbb].x) ? 0 : -1) & ((M.bullets[i].y != M.playerbullets[pbb].y + 2) ? 0 : -1);
			hit |= ((M.bullets[i].x != M.playerbullets[pbb].x + 3) ? 0 : -1) & ((M.bullets[i].y != M.playerbullets[pbb].y) ? 0 : -1);
			hit |= ((M.bullets[i].x != M.playerbullets[pbb].x) ? 0 : -1) & ((M.bullets[i].y != M.playerbullets[pbb].y + 3) ? 0 : -1);
			if (hit == 0) {
				continue;
			}
			M.bullets[i].visible = 0;
			M.playerbullets[pbb].visible = 0;
		}
	}

	/**
	 * With iron nonzero the base is walled in iron (2), else in brick (1). It writes the eight
	 * cells set in loadmap(), refilling any gaps shot in the wall.
	 */
	public static void setbase(final int iron) throws Exception {
		final int vl = (iron != 0) ? 2 : 1;
		M.field[25 / 2 - 1][25] = vl;
		M.field[25 / 2 - 1][25 - 1] = vl;
		M.field[25 / 2 - 1][25 - 2] = vl;
		M.field[25 / 2 + 2][25] = vl;
		M.field[25 / 2 + 2][25 - 1] = vl;
		M.field[25 / 2 + 2][25 - 2] = vl;
		M.field[25 / 2][25 - 2] = vl;
		M.field[25 / 2 + 1][25 - 2] = vl;
	}

	/**
	 * Frame time defaults to 17 ms and is replaced by the first line of /Speed.ini when that
	 * resource opens.
	 */
	public static void setspeed() throws Exception {
		InputStream sis = null;
		String sinput;
		M.rate = 17;
		sis = Util.openResource("/Speed.ini");
		if (((sis != null) ? -1 : 0) == -1) {
			sinput = Util.readLine(sis);
			Util.closeResource(sis);
			M.rate = Util.parseInt(sinput);
		}
	}

	/**
	 * Replaces the 1 by 1 placeholder images from gameLoop with real resources, creates the Pause
	 * and Exit commands, preselects the menu row and reads the frame time. It ends by calling
	 * terminate(), which releases the wait in gameLoop that follows this call.
	 */
	public static void initialize() throws Exception {
		Image t;
		int tt = 0;
		tt = M.firsttime();
		// Pause is created with type EXIT and Exit with type SCREEN; process matches them by
		// reference, so the types only guide where the device places them.
		M.menupause = new Command("Pause", Command.EXIT, 1);
		M.menuexit = new Command("Exit", Command.SCREEN, 1);
		if (tt != 0) {
			M.menuindex = 0;
		} else {
			M.menuindex = 1;
		}
		M.ismenu = -1;
		M.setspeed();
		M.level = 1;
		tt = 0;
		// The order matters: draw indexes this array by tile code minus one, so the images fill
		// codes 1 to 4, the two frames cut from the water strip sit at 4 and 5 for code 5, and the
		// image at index 8 serves code 9.
		M.bricks[tt] = Image.createImage("/Brick.png");
		tt++;
		M.bricks[tt] = Image.createImage("/Iron.png");
		tt++;
		M.bricks[tt] = Image.createImage("/Ice.png");
		tt++;
		M.bricks[tt] = Image.createImage("/Grass.png");
		t = Image.createImage("/Water.png");
		tt++;
		M.bricks[tt] = Util.subImage(t, 0, 0, 6, 6);
		tt++;
		M.bricks[tt] = Util.subImage(t, 6, 0, 6, 6);
		tt++;
		M.bricks[tt] = Image.createImage("/Base.png");
		tt++;
		M.bricks[tt] = Image.createImage("/BaseDead.png");
		tt++;
		M.bricks[tt] = Image.createImage("/BrickCrack.png");
		M.bulletimage = Image.createImage("/Bullet.png");
		M.splash = Image.createImage("/Splash.png");
		M.pauseimg = Image.createImage("/Pause.png");
		M.gameoverimg = Image.createImage("/GameOver.png");
		tt = 0;
		M.menuitems[tt] = Image.createImage("/MNewGame.png");
		tt++;
		M.menuitems[tt] = Image.createImage("/MContinue.png");
		tt++;
		M.menuitems[tt] = Image.createImage("/MExit.png");
		for (int i = 0; i <= 1; i++) {
			t = Image.createImage("/Shield" + i + ".png");
			M.shield[i] = t;
		}
		for (int i = 0; i <= 3; i++) {
			t = Image.createImage("/Spawn" + i + ".png");
			M.spawnimages[i] = t;
		}
		for (int i = 0; i <= 3; i++) {
			t = Image.createImage("/Player" + i + ".png");
			M.playerimages[i] = t;
		}
		for (int i = 0; i <= 3; i++) {
			t = Image.createImage("/PlayerM" + i + ".png");
			M.playerimages2[i] = t;
		}
		for (int i = 0; i <= 3; i++) {
			t = Image.createImage("/Player1" + i + ".png");
			M.player1images[i] = t;
		}
		for (int i = 0; i <= 3; i++) {
			t = Image.createImage("/Player1M" + i + ".png");
			M.player1images2[i] = t;
		}
		for (int i = 0; i <= 3; i++) {
			t = Image.createImage("/Player2" + i + ".png");
			M.player2images[i] = t;
		}
		for (int i = 0; i <= 3; i++) {
			t = Image.createImage("/Player2M" + i + ".png");
			M.player2images2[i] = t;
		}
		for (int i = 0; i <= 3; i++) {
			t = Image.createImage("/Player3" + i + ".png");
			M.player3images[i] = t;
		}
		for (int i = 0; i <= 3; i++) {
			t = Image.createImage("/Player3M" + i + ".png");
			M.player3images2[i] = t;
		}
		{
			// enemyimages holds 16 images for each ttype 0 to 3, at bases 0, 16, 32 and 48: side
			// 0..3, plus 4 for the second track frame, plus 8 for the blinking look, plus 12 for
			// both. Bases 64 and 72 hold 8 each for the flashes of the multi-hit types.
			for (int i = 0; i <= 3; i++) {
				t = Image.createImage("/EnemyNN" + i + ".png");
				M.enemyimages[0 + i] = t;
			}
			for (int i = 0; i <= 3; i++) {
				t = Image.createImage("/EnemyNNM" + i + ".png");
				M.enemyimages[0 + 4 + i] = t;
			}
			for (int i = 0; i <= 3; i++) {
				t = Image.createImage("/EnemyNR" + i + ".png");
				M.enemyimages[0 + 8 + i] = t;
			}
			for (int i = 0; i <= 3; i++) {
				t = Image.createImage("/EnemyNRM" + i + ".png");
				M.enemyimages[0 + 12 + i] = t;
			}
		}
		{
			for (int i = 0; i <= 3; i++) {
				t = Image.createImage("/EnemyFN" + i + ".png");
				M.enemyimages[16 + i] = t;
			}
			for (int i = 0; i <= 3; i++) {
				t = Image.createImage("/EnemyFNM" + i + ".png");
				M.enemyimages[16 + 4 + i] = t;
			}
			for (int i = 0; i <= 3; i++) {
				t = Image.createImage("/EnemyFR" + i + ".png");
				M.enemyimages[16 + 8 + i] = t;
			}
			for (int i = 0; i <= 3; i++) {
				t = Image.createImage("/EnemyFRM" + i + ".png");
				M.enemyimages[16 + 12 + i] = t;
			}
		}
		{
			for (int i = 0; i <= 3; i++) {
				t = Image.createImage("/EnemyMN" + i + ".png");
				M.enemyimages[32 + i] = t;
			}
			for (int i = 0; i <= 3; i++) {
				t = Image.createImage("/EnemyMNM" + i + ".png");
				M.enemyimages[32 + 4 + i] = t;
			}
			for (int i = 0; i <= 3; i++) {
				t = Image.createImage("/EnemyMR" + i + ".png");
				M.enemyimages[32 + 8 + i] = t;
			}
			for (int i = 0; i <= 3; i++) {
				t = Image.createImage("/EnemyMRM" + i + ".png");
				M.enemyimages[32 + 12 + i] = t;
			}
		}
		{
			for (int i = 0; i <= 3; i++) {
				t = Image.createImage("/EnemyHN" + i + ".png");
				M.enemyimages[48 + i] = t;
			}
			for (int i = 0; i <= 3; i++) {
				t = Image.createImage("/EnemyHNM" + i + ".png");
				M.enemyimages[48 + 4 + i] = t;
			}
			for (int i = 0; i <= 3; i++) {
				t = Image.createImage("/EnemyHR" + i + ".png");
				M.enemyimages[48 + 8 + i] = t;
			}
			for (int i = 0; i <= 3; i++) {
				t = Image.createImage("/EnemyHRM" + i + ".png");
				M.enemyimages[48 + 12 + i] = t;
			}
		}
		{
			for (int i = 0; i <= 3; i++) {
				t = Image.createImage("/EnemyHON" + i + ".png");
				M.enemyimages[64 + i] = t;
			}
			for (int i = 0; i <= 3; i++) {
				t = Image.createImage("/EnemyHONM" + i + ".png");
				M.enemyimages[64 + 4 + i] = t;
			}
		}
		{
			for (int i = 0; i <= 3; i++) {
				t = Image.createImage("/EnemyHGN" + i + ".png");
				M.enemyimages[72 + i] = t;
			}
			for (int i = 0; i <= 3; i++) {
				t = Image.createImage("/EnemyHGNM" + i + ".png");
				M.enemyimages[72 + 4 + i] = t;
			}
		}
		// Bonus images 0..5 match bonus ttype, and index 6 marks the spot just after a pickup.
		for (int i = 0; i <= 5; i++) {
			t = Image.createImage("/Bonus" + i + ".png");
			M.bonusimages[i] = t;
		}
		t = Image.createImage("/B_Got.png");
		M.bonusimages[6] = t;
		for (int i = 0; i <= 2; i++) {
			t = Image.createImage("/Expl" + i + ".png");
			M.explimages[i] = t;
		}
		for (int i = 0; i <= 2; i++) {
			t = Image.createImage("/BigExpl" + i + ".png");
			M.bigexplimages[i] = t;
		}
		M.enemyico = Image.createImage("/I_Enemy.png");
		M.playerico = Image.createImage("/I_Player.png");
		M.levelico = Image.createImage("/I_Level.png");
		// terminate() here signals gameLoop that loading is done; gameLoop clears the flag before
		// play starts.
		M.counter = 0;
		M.terminate();
	}

	/**
	 * Advances the game one frame. It handles commands, then, unless paused, runs in order: spawns
	 * or the level end, the base wall timer, bonus pickup, enemy bullets, player bullets, enemy
	 * moves and shots, player input, explosions and the game-over scroll. Each step sees what the
	 * earlier ones left, so a bullet fired this frame first moves on the next.
	 */
	public static void process() throws Exception {
		int k = 0;
		int aa = 0;
		int bb = 0;
		int cc = 0;
		// The command is taken and cleared first so it acts only once; it is honoured only while
		// lives remain and the base stands.
		Command c = App.lastCommand;
		App.lastCommand = null;
		aa = ((M.lifes <= -1) ? 0 : -1) & ((M.base != -1) ? 0 : -1);
		if (aa != 0) {
			// Exit saves and returns to the menu with Continue selected.
			bb = ((c != M.menuexit) ? 0 : -1);
			if (bb != 0) {
				M.menuindex = 1;
				M.save();
				M.ismenu = -1;
				M.keyTyped = 0;
				M.ispaused = 0;
				M.menuhide();
			} else {
				bb = ((c != M.menupause) ? 0 : -1);
				if (bb != 0) {
					M.ispaused = ~M.ispaused;
				}
			}
		}
		// counter advances even while paused, which keeps the pause image blinking in draw.
		M.counter++;
		if (~M.ispaused != 0) {
			// Movement and fire read this snapshot of the held key.
			M.key = M.keyHeld;
			if (M.barrickade > 0) {
				M.barrickade--;
			}
			if (M.freeze > 0) {
				M.freeze--;
			}
			// Every 100 frames, and only when a slot is free, one of two things happens. Either
			// one enemy spawns, cycling columns 0, 1, 2, or, once none remain to spawn, the level
			// ends if no enemy is left and the player and base survive.
			aa = ((M.counter % 100 != 0) ? 0 : -1);
			if (aa != 0 && M.enemyslots() != 0) {
				k = ((M.enemycount <= 0) ? 0 : -1);
				if (k != 0) {
					M.enemyspawn(M.nextspawn);
					aa = M.nextspawn + 1;
					M.nextspawn = aa;
					aa = ((aa != 3) ? 0 : -1);
					if (aa != 0) {
						M.nextspawn = 0;
					}
				} else {
					bb = ((M.liveenemy() != 0) ? 0 : -1);
					aa = ((M.base != -1) ? 0 : -1);
					aa &= ((M.lifes <= -1) ? 0 : -1);
					if ((bb & aa) != 0) {
						M.level++;
						// Levels past 99 wrap to 1; progress is saved before the next map loads.
						bb = ((M.level <= 99) ? 0 : -1);
						if (bb != 0) {
							M.level = 1;
						}
						M.save();
						M.loadmap();
					}
				}
			}
			// During the last 149 frames of the walled base, the wall is brick when barrickade mod
			// 50 is 0..24 and code 2 otherwise, so at 130 (remainder 30) it is code 2 and at 120
			// it is brick. It ends as brick, since the count reaches 1 last.
			aa = ((M.barrickade <= 0) ? 0 : -1);
			aa &= ((M.barrickade >= 150) ? 0 : -1);
			if (aa != 0) {
				aa = ((M.barrickade % 50 >= 25) ? 0 : -1);
				if (aa != 0) {
					M.setbase(0);
				} else {
					M.setbase(-1);
				}
			}
			aa = ((M.bonus.visible == 0) ? 0 : -1);
			if (aa != 0) {
				// The player's four corners, at offsets 0 and 11, are tested against the bonus
				// square; any one inside picks the bonus up.
				bb = ((M.ptinrect(M.bonus.x, M.bonus.y, 11, 11, M.player.x, M.player.y) != -1) ? 0 : -1);
				bb |= ((M.ptinrect(M.bonus.x, M.bonus.y, 11, 11, M.player.x + 11, M.player.y) != -1) ? 0 : -1);
				bb |= ((M.ptinrect(M.bonus.x, M.bonus.y, 11, 11, M.player.x, M.player.y + 11) != -1) ? 0 : -1);
				bb |= ((M.ptinrect(M.bonus.x, M.bonus.y, 11, 11, M.player.x + 11, M.player.y + 11) != -1) ? 0 : -1);
				if (bb != 0) {
					// Bonus types: 0 raises rank up to 3, 1 destroys every enemy past its spawn
					// animation, 2 adds a life up to 9, 3 gives 1000 shield frames, 4 walls the
					// base with code 2 for 1000 frames, and 5 freezes enemies for 500 frames.
					bb = ((M.bonus.ttype != 0) ? 0 : -1);
					if (bb != 0) {
						aa = ((M.player.rank >= 3) ? 0 : -1);
						if (aa != 0) {
							M.player.rank++;
						}
					} else {
						bb = ((M.bonus.ttype != 1) ? 0 : -1);
						if (bb != 0) {
							for (int i = 0; i <= 3; i++) {
								if ((M.enemies[i].visible != 0) && ((M.enemies[i].spawn != 0) ? 0 : -1) != 0) {
									aa = M.freebigexpl();
									M.bigexpl[aa].x = M.enemies[i].x - 6;
									M.bigexpl[aa].y = M.enemies[i].y - 6;
									M.enemies[i].visible = 0;
									M.bigexpl[aa].frame = 0;
									M.bigexpl[aa].visible = -1;
								}
							}
						} else {
							bb = ((M.bonus.ttype != 2) ? 0 : -1);
							if (bb != 0) {
								aa = ((M.lifes >= 9) ? 0 : -1);
								if (aa != 0) {
									M.lifes++;
								}
							} else {
								bb = ((M.bonus.ttype != 3) ? 0 : -1);
								if (bb != 0) {
									M.player.shield = 1000;
								} else {
									bb = ((M.bonus.ttype != 4) ? 0 : -1);
									if (bb != 0) {
										M.barrickade = 1000;
										M.setbase(-1);
									} else {
										bb = ((M.bonus.ttype != 5) ? 0 : -1);
										if (bb != 0) {
											M.freeze = 500;
										}
									}
								}
							}
						}
					}
					M.bonus.visible = 0;
					// wait keeps the pickup image drawn on that spot for 25 frames.
					M.bonus.wait = 25;
				}
			}
			if (M.bonus.wait > 0) {
				M.bonus.wait--;
			}
			for (int i = 0; i <= 3; i++) {
				if (M.bullets[i].visible != 0) {
					// Enemy bullet i belongs to enemy i, so its speed follows that enemy's type: 5
					// pixels for ttype 2, else 3. Steps under 6 pixels cannot jump over a cell, so
					// testing only the end position still meets every tile on the path.
					aa = 3;
					cc = ((M.enemies[i].ttype != 2) ? 0 : -1);
					if (cc != 0) {
						aa = 5;
					}
					// Sides are 0 up, 1 right, 2 down and 3 left; each branch tests the two
					// corners on the leading edge of the 3-pixel bullet.
					cc = ((M.bullets[i].side != 0) ? 0 : -1);
					if (cc != 0) {
						M.bullets[i].y -= aa;
						M.bcollision(M.bullets[i].x, M.bullets[i].y, i);
						M.bcollision(M.bullets[i].x + 2, M.bullets[i].y, i);
					} else {
						cc = ((M.bullets[i].side != 1) ? 0 : -1);
						if (cc != 0) {
							M.bullets[i].x += aa;
							M.bcollision(M.bullets[i].x + 2, M.bullets[i].y, i);
							M.bcollision(M.bullets[i].x + 2, M.bullets[i].y + 2, i);
						} else {
							cc = ((M.bullets[i].side != 2) ? 0 : -1);
							if (cc != 0) {
								M.bullets[i].y += aa;
								M.bcollision(M.bullets[i].x, M.bullets[i].y + 2, i);
								M.bcollision(M.bullets[i].x + 2, M.bullets[i].y + 2, i);
							} else {
								M.bullets[i].x -= aa;
								M.bcollision(M.bullets[i].x, M.bullets[i].y, i);
								M.bcollision(M.bullets[i].x, M.bullets[i].y + 2, i);
							}
						}
					}
					// A bullet that has left the 156-pixel play area is removed.
					aa = ((M.bullets[i].x >= 0) ? 0 : -1);
					aa |= ((M.bullets[i].x + 2 <= (25 + 1) * 6) ? 0 : -1);
					aa |= ((M.bullets[i].y >= 0) ? 0 : -1);
					aa |= ((M.bullets[i].y <= (25 + 1) * 6) ? 0 : -1);
					if (aa != 0) {
						M.bullets[i].visible = 0;
					}
					// A bullet that stopped during this frame leaves a small explosion placed 5
					// pixels up and left of it.
					aa = ((M.bullets[i].visible != 0) ? 0 : -1);
					if (aa != 0) {
						aa = M.freeexpl();
						M.expls[aa].x = M.bullets[i].x - 6 + 1;
						M.expls[aa].y = M.bullets[i].y - 6 + 1;
						M.expls[aa].visible = -1;
					}
				}
			}
			// Player shots move 3 pixels per frame at rank 0 and 5 at higher ranks, one pixel at a
			// time, so collidebullets can catch enemy shots on the way.
			aa = ((M.player.rank != 0) ? 0 : -1);
			if (aa != 0) {
				aa = 3;
			} else {
				aa = 5;
			}
			for (int i = 0; i <= 1; i++) {
				if (M.playerbullets[i].visible != 0) {
					cc = ((M.playerbullets[i].side != 0) ? 0 : -1);
					if (cc != 0) {
						for (bb = 1; bb <= aa; bb++) {
							M.playerbullets[i].y--;
							M.collidebullets(i);
						}
						// Both leading corners run the tile test even after the first has stopped
						// the bullet, so a shot straddling two cells damages both.
						M.pbcollision(M.playerbullets[i].x, M.playerbullets[i].y, i);
						M.pbcollision(M.playerbullets[i].x + 2, M.playerbullets[i].y, i);
					} else {
						cc = ((M.playerbullets[i].side != 1) ? 0 : -1);
						if (cc != 0) {
							for (bb = 1; bb <= aa; bb++) {
								M.playerbullets[i].x++;
								M.collidebullets(i);
							}
							M.pbcollision(M.playerbullets[i].x + 2, M.playerbullets[i].y, i);
							M.pbcollision(M.playerbullets[i].x + 2, M.playerbullets[i].y + 2, i);
						} else {
							cc = ((M.playerbullets[i].side != 2) ? 0 : -1);
							if (cc != 0) {
								for (bb = 1; bb <= aa; bb++) {
									M.playerbullets[i].y++;
									M.collidebullets(i);
								}
								M.pbcollision(M.playerbullets[i].x, M.playerbullets[i].y + 2, i);
								M.pbcollision(M.playerbullets[i].x + 2, M.playerbullets[i].y + 2, i);
							} else {
								for (bb = 1; bb <= aa; bb++) {
									M.playerbullets[i].x--;
									M.collidebullets(i);
								}
								M.pbcollision(M.playerbullets[i].x, M.playerbullets[i].y, i);
								M.pbcollision(M.playerbullets[i].x, M.playerbullets[i].y + 2, i);
							}
						}
					}
					cc = ((M.playerbullets[i].x >= 0) ? 0 : -1);
					cc |= ((M.playerbullets[i].x + 2 <= (25 + 1) * 6) ? 0 : -1);
					cc |= ((M.playerbullets[i].y >= 0) ? 0 : -1);
					cc |= ((M.playerbullets[i].y <= (25 + 1) * 6) ? 0 : -1);
					if (cc != 0) {
						M.playerbullets[i].visible = 0;
					}
					cc = ((M.playerbullets[i].visible != 0) ? 0 : -1);
					if (cc != 0) {
						cc = M.freeexpl();
						M.expls[cc].x = M.playerbullets[i].x - 6 + 1;
						M.expls[cc].y = M.playerbullets[i].y - 6 + 1;
						M.expls[cc].visible = -1;
					}
				}
			}
			// Enemies still in their spawn countdown only count it down. When not frozen, the
			// others move on two frames of three, while ttype 1 moves every frame, by 2 pixels on
			// the frame the others skip. During a freeze none move or shoot.
			for (int i = 0; i <= 3; i++) {
				if (M.enemies[i].visible != 0) {
					aa = ((M.enemies[i].spawn != 0) ? 0 : -1);
					if (aa != 0) {
						cc = ((M.freeze != 0) ? 0 : -1);
						aa = 0;
						if (cc != 0) {
							aa = ((M.counter % 3 == 2) ? 0 : -1);
							cc = ((M.enemies[i].ttype != 1) ? 0 : -1);
							aa |= cc;
						}
						if (aa != 0) {
							bb = 1;
							cc = ((M.enemies[i].ttype != 1) ? 0 : -1);
							aa = ((M.counter % 3 != 2) ? 0 : -1);
							cc &= aa;
							if (cc != 0) {
								bb = 2;
							}
							// Up and left test the cells holding the tank's front edge and treat
							// leaving the top or left edge as blocked. Right and down test the
							// cells just past its far edge, where getbrickno gives -1 beyond cell
							// 25; at x 144, for example, the right test reads cell 26.
							aa = ((M.enemies[i].side != 0) ? 0 : -1);
							if (aa != 0) {
								aa = M.getbrickno(M.enemies[i].x / 6, M.enemies[i].y / 6, i);
								cc = M.getbrickno(M.enemies[i].x / 6 + 1, M.enemies[i].y / 6, i);
								k = ((M.enemies[i].y - bb >= 0) ? 0 : -1);
								if (k != 0) {
									aa = -1;
								}
								k = M.isnotblocksorrand(aa, cc);
								if (k != 0) {
									M.enemies[i].y -= bb;
								} else {
									// A blocked enemy waits, and on frames where counter is a
									// multiple of 10 it turns to one of the two sides across its
									// path, snapped to the grid on the axis it will no longer move
									// along.
									k = ((M.counter % 10 != 0) ? 0 : -1);
									if (k != 0) {
										// random2(2)*2+1 picks side 1 or 3.
										aa = M.random2(2) * 2 + 1;
										M.alignenemy(0, i);
										M.enemies[i].side = aa;
									}
								}
							} else {
								aa = ((M.enemies[i].side != 1) ? 0 : -1);
								if (aa != 0) {
									aa = M.getbrickno(M.enemies[i].x / 6 + 2, M.enemies[i].y / 6, i);
									cc = M.getbrickno(M.enemies[i].x / 6 + 2, M.enemies[i].y / 6 + 1, i);
									k = M.isnotblocksorrand(aa, cc);
									if (k != 0) {
										M.enemies[i].x += bb;
									} else {
										k = ((M.counter % 10 != 0) ? 0 : -1);
										if (k != 0) {
											aa = M.random2(2) * 2;
											M.alignenemy(-1, i);
											M.enemies[i].side = aa;
										}
									}
								} else {
									aa = ((M.enemies[i].side != 2) ? 0 : -1);
									if (aa != 0) {
										aa = M.getbrickno(M.enemies[i].x / 6, M.enemies[i].y / 6 + 2, i);
										cc = M.getbrickno(M.enemies[i].x / 6 + 1, M.enemies[i].y / 6 + 2, i);
										k = M.isnotblocksorrand(aa, cc);
										if (k != 0) {
											M.enemies[i].y += bb;
										} else {
											k = ((M.counter % 10 != 0) ? 0 : -1);
											if (k != 0) {
												aa = M.random2(2) * 2 + 1;
												M.alignenemy(0, i);
												M.enemies[i].side = aa;
											}
										}
									} else {
										aa = M.getbrickno(M.enemies[i].x / 6, M.enemies[i].y / 6, i);
										cc = M.getbrickno(M.enemies[i].x / 6, M.enemies[i].y / 6 + 1, i);
										k = ((M.enemies[i].x - bb >= 0) ? 0 : -1);
										if (k != 0) {
											aa = -1;
										}
										k = M.isnotblocksorrand(aa, cc);
										if (k != 0) {
											M.enemies[i].x -= bb;
										} else {
											k = ((M.counter % 10 != 0) ? 0 : -1);
											if (k != 0) {
												aa = M.random2(2) * 2;
												M.alignenemy(-1, i);
												M.enemies[i].side = aa;
											}
										}
									}
								}
							}
							// The shot timer counts only on move frames. Once it is 0 and the
							// enemy's bullet slot is free, a shot starts at the tank's centre, 3
							// pixels toward its facing side, and the timer restarts at 50.
							aa = ((M.enemies[i].sdelay <= 0) ? 0 : -1);
							if (aa != 0) {
								M.enemies[i].sdelay--;
							} else if (M.bullets[i].visible == 0) {
								M.enemies[i].sdelay = 50;
								M.bullets[i].side = M.enemies[i].side;
								M.bullets[i].x = M.enemies[i].x + 6 - 1;
								M.bullets[i].y = M.enemies[i].y + 6 - 1;
								aa = ((M.enemies[i].side != 0) ? 0 : -1);
								if (aa != 0) {
									M.bullets[i].y -= 6 / 2;
								} else {
									aa = ((M.enemies[i].side != 1) ? 0 : -1);
									if (aa != 0) {
										M.bullets[i].x += 6 / 2;
									} else {
										aa = ((M.enemies[i].side != 2) ? 0 : -1);
										if (aa != 0) {
											M.bullets[i].y += 6 / 2;
										} else {
											M.bullets[i].x -= 6 / 2;
										}
									}
								}
								M.bullets[i].visible = -1;
							}
						}
					} else {
						M.enemies[i].spawn--;
					}
				}
			}
			// The player acts only while lives remain and the base stands; during its spawn
			// countdown it only counts down, and shield time runs only after that.
			aa = ((M.lifes < 0) ? 0 : -1);
			bb = ((M.base != -1) ? 0 : -1);
			if ((aa & bb) != 0) {
				aa = ((M.player.spawn != 0) ? 0 : -1);
				if (aa != 0) {
					bb = ((M.player.shield <= 0) ? 0 : -1);
					if (bb != 0) {
						M.player.shield--;
					}
					aa = M.key;
					// The keys '#' and '*' fire as well as the FIRE game action.
					aa = ((aa != 0) ? M.canvas.getGameAction(aa) : 0);
					aa = ((aa != Canvas.FIRE) ? 0 : -1);
					aa |= ((M.key != Canvas.KEY_POUND) ? 0 : -1);
					aa |= ((M.key != Canvas.KEY_STAR) ? 0 : -1);
					if (aa != 0) {
						// Fire is allowed only at shootdelay 0. It is set to 3 and lowered at the
						// end of each frame, so a held fire key shoots at most every third frame.
						aa = ((M.player.shootdelay > 0) ? 0 : -1);
						if (aa != 0) {
							M.player.shootdelay = 3;
							// Below rank 2 only slot 0 is used; from rank 2 the first free of the
							// two slots is used, and aa equal to 2 means both are in flight.
							bb = ((M.player.rank >= 2) ? 0 : -1);
							if (bb != 0) {
								aa = ((M.playerbullets[0].visible != 0) ? 0 : -1);
								if (aa != 0) {
									M.playerbullets[0].side = M.player.side;
									M.playerbullets[0].x = M.player.x + 6 - 1;
									M.playerbullets[0].y = M.player.y + 6 - 1;
									M.playerbullets[0].visible = -1;
								}
							} else {
								aa = ((~M.playerbullets[0].visible != 0) ? -1 : 0);
								if (aa != 0) {
									aa = 0;
								} else {
									aa = ((~M.playerbullets[1].visible != 0) ? -1 : 0);
									if (aa != 0) {
										aa = 1;
									} else {
										aa = 2;
									}
								}
								bb = ((aa == 2) ? 0 : -1);
								if (bb != 0) {
									M.playerbullets[aa].side = M.player.side;
									M.playerbullets[aa].x = M.player.x + 6 - 1;
									M.playerbullets[aa].y = M.player.y + 6 - 1;
									M.playerbullets[aa].visible = -1;
								}
							}
						}
					}
					// While a slide runs, the tank moves one pixel per frame in its facing
					// direction. The slide ends, clearing icesteps, once the cells under its
					// leading part are no longer code 3; otherwise icesteps counts down from 24,
					// and a blocked slide only counts down.
					bb = ((M.icesteps <= 0) ? 0 : -1);
					if (bb != 0) {
						bb = ((M.player.side != 0) ? 0 : -1);
						if (bb != 0) {
							bb = M.getbrick(M.player.x, M.player.y - 1);
							aa = M.getbrick(M.player.x + 11, M.player.y - 1);
							// Moving needs both cells one pixel ahead to be passable and the tank
							// not yet at the edge.
							bb = ((M.player.y <= 0) ? 0 : -1) != 0 && (M.isnotblocks(bb, aa) != 0) ? -1 : 0;
							if (bb != 0) {
								aa = M.postoindex(M.player.x);
								bb = M.postoindex(M.player.y);
								cc = ((M.field[aa][bb] != 3) ? 0 : -1);
								cc &= ((M.field[aa + 1][bb] != 3) ? 0 : -1);
								if (cc != 0) {
									M.player.y--;
								} else {
									M.icesteps = 0;
								}
							}
						} else {
							bb = ((M.player.side != 1) ? 0 : -1);
							if (bb != 0) {
								bb = M.getbrick(M.player.x + 11 + 1, M.player.y);
								aa = M.getbrick(M.player.x + 11 + 1, M.player.y + 11);
								bb = ((M.player.x + 11 >= (25 + 1) * 6) ? 0 : -1) != 0 && (M.isnotblocks(bb, aa) != 0) ? -1 : 0;
								if (bb != 0) {
									aa = M.getbrick(M.player.x + 8, M.player.y);
									aa = ((aa != 3) ? 0 : -1);
									bb = M.getbrick(M.player.x + 8, M.player.y + 8);
									bb = ((bb != 3) ? 0 : -1);
									aa &= bb;
									if (aa != 0) {
										M.player.x++;
									} else {
										M.icesteps = 0;
									}
								}
							} else {
								bb = ((M.player.side != 2) ? 0 : -1);
								if (bb != 0) {
									bb = M.getbrick(M.player.x, M.player.y + 11 + 1);
									aa = M.getbrick(M.player.x + 11, M.player.y + 11 + 1);
									bb = ((M.player.y + 11 >= (25 + 1) * 6 - 1) ? 0 : -1) != 0 && (M.isnotblocks(bb, aa) != 0) ? -1 : 0;
									if (bb != 0) {
										aa = M.getbrick(M.player.x, M.player.y + 8);
										aa = ((aa != 3) ? 0 : -1);
										bb = M.getbrick(M.player.x + 8, M.player.y + 8);
										bb = ((bb != 3) ? 0 : -1);
										aa &= bb;
										if (aa != 0) {
											M.player.y++;
										} else {
											M.icesteps = 0;
										}
									}
								} else {
									bb = M.getbrick(M.player.x - 1, M.player.y);
									aa = M.getbrick(M.player.x - 1, M.player.y + 11);
									bb = ((M.player.x <= 0) ? 0 : -1) != 0 && (M.isnotblocks(bb, aa) != 0) ? -1 : 0;
									if (bb != 0) {
										aa = M.getbrick(M.player.x, M.player.y);
										aa = ((aa != 3) ? 0 : -1);
										bb = M.getbrick(M.player.x, M.player.y + 8);
										bb = ((bb != 3) ? 0 : -1);
										aa &= bb;
										if (aa != 0) {
											M.player.x--;
										} else {
											M.icesteps = 0;
										}
									}
								}
							}
						}
						bb = ((M.icesteps == 0) ? 0 : -1);
						if (bb != 0) {
							M.icesteps--;
						}
					}
					// Each direction first turns the tank, snapping the other axis to the grid. It
					// then steps one pixel if both cells one pixel ahead are passable, no enemy
					// holds the cells in front, the edge is not reached and no slide is running.
					aa = M.key;
					aa = ((aa != 0) ? M.canvas.getGameAction(aa) : 0);
					aa = ((aa != Canvas.UP) ? 0 : -1);
					if (aa != 0) {
						aa = ((M.player.side == 0) ? 0 : -1);
						if (aa != 0) {
							M.align(-1);
							M.player.side = 0;
						}
						bb = M.getbrick(M.player.x, M.player.y - 1);
						aa = M.getbrick(M.player.x + 11, M.player.y - 1);
						bb = (M.isnotblocks(bb, aa) != 0) ? -1 : 0;
						if (bb != 0) {
							// Up tests for enemies on the tank's own top row; down and right test
							// two cells past its origin, and left tests its own column.
							aa = M.enemyexists(M.player.x / 6, M.player.y / 6);
							bb = M.enemyexists(M.player.x / 6 + 1, M.player.y / 6);
							aa = ~aa & ~bb;
							if (aa != 0) {
								bb = ((M.player.y <= 0) ? 0 : -1);
								if (bb != 0) {
									bb = ((M.icesteps != 0) ? 0 : -1);
									if (bb != 0) {
										M.player.y--;
									}
									// Landing with both leading cells (rounded by postoindex) on
									// code 3 starts a 24-frame slide, but only when no slide is
									// already running.
									aa = M.postoindex(M.player.x);
									bb = M.postoindex(M.player.y);
									cc = ((M.field[aa][bb] != 3) ? 0 : -1);
									cc &= ((M.field[aa + 1][bb] != 3) ? 0 : -1);
									cc &= ((M.icesteps != 0) ? 0 : -1);
									if (cc != 0) {
										M.icesteps = 24;
									}
								}
							}
						}
					}
					aa = M.key;
					aa = ((aa != 0) ? M.canvas.getGameAction(aa) : 0);
					aa = ((aa != Canvas.DOWN) ? 0 : -1);
					if (aa != 0) {
						aa = ((M.player.side == 2) ? 0 : -1);
						if (aa != 0) {
							M.align(-1);
							M.player.side = 2;
						}
						bb = M.getbrick(M.player.x, M.player.y + 11 + 1);
						aa = M.getbrick(M.player.x + 11, M.player.y + 11 + 1);
						bb = (M.isnotblocks(bb, aa) != 0) ? -1 : 0;
						if (bb != 0) {
							aa = M.enemyexists(M.player.x / 6, M.player.y / 6 + 2);
							bb = M.enemyexists(M.player.x / 6 + 1, M.player.y / 6 + 2);
							aa = ~aa & ~bb;
							if (aa != 0) {
								bb = ((M.player.y + 11 >= (25 + 1) * 6 - 1) ? 0 : -1);
								if (bb != 0) {
									bb = ((M.icesteps != 0) ? 0 : -1);
									if (bb != 0) {
										M.player.y++;
									}
									aa = M.postoindex(M.player.x);
									bb = M.postoindex(M.player.y);
									bb++;
									cc = ((M.field[aa][bb] != 3) ? 0 : -1);
									cc &= ((M.field[aa + 1][bb] != 3) ? 0 : -1);
									cc &= ((M.icesteps != 0) ? 0 : -1);
									if (cc != 0) {
										M.icesteps = 24;
									}
								}
							}
						}
					}
					aa = M.key;
					aa = ((aa != 0) ? M.canvas.getGameAction(aa) : 0);
					aa = ((aa != Canvas.LEFT) ? 0 : -1);
					if (aa != 0) {
						aa = ((M.player.side == 3) ? 0 : -1);
						if (aa != 0) {
							M.align(0);
							M.player.side = 3;
						}
						bb = M.getbrick(M.player.x - 1, M.player.y);
						aa = M.getbrick(M.player.x - 1, M.player.y + 11);
						bb = (M.isnotblocks(bb, aa) != 0) ? -1 : 0;
						if (bb != 0) {
							aa = M.enemyexists(M.player.x / 6, M.player.y / 6);
							bb = M.enemyexists(M.player.x / 6, M.player.y / 6 + 1);
							aa = ~aa & ~bb;
							if (aa != 0) {
								bb = ((M.player.x <= 0) ? 0 : -1);
								if (bb != 0) {
									bb = ((M.icesteps != 0) ? 0 : -1);
									if (bb != 0) {
										M.player.x--;
									}
									aa = M.postoindex(M.player.x);
									bb = M.postoindex(M.player.y);
									cc = ((M.field[aa][bb] != 3) ? 0 : -1);
									cc &= ((M.field[aa][bb + 1] != 3) ? 0 : -1);
									cc &= ((M.icesteps != 0) ? 0 : -1);
									if (cc != 0) {
										M.icesteps = 24;
									}
								}
							}
						}
					}
					aa = M.key;
					aa = ((aa != 0) ? M.canvas.getGameAction(aa) : 0);
					aa = ((aa != Canvas.RIGHT) ? 0 : -1);
					if (aa != 0) {
						aa = ((M.player.side == 1) ? 0 : -1);
						if (aa != 0) {
							M.align(0);
							M.player.side = 1;
						}
						bb = M.getbrick(M.player.x + 11 + 1, M.player.y);
						aa = M.getbrick(M.player.x + 11 + 1, M.player.y + 11);
						bb = (M.isnotblocks(bb, aa) != 0) ? -1 : 0;
						if (bb != 0) {
							aa = M.enemyexists(M.player.x / 6 + 2, M.player.y / 6);
							bb = M.enemyexists(M.player.x / 6 + 2, M.player.y / 6 + 1);
							aa = ~aa & ~bb;
							if (aa != 0) {
								bb = ((M.player.x + 11 >= (25 + 1) * 6) ? 0 : -1);
								if (bb != 0) {
									bb = ((M.icesteps != 0) ? 0 : -1);
									if (bb != 0) {
										M.player.x++;
									}
									aa = M.postoindex(M.player.x);
									bb = M.postoindex(M.player.y);
									aa++;
									cc = ((M.field[aa][bb] != 3) ? 0 : -1);
									cc &= ((M.field[aa][bb + 1] != 3) ? 0 : -1);
									cc &= ((M.icesteps != 0) ? 0 : -1);
									if (cc != 0) {
										M.icesteps = 24;
									}
								}
							}
						}
					}
					aa = ((M.player.shootdelay <= 0) ? 0 : -1);
					if (aa != 0) {
						M.player.shootdelay--;
					}
				} else {
					M.player.spawn--;
				}
			}
			// Explosions advance one frame on each frame where counter is a multiple of 5 and hide
			// after frame 2, so each shows for about 15 frames.
			for (int i = 0; i <= 5; i++) {
				if ((M.expls[i].visible != 0) && (M.counter % 5 == 0)) {
					aa = ((M.expls[i].frame != 2) ? 0 : -1);
					if (aa != 0) {
						M.expls[i].visible = 0;
						M.expls[i].frame = 0;
					} else {
						M.expls[i].frame++;
					}
				}
			}
			for (int i = 0; i <= 5; i++) {
				if ((M.bigexpl[i].visible != 0) && (M.counter % 5 == 0)) {
					aa = ((M.bigexpl[i].frame != 2) ? 0 : -1);
					if (aa != 0) {
						M.bigexpl[i].visible = 0;
						M.bigexpl[i].frame = 0;
					} else {
						M.bigexpl[i].frame++;
					}
				}
			}
			// Game over comes when lifes is -1 or the base is down. The image rises one pixel a
			// frame for 156 frames, then the menu returns with rank 0, two lives and the level
			// rounded down to a multiple of 5, so 13 becomes 10, and 4 becomes 0 and then 1.
			aa = ((M.lifes != -1) ? 0 : -1);
			bb = ((M.base != 0) ? 0 : -1);
			if ((aa | bb) != 0) {
				if (M.gameovertop < (25 + 1) * 6) {
					M.gameovertop++;
				} else {
					M.ismenu = -1;
					M.player.rank = 0;
					M.lifes = 2;
					M.level -= M.level % 5;
					bb = ((M.level >= 1) ? 0 : -1);
					if (bb != 0) {
						M.level = 1;
					}
					// The reset values are saved and then read back, so Continue starts from them.
					M.save();
					M.load();
					M.menuhide();
					M.menuindex = 1;
					M.keyTyped = 0;
				}
			}
		}
	}

	/**
	 * Reads one typed key per frame: up and down move the selection with wraparound over rows
	 * 0..2, and fire acts on it. Commands are discarded while the menu shows.
	 */
	public static void processmenu() throws Exception {
		int k = 0;
		int aa = 0;
		App.lastCommand = null;
		k = M.keyTyped;
		M.keyTyped = 0;
		aa = ((k != 0) ? M.canvas.getGameAction(k) : 0);
		aa = ((aa != Canvas.UP) ? 0 : -1);
		if (aa != 0) {
			aa = ((M.menuindex <= 0) ? 0 : -1);
			if (aa != 0) {
				M.menuindex--;
			} else {
				M.menuindex = 2;
			}
		} else {
			aa = ((k != 0) ? M.canvas.getGameAction(k) : 0);
			aa = ((aa != Canvas.DOWN) ? 0 : -1);
			if (aa != 0) {
				aa = ((M.menuindex >= 2) ? 0 : -1);
				if (aa != 0) {
					M.menuindex++;
				} else {
					M.menuindex = 0;
				}
			}
		}
		aa = ((k != 0) ? M.canvas.getGameAction(k) : 0);
		aa = ((aa != Canvas.FIRE) ? 0 : -1);
		if (aa != 0) {
			aa = ((M.menuindex != 0) ? 0 : -1);
			if (aa != 0) {
				// New game: restartlevel sets two lives and rank 0 and loads level 1.
				M.lifes = 0;
				M.level = 1;
				M.player.rank = 0;
				M.restartlevel();
				M.ismenu = 0;
				M.menushow();
			} else {
				aa = ((M.menuindex != 1) ? 0 : -1);
				if (aa != 0) {
					// Continue loads the saved level, lives and rank and builds that map.
					M.load();
					M.loadmap();
					M.ismenu = 0;
					M.menushow();
				} else {
					// Exit: after destroyApp, the thread joins itself, which waits for its own
					// end, so the loop stops here unless the thread is interrupted.
					App.app.destroyApp(true);
					Thread.currentThread().join();
					Thread.sleep(1000);
				}
			}
		}
	}

	/**
	 * Draws the menu: the splash in the upper half, the three item images in 14-pixel rows from
	 * mid-height, and a tank image as cursor 16 pixels left of the selected row. The column comes
	 * from centring the width of the text "NEW GAME" in the bold medium system font, though the
	 * items themselves are images.
	 */
	public static void drawmenu() throws Exception {
		int cx = 0;
		int cy = 0;
		M.graphics.setColor(0, 0, 0);
		M.graphics.fillRect(0, 0, M.screen.getWidth(), M.screen.getHeight());
		// The splash is centred in the top half: y = (height / 2 - splash height) / 2.
		M.graphics.drawImage(M.splash, (M.screen.getWidth() - M.splash.getWidth()) / 2, (M.screen.getHeight() / 2 - M.splash.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
		M.graphics.setColor(255, 255, 255);
		M.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		cx = (M.screen.getWidth() - M.graphics.getFont().stringWidth("NEW GAME")) / 2;
		cy = M.screen.getHeight() / 2;
		for (int i = 0; i <= 2; i++) {
			M.graphics.drawImage(M.menuitems[i], cx, cy + i * 14, Graphics.TOP | Graphics.LEFT);
		}
		M.graphics.drawImage(M.playerimages[1], cx - 16, cy + 14 * M.menuindex - 2, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws the frame in layers: the black field, tiles other than code 4, the base, bullets, the
	 * player and enemies, then code 4 tiles over the tanks, explosions and the bonus, and finally
	 * the side panel with the enemy reserve, lives, level, pause and game-over images.
	 */
	public static void draw() throws Exception {
		int kk = 0;
		int bb = 0;
		M.clear();
		for (int i = 0; i <= 25; i++) {
			for (int ii = 0; ii <= 25; ii++) {
				// Skips codes 0, 7 and 4; code 5 alternates its two images every 15 frames, and
				// any other code draws bricks[code - 1].
				bb = ((M.field[ii][i] == 0) ? 0 : -1);
				kk = ((M.field[ii][i] == 7) ? 0 : -1);
				bb &= kk;
				kk = ((M.field[ii][i] == 4) ? 0 : -1);
				bb &= kk;
				if (bb != 0) {
					kk = ((M.field[ii][i] != 5) ? 0 : -1);
					if (kk != 0) {
						kk = M.counter;
						kk %= 30;
						bb = ((kk >= 15) ? 0 : -1);
						if (bb != 0) {
							M.graphics.drawImage(M.bricks[4], ii * 6, i * 6, Graphics.TOP | Graphics.LEFT);
						} else {
							M.graphics.drawImage(M.bricks[5], ii * 6, i * 6, Graphics.TOP | Graphics.LEFT);
						}
					} else {
						M.graphics.drawImage(M.bricks[M.field[ii][i] - 1], ii * 6, i * 6, Graphics.TOP | Graphics.LEFT);
					}
				}
			}
		}
		// The base is one 12-pixel image at (72,144) over the code 7 cells, showing it either
		// standing or destroyed.
		if (M.base != 0) {
			M.graphics.drawImage(M.bricks[6], (25 / 4 * (2 * 6)), (25 - 1) * 6, Graphics.TOP | Graphics.LEFT);
		} else {
			M.graphics.drawImage(M.bricks[7], (25 / 4 * (2 * 6)), (25 - 1) * 6, Graphics.TOP | Graphics.LEFT);
		}
		for (int i = 0; i <= 3; i++) {
			if (M.bullets[i].visible != 0) {
				M.graphics.drawImage(M.bulletimage, M.bullets[i].x, M.bullets[i].y, Graphics.TOP | Graphics.LEFT);
			}
		}
		for (int i = 0; i <= 1; i++) {
			if (M.playerbullets[i].visible != 0) {
				M.graphics.drawImage(M.bulletimage, M.playerbullets[i].x, M.playerbullets[i].y, Graphics.TOP | Graphics.LEFT);
			}
		}
		kk = ((M.lifes < 0) ? 0 : -1);
		if (kk != 0) {
			kk = ((M.player.spawn != 0) ? 0 : -1);
			if (kk != 0) {
				// The normal and second images alternate with each pixel moved along the facing
				// axis, giving two track frames, and rank picks one of four image sets.
				bb = ((M.player.side != 0) ? 0 : -1);
				kk = ((M.player.side != 2) ? 0 : -1);
				bb |= kk;
				kk = ((M.player.y % 2 != 0) ? 0 : -1);
				bb &= kk;
				kk = ((M.player.side != 1) ? 0 : -1);
				kk |= ((M.player.side != 3) ? 0 : -1);
				kk &= ((M.player.x % 2 != 0) ? 0 : -1);
				bb |= kk;
				if (bb != 0) {
					bb = ((M.player.rank != 0) ? 0 : -1);
					if (bb != 0) {
						// The tank is drawn one pixel right and down of the player position, and
						// the shield overlay at the position itself.
						M.graphics.drawImage(M.playerimages[M.player.side], M.player.x + 1, M.player.y + 1, Graphics.TOP | Graphics.LEFT);
					} else {
						bb = ((M.player.rank != 1) ? 0 : -1);
						if (bb != 0) {
							M.graphics.drawImage(M.player1images[M.player.side], M.player.x + 1, M.player.y + 1, Graphics.TOP | Graphics.LEFT);
						} else {
							bb = ((M.player.rank != 2) ? 0 : -1);
							if (bb != 0) {
								M.graphics.drawImage(M.player2images[M.player.side], M.player.x + 1, M.player.y + 1, Graphics.TOP | Graphics.LEFT);
							} else {
								M.graphics.drawImage(M.player3images[M.player.side], M.player.x + 1, M.player.y + 1, Graphics.TOP | Graphics.LEFT);
							}
						}
					}
				} else {
					bb = ((M.player.rank != 0) ? 0 : -1);
					if (bb != 0) {
						M.graphics.drawImage(M.playerimages2[M.player.side], M.player.x + 1, M.player.y + 1, Graphics.TOP | Graphics.LEFT);
					} else {
						bb = ((M.player.rank != 1) ? 0 : -1);
						if (bb != 0) {
							M.graphics.drawImage(M.player1images2[M.player.side], M.player.x + 1, M.player.y + 1, Graphics.TOP | Graphics.LEFT);
						} else {
							bb = ((M.player.rank != 2) ? 0 : -1);
							if (bb != 0) {
								M.graphics.drawImage(M.player2images2[M.player.side], M.player.x + 1, M.player.y + 1, Graphics.TOP | Graphics.LEFT);
							} else {
								M.graphics.drawImage(M.player3images2[M.player.side], M.player.x + 1, M.player.y + 1, Graphics.TOP | Graphics.LEFT);
							}
						}
					}
				}
				bb = ((M.player.shield <= 0) ? 0 : -1);
				if (bb != 0) {
					kk = M.counter % 2;
					M.graphics.drawImage(M.shield[kk], M.player.x, M.player.y, Graphics.TOP | Graphics.LEFT);
				}
			} else {
				// Since spawn counts down from 24, the frames run 0, 0, 1, 2, 3, 3, 2, 1, 0 and
				// repeat, a pulse.
				kk = M.player.spawn % 8;
				kk = ((kk >= 4) ? 0 : -1);
				if (kk != 0) {
					kk = M.player.spawn % 4;
					M.graphics.drawImage(M.spawnimages[kk], M.player.x, M.player.y, Graphics.TOP | Graphics.LEFT);
				} else {
					kk = 3 - M.player.spawn % 4;
					M.graphics.drawImage(M.spawnimages[kk], M.player.x, M.player.y, Graphics.TOP | Graphics.LEFT);
				}
			}
		}

		for (int b = 0; b <= 3; b++) {
			if (M.enemies[b].visible != 0) {
				kk = ((M.enemies[b].spawn != 0) ? 0 : -1);
				if (kk != 0) {
					// The image block comes from ttype: 0, 16, 32 or 48 for types 0 to 3, and 48
					// for any blinking enemy. Type 4 cycles 48, 64, 72 with counter mod 3, while
					// types 5 and 6 alternate 64 or 72 with 48 each frame.
					kk = ((M.enemies[b].ttype != 0) ? 0 : -1);
					if (kk != 0) {
						bb = 0;
					} else {
						kk = ((M.enemies[b].ttype != 1) ? 0 : -1);
						if (kk != 0) {
							bb = 16;
						} else {
							kk = ((M.enemies[b].ttype != 2) ? 0 : -1);
							if (kk != 0) {
								bb = 32;
							} else {
								kk = ((M.enemies[b].ttype != 3) ? 0 : -1);
								if (kk != 0) {
									bb = 48;
								} else {
									kk = ((M.enemies[b].blink != -1) ? 0 : -1);
									if (kk != 0) {
										bb = 48;
									} else {
										kk = ((M.enemies[b].ttype != 4) ? 0 : -1);
										if (kk != 0) {
											kk = M.counter % 3;
											kk = ((kk != 0) ? 0 : -1);
											if (kk != 0) {
												bb = 48;
											} else {
												kk = M.counter;
												kk %= 3;
												kk = ((kk != 1) ? 0 : -1);
												if (kk != 0) {
													bb = 64;
												} else {
													bb = 72;
												}
											}
										} else {
											kk = ((M.enemies[b].ttype != 5) ? 0 : -1);
											if (kk != 0) {
												kk = M.counter % 2;
												kk = ((kk != 0) ? 0 : -1);
												if (kk != 0) {
													bb = 64;
												} else {
													bb = 48;
												}
											} else {
												kk = ((M.enemies[b].ttype != 6) ? 0 : -1);
												if (kk != 0) {
													kk = M.counter % 2;
													kk = ((kk != 0) ? 0 : -1);
													if (kk != 0) {
														bb = 72;
													} else {
														bb = 48;
													}
												}
											}
										}
									}
								}
							}
						}
					}
					// Blinking enemies add 8 for half of each 10-frame cycle, and adding 4 picks
					// the second track frame as for the player; the side then selects one of the
					// four images.
					kk = ((M.enemies[b].blink != -1) ? 0 : -1);
					kk &= ((M.counter % 10 >= 5) ? 0 : -1);
					if (kk != 0) {
						bb += 8;
					}
					kk = ((M.enemies[b].side != 0) ? 0 : -1);
					kk |= ((M.enemies[b].side != 2) ? 0 : -1);
					kk &= ((M.enemies[b].y % 2) != 0 ? 0 : -1);
					int horiz = ((M.enemies[b].side != 1) ? 0 : -1);
					horiz |= ((M.enemies[b].side != 3) ? 0 : -1);
					horiz &= ((M.enemies[b].x % 2) != 0 ? 0 : -1);
					kk |= horiz;
					if (kk != 0) {
						bb += 4;
					}
					M.graphics.drawImage(M.enemyimages[bb + M.enemies[b].side], M.enemies[b].x, M.enemies[b].y, Graphics.TOP | Graphics.LEFT);
				} else {
					kk = M.enemies[b].spawn % 8;
					kk = ((kk >= 4) ? 0 : -1);
					if (kk != 0) {
						kk = M.enemies[b].spawn % 4;
						M.graphics.drawImage(M.spawnimages[kk], M.enemies[b].x, M.enemies[b].y, Graphics.TOP | Graphics.LEFT);
					} else {
						kk = 3 - M.enemies[b].spawn % 4;
						M.graphics.drawImage(M.spawnimages[kk], M.enemies[b].x, M.enemies[b].y, Graphics.TOP | Graphics.LEFT);
					}
				}
			}
		}
		// Code 4 tiles are drawn after the tanks so they cover them.
		for (int i = 0; i <= 25; i++) {
			for (int ii = 0; ii <= 25; ii++) {
				kk = ((M.field[ii][i] != 4) ? 0 : -1);
				if (kk != 0) {
					M.graphics.drawImage(M.bricks[3], ii * 6, i * 6, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		for (int i = 0; i <= 5; i++) {
			if (M.expls[i].visible != 0) {
				M.graphics.drawImage(M.explimages[M.expls[i].frame], M.expls[i].x, M.expls[i].y, Graphics.TOP | Graphics.LEFT);
			}
		}
		for (int i = 0; i <= 5; i++) {
			if (M.bigexpl[i].visible != 0) {
				M.graphics.drawImage(M.bigexplimages[M.bigexpl[i].frame], M.bigexpl[i].x, M.bigexpl[i].y, Graphics.TOP | Graphics.LEFT);
			}
		}
		// A bonus blinks, showing for 5 frames of every 10; after a pickup, image 6 stays on the
		// spot while wait runs.
		if (M.bonus.visible != 0) {
			kk = M.counter % 10;
			kk = ((kk >= 5) ? 0 : -1);
			if (kk != 0) {
				M.graphics.drawImage(M.bonusimages[M.bonus.ttype], M.bonus.x, M.bonus.y, Graphics.TOP | Graphics.LEFT);
			}
		} else if (M.bonus.wait > 0) {
			M.graphics.drawImage(M.bonusimages[6], M.bonus.x, M.bonus.y, Graphics.TOP | Graphics.LEFT);
		}
		// One icon per enemy left to spawn, two per row right of the field: even i at x 158, odd i
		// at x 166, with rows 7 pixels apart from y 10, so i 5 sits at (166, 24).
		for (int i = 0; i <= M.enemycount - 1; i++) {
			kk = (25 + 1 + i % 2) * 6 + 2 + i % 2 * 2;
			bb = i / 2 * 6 + 10 + i / 2;
			M.graphics.drawImage(M.enemyico, kk, bb, Graphics.TOP | Graphics.LEFT);
		}
		M.graphics.setColor(0, 0, 0);
		M.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		kk = (25 + 1) * 6 + 2;
		bb = 12 * (6 + 1) + 2;
		M.graphics.drawImage(M.playerico, kk, bb, Graphics.TOP | Graphics.LEFT);
		// Lives show as 0 once lifes has reached -1.
		bb = ((M.lifes >= 0) ? 0 : -1);
		if (bb != 0) {
			kk += 6 + 2;
			final String qq = String.valueOf('0');
			M.graphics.drawString(qq, kk, 12 * (6 + 1) + 1, Graphics.TOP | Graphics.LEFT);
		} else {
			kk += 6 + 2;
			M.graphics.drawString(String.valueOf(M.lifes), kk, 12 * (6 + 1) + 1, Graphics.TOP | Graphics.LEFT);
		}
		kk = (25 + 1) * 6 + 2;
		bb = 14 * (6 + 1) + 2;
		M.graphics.drawImage(M.levelico, kk, bb, Graphics.TOP | Graphics.LEFT);
		final String qq = String.valueOf(M.level);
		bb = 16 * (6 + 1) + 2;
		// The level number is right-aligned so it ends at x 172.
		kk = (25 + 1) * 6 + 4 + 6 * 2 - M.graphics.getFont().stringWidth(String.valueOf(M.level));
		M.graphics.drawString(qq, kk, bb, Graphics.TOP | Graphics.LEFT);
		// While paused, the pause image shows for 10 frames of every 20, centred on the field.
		bb = ((M.ispaused != -1) ? 0 : -1);
		kk = M.counter % 20;
		kk = ((kk >= 10) ? 0 : -1);
		bb &= kk;
		if (bb != 0) {
			kk = ((25 + 1) * 6 - M.pauseimg.getWidth()) / 2;
			bb = ((25 + 1) * 6 - M.pauseimg.getHeight()) / 2;
			M.graphics.drawImage(M.pauseimg, kk, bb, Graphics.TOP | Graphics.LEFT);
		}
		bb = ((M.lifes != -1) ? 0 : -1);
		kk = ((M.base != 0) ? 0 : -1);
		bb |= kk;
		if (bb != 0) {
			// The game-over image rises from the field's bottom until gameovertop reaches (156 +
			// height) / 2, then stays with its top at 156 minus that value, about centred; a
			// 20-pixel image stops at 88 with its top at 68.
			bb = ((M.gameovertop < ((25 + 1) * 6 + M.gameoverimg.getHeight()) / 2) ? -1 : 0);
			if (bb != 0) {
				kk = ((25 + 1) * 6 - M.gameoverimg.getWidth()) / 2;
				bb = (25 + 1) * 6 - M.gameovertop;
				M.graphics.drawImage(M.gameoverimg, kk, bb, Graphics.TOP | Graphics.LEFT);
			} else {
				kk = ((25 + 1) * 6 - M.gameoverimg.getWidth()) / 2;
				bb = (25 + 1) * 6 - ((25 + 1) * 6 + M.gameoverimg.getHeight()) / 2;
				M.graphics.drawImage(M.gameoverimg, kk, bb, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * Runs the whole session: it resets all static state with 1 by 1 placeholder images, shows the
	 * logo for at least a second while initialize loads resources, reveals the menu, and then runs
	 * menu or game frames until terminated is set. It reads screen, graphics and canvas without
	 * assigning them, so they must be set before run starts.
	 */
	public static void gameLoop() throws Exception {
		M.random = new Random();
		M.keyTyped = 0;
		M.keyHeld = 0;
		M.terminated = 0;
		M.rate = 0;
		M.key = 0;
		M.field = new int[26][26];
		M.enemies = new Enemy[4];
		for (int i = 0; i <= 3; i++) {
			M.enemies[i] = new Enemy();
		}
		M.bricks = new Image[9];
		for (int i = 0; i <= 8; i++) {
			M.bricks[i] = Image.createImage(1, 1);
		}
		M.counter = 0;
		M.bullets = new Bullet[4];
		for (int i = 0; i <= 3; i++) {
			M.bullets[i] = new Bullet();
		}
		M.bulletimage = Image.createImage(1, 1);
		M.playerbullets = new Bullet[2];
		for (int i = 0; i <= 1; i++) {
			M.playerbullets[i] = new Bullet();
		}
		M.bonusimages = new Image[7];
		for (int i = 0; i <= 6; i++) {
			M.bonusimages[i] = Image.createImage(1, 1);
		}
		M.bonus = new Bonus();
		M.player = new Player();
		M.playerimages = new Image[4];
		for (int i = 0; i <= 3; i++) {
			M.playerimages[i] = Image.createImage(1, 1);
		}
		M.playerimages2 = new Image[4];
		for (int i = 0; i <= 3; i++) {
			M.playerimages2[i] = Image.createImage(1, 1);
		}
		M.player1images = new Image[4];
		for (int i = 0; i <= 3; i++) {
			M.player1images[i] = Image.createImage(1, 1);
		}
		M.player1images2 = new Image[4];
		for (int i = 0; i <= 3; i++) {
			M.player1images2[i] = Image.createImage(1, 1);
		}
		M.player2images = new Image[4];
		for (int i = 0; i <= 3; i++) {
			M.player2images[i] = Image.createImage(1, 1);
		}
		M.player2images2 = new Image[4];
		for (int i = 0; i <= 3; i++) {
			M.player2images2[i] = Image.createImage(1, 1);
		}
		M.player3images = new Image[4];
		for (int i = 0; i <= 3; i++) {
			M.player3images[i] = Image.createImage(1, 1);
		}
		M.player3images2 = new Image[4];
		for (int i = 0; i <= 3; i++) {
			M.player3images2[i] = Image.createImage(1, 1);
		}
		M.expls = new Explosion[6];
		for (int i = 0; i <= 5; i++) {
			M.expls[i] = new Explosion();
		}
		M.bigexpl = new Explosion[6];
		for (int i = 0; i <= 5; i++) {
			M.bigexpl[i] = new Explosion();
		}
		M.explimages = new Image[3];
		for (int i = 0; i <= 2; i++) {
			M.explimages[i] = Image.createImage(1, 1);
		}
		M.bigexplimages = new Image[3];
		for (int i = 0; i <= 2; i++) {
			M.bigexplimages[i] = Image.createImage(1, 1);
		}
		M.shield = new Image[2];
		for (int i = 0; i <= 1; i++) {
			M.shield[i] = Image.createImage(1, 1);
		}
		M.spawnimages = new Image[4];
		for (int i = 0; i <= 3; i++) {
			M.spawnimages[i] = Image.createImage(1, 1);
		}
		// initialize fills indexes 0..79.
		M.enemyimages = new Image[96];
		for (int i = 0; i <= 95; i++) {
			M.enemyimages[i] = Image.createImage(1, 1);
		}
		M.playerico = Image.createImage(1, 1);
		M.enemyico = Image.createImage(1, 1);
		M.levelico = Image.createImage(1, 1);
		M.gameoverimg = Image.createImage(1, 1);
		M.pauseimg = Image.createImage(1, 1);
		M.rnd = 0;
		M.nextspawn = 0;
		M.barrickade = 0;
		M.freeze = 0;
		M.base = 0;
		M.lifes = 0;
		M.enemycount = 0;
		M.level = 0;
		M.icesteps = 0;
		M.gameovertop = 0;
		M.ispaused = 0;
		M.ismenu = 0;
		M.menuindex = 0;
		M.splash = Image.createImage(1, 1);
		M.menuitems = new Image[3];
		for (int i = 0; i <= 2; i++) {
			M.menuitems[i] = Image.createImage(1, 1);
		}
		M.menupause = new Command("", Command.SCREEN, 1);
		M.menuexit = new Command("", Command.SCREEN, 1);
		M.rt = 0;
		M.logo = Image.createImage(1, 1);
		M.terminated = 0;
		M.graphics.setColor(0, 0, 0);
		M.graphics.fillRect(0, 0, M.screen.getWidth(), M.screen.getHeight());
		M.logo = Image.createImage("/LOGO.png");
		M.graphics.drawImage(M.logo, (M.screen.getWidth() - M.logo.getWidth()) / 2, (M.screen.getHeight() - M.logo.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
		M.canvas.repaint();
		M.canvas.serviceRepaints();
		// Times in milliseconds are cut to int; the difference of two cut values is still correct
		// for any gap under about 24 days, because the subtraction wraps.
		M.rt = (int) System.currentTimeMillis();
		initialize();
		// initialize has already set terminated before returning, so this wait ends at once.
		while (M.terminated == 0) {
		}
		M.rt = (int) System.currentTimeMillis() - M.rt;
		// The logo stays up for at least 1000 ms in total.
		if (M.rt < 1000) {
			Thread.sleep(1000 - M.rt);
		}
		M.terminated = 0;
		M.rt = 0;
		// The menu is revealed from the centre, with a clip rt*4 wide around the middle; a
		// 176-pixel screen takes 45 steps to cover its full width.
		while (M.rt <= M.screen.getWidth() / 4) {
			M.graphics.setClip(M.screen.getWidth() / 2 - M.rt * 2, 0, M.rt * 4, M.screen.getHeight());
			M.drawmenu();
			M.canvas.repaint();
			M.canvas.serviceRepaints();
			Thread.sleep(1);
			M.rt++;
		}
		M.graphics.setClip(0, 0, M.screen.getWidth(), M.screen.getHeight());
		M.menuhide();
		while (true) {
			// While App.paused is set the loop only sleeps, so no frames run and no counters
			// advance.
			if (App.paused != 0) {
				Thread.sleep(100);
				continue;
			}
			M.rt = (int) System.currentTimeMillis();
			if (M.ismenu != 0) {
				M.processmenu();
				M.drawmenu();
			} else {
				M.process();
				M.draw();
			}
			M.canvas.repaint();
			M.canvas.serviceRepaints();
			M.rt = (int) System.currentTimeMillis() - M.rt;
			// Sleeping off the rest makes each frame take at least rate milliseconds; time lost on
			// a slower frame is not made up.
			if (M.rt < M.rate) {
				Thread.sleep(M.rate - M.rt);
			}
			if (M.terminated != 0) {
				App.app.destroyApp(true);
				return;
			}
		}
	}
}

/*
 * Builds the play field for one level and answers cell-occupancy questions about it. loadLevel
 * reads a tile map resource whose first two bytes give the width and row count, pads it with rows
 * on top and columns on both sides until it covers the screen, and allocates a parallel occupants
 * array. Afterwards resetMap, isFree, canPlace and setOccupant share that state, addressing cells
 * as row * tileWidth + column. Units are tracked in occupants by Unit.pool index, with -1 meaning
 * empty, and setOccupant keeps unitCount in step with placements and removals.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LevelMap {

	/**
	 * Row length of both tileData and occupants after any side columns are added, so it can exceed
	 * the resource's own width.
	 */
	public static int tileWidth;

	public static int rowCount;

	/**
	 * Number of copied columns added to each side of every row.
	 */
	private static int wrapTiles;

	public static int padCount;

	private static byte[] tileData;

	/**
	 * One signed byte per cell holding a Unit.pool index, or -1 when the cell is empty.
	 */
	public static byte[] occupants;

	public static int levelIndex;

	private static final int[] TILE_IDS = { 65537,65538,65539,65540,65541,65542,65543,65544,65545,65546,65547,65548,65549,65550,65551,65552,65553,65554,65555,65556,65557,65558,65559,65560,65561,65562,65563,65564,65565,65566,65567,65568,65569,65570,65571,65572,65573,65574,65575,65576 };

	public static int unitCount;

	/**
	 * offsetX through endX is the inclusive column range set for the level, with visibleWidth
	 * columns in it.
	 */
	public static int offsetX;

	public static int endX;

	public static int visibleWidth;
	
	/**
	 * Takes an index into TILE_IDS; occupants is allocated before resetMap runs because resetMap
	 * writes every entry of it.
	 */
	public static void loadLevel(int level) {
		LevelMap.levelIndex = level;
		byte[] tilemapRaw = null;
		tilemapRaw = Resources.loadData(LevelMap.TILE_IDS[level]);
		LevelMap.tileWidth = tilemapRaw[0] & 255;
		LevelMap.rowCount = tilemapRaw[1] & 255;
		LevelMap.padCount = 0;
		// repeat the first row on top until the map fills the screen height
		if (((LevelMap.rowCount - 1 - 3) * (-12 + 48) < MainMenuScreen.screenHeight)) {
			// For example, with 10 rows and a screen height of 320, (10 - 4) * 36 = 216 leaves m =
			// 104, and 104 / 36 = 2 with remainder 32, so padCount rounds up to 3 and rowCount
			// becomes 13.
			int m = MainMenuScreen.screenHeight
					- (LevelMap.rowCount - 1 - 3) * (-12 + 48);
			LevelMap.padCount = m / (-12 + 48);
			if ((0 != (m % (-12 + 48)))) {
				LevelMap.padCount = 1 + LevelMap.padCount;
			}
			byte[] y = new byte[tilemapRaw.length + LevelMap.padCount * LevelMap.tileWidth];
			y[0] = tilemapRaw[0];
			y[1] = tilemapRaw[1];
			for (int x = 0; x < LevelMap.padCount; x++) {
				System.arraycopy(tilemapRaw, 2, y, x * LevelMap.tileWidth + 2,
						LevelMap.tileWidth);
			}
			System.arraycopy(tilemapRaw, 2, y, LevelMap.padCount * LevelMap.tileWidth
					+ 2, LevelMap.tileWidth * LevelMap.rowCount);
			int baseRows = tilemapRaw[1] & 255;
			LevelMap.rowCount = baseRows + LevelMap.padCount;
			tilemapRaw = new byte[LevelMap.tileWidth * LevelMap.rowCount + 2];
			System.arraycopy(y, 0, tilemapRaw, 0, tilemapRaw.length);
		}
		int widened = 0;
		
		int srcWidth = tilemapRaw[0] & 255;
		LevelMap.wrapTiles = 0;
		// For example, a 4-column map on a 240-pixel screen leaves 240 - 192 = 48, so wrapTiles is
		// 1 and tileWidth becomes 6.
		if ((48 * srcWidth < MainMenuScreen.screenWidth)) {
			LevelMap.wrapTiles = (MainMenuScreen.screenWidth - 48
					* srcWidth) / 48;

			int tilewidthmodulo = ((MainMenuScreen.screenWidth - 48
					* srcWidth) % 48);
			if ((0 != tilewidthmodulo)) {
				++LevelMap.wrapTiles;
			}
			widened = 1;
			LevelMap.tileWidth = LevelMap.tileWidth + (LevelMap.wrapTiles << 1);
		}
		LevelMap.tileData = new byte[LevelMap.tileWidth * LevelMap.rowCount];
		if ((0 != widened)) {
			// this adds extra tiles to each end of every row of the tile map
			for (int row = 0; row < LevelMap.rowCount; ++row) {
				int rowStart = row * LevelMap.tileWidth;
				System.arraycopy(tilemapRaw, 2 + row * srcWidth, LevelMap.tileData,
						rowStart, srcWidth);
				// Columns are filled right to left because a middle column reads source column col
				// - wrapTiles, which lies to its left and has not yet been overwritten. Column 0
				// is never written and keeps the first source tile. With source a b c d and one
				// wrap tile, the row becomes a a b c d d.
				for (int col = LevelMap.tileWidth - 1; col > 0; --col) {
					if ((col >= LevelMap.tileWidth - LevelMap.wrapTiles)) {
						LevelMap.tileData[rowStart + col] = LevelMap.tileData
								[rowStart + (-1 + srcWidth)];
					} else if ((col <= LevelMap.wrapTiles)) {
						LevelMap.tileData[rowStart + col] = LevelMap.tileData[rowStart];
					} else {
						int fromEnd = LevelMap.tileWidth - LevelMap.wrapTiles
								- (col + 1);
						LevelMap.tileData[rowStart + col] = LevelMap.tileData
								[rowStart + (-1 + srcWidth - fromEnd)];
					}
				}
			}
		} else {
			System.arraycopy(tilemapRaw, 2, LevelMap.tileData, 0,
					LevelMap.tileData.length);
		}
		
		LevelMap.occupants = new byte[LevelMap.tileData.length];
		// The first three levels get a fixed three-column range centered in the row. Later levels
		// exclude the wrap columns plus one more on each side; for example, tileWidth 6 with
		// wrapTiles 1 gives offsetX 2, visibleWidth 2 and endX 3.
		if ((level < 3)) {
			LevelMap.visibleWidth = 3;
			LevelMap.offsetX = (LevelMap.tileWidth - LevelMap.visibleWidth) / 2;
			LevelMap.endX = LevelMap.offsetX + LevelMap.visibleWidth - 1;
		} else {
			LevelMap.offsetX = 2 + (LevelMap.wrapTiles << 1);
			LevelMap.visibleWidth = LevelMap.tileWidth - LevelMap.offsetX;
			LevelMap.offsetX = LevelMap.offsetX / 2;
			LevelMap.endX = LevelMap.offsetX + LevelMap.visibleWidth - 1;
		}
		Effects.init();
		GameField.reset();
		SpriteGroups.init();
		LevelMap.resetMap();
		Camera.setViewport(GameField.viewX, 0,
				MainMenuScreen.screenWidth - GameField.viewX,
				MainMenuScreen.screenHeight);
		Camera.setTiles(LevelMap.tileData, LevelMap.tileWidth, LevelMap.rowCount);
	}

	public static void unloadLevel() {
		LevelMap.tileData = null;
		LevelMap.occupants = null;
		Effects.release();
		GameField.dispose();
		SpriteGroups.release();
	}

	/**
	 * Marks every cell empty, zeroes unitCount and spawns a type-38 unit at column 0, so anything
	 * placed before the reset is dropped.
	 */
	public static void resetMap() {
		SpriteGroups.clearAll();
		for (int x = 0; x < LevelMap.tileWidth; x++) {
			for (int y = 0; y < LevelMap.rowCount; y++) {
				LevelMap.occupants[y * LevelMap.tileWidth + x] = -1;
			}
		}
		Camera.reset();
		LevelMap.unitCount = 0;

		// lane0Start is shifted right by 15 to turn the 15-bit fixed-point value into pixels, the
		// same scale canPlace uses when it shifts left.
		Unit.obtain(38, 2, GameField.cellsToPixelsX(0),
				(GameField.lane0Start >> 15) - 36);
	}

	/**
	 * Sets countdown to 1500 on engaged units that intersect the attacker: first in the cell's
	 * column list, then in the single list of group 1, where immune types and type 15 are skipped.
	 * If the column list is empty or starts with a type-38 unit, neither list is touched.
	 */
	public static void applyAreaEffect(Unit attacker, int cellID) {
		int ux = cellID % LevelMap.tileWidth;
		Unit target = null;
		target = SpriteGroups.heads[0][ux];
		if ((null != target) && (38 != target.typeId)) {
			while (null != target) {
				if (target.isEngaged(0) && Unit.intersects(attacker, target, 0)) {
					target.countdown = 1500;
				}
				target = target.nextInLane;
			}
			Unit uUnit = SpriteGroups.heads[1][0];
			while (null != uUnit) {
				if ((uUnit.isEngaged(0)) && ((!UnitTypes.isImmune(uUnit.typeId))
						&& ((15 != uUnit.typeId) && (Unit.intersects(attacker, uUnit, 0))))) {
					uUnit.countdown = 1500;
				}
				uUnit = uUnit.nextInLane;
			}
		}
	}

	/**
	 * Returns true when a box at the cell overlaps an engaged unit or a type-13 unit in the chosen
	 * group, so true means the spot is taken. Group 1 is one list at index 0, while other groups
	 * have one list per column.
	 */
	public static boolean canPlace(int fieldIndex, int cellID, int levelUnit) {
		boolean canPlace = false;
		int ux = cellID % LevelMap.tileWidth;
		int targetX = GameField.columnToOffset(cellID) << 15;
		int targetY = GameField.rowToOffset(cellID) << 15;
		int nWidth;
		int nHeight;
		// -9999 selects a plain cell-sized box of 48 by 36 pixels in 15-bit fixed point; any other
		// value uses that unit type's offsets and size.
		if (-9999 == levelUnit) {
			nWidth = 1572864;
			nHeight = 1179648;
		} else {
			targetX = targetX + Unit.offsetX[0][levelUnit];
			targetY = targetY + Unit.offsetY[0][levelUnit] + 1;
			nWidth = Unit.width[0][levelUnit];
			nHeight = Unit.height[0][levelUnit];
		}
		// The search limit is always one cell height below the top of the box, whatever nHeight
		// is.
		int b = targetY + 1179648;
		Unit other = null;
		if (1 == fieldIndex) {
			other = SpriteGroups.heads[fieldIndex][0];
		} else {
			other = SpriteGroups.heads[fieldIndex][ux];
		}
		// The walk stops at the first unit whose position is past b, treating each list as ordered
		// by that position.
		while ((!canPlace) && ((null != other) && (b >= other.getScreenPos(0)))) {
			if ((other.isEngaged(0)) || (13 == other.typeId)){
				canPlace = Unit.rectsOverlap(targetX, targetY, nWidth,
						nHeight, other.getBoxX(0),
						other.getScreenPos(0),
						Unit.width[0][other.typeId],
						Unit.height[0][other.typeId]);
			}
			if (!canPlace) {
				other = other.nextInLane;
			}
		}

		return canPlace;
	}

	/**
	 * True only when the cell has no occupant and the cell-sized box overlaps nothing in group 0
	 * or group 1. Group 1 is checked only if group 0 finds nothing.
	 */
	public static boolean isFree(int cellID) {
		boolean blocked = LevelMap.canPlace(0, cellID, -9999);
		if ((!blocked)) {
			blocked = LevelMap.canPlace(1, cellID, -9999);
		}
		if (((-1 == LevelMap.occupants[cellID])) && (!blocked)) {
			return true;
		}
		return false;
	}

	/**
	 * True when the cell holds a pool index and that unit reports itself active.
	 */
	public static boolean hasSolidUnit(int cellID) {
		if ((-1 < LevelMap.occupants[cellID])
				&& (Unit.pool[LevelMap.occupants[cellID]].isActive())) {
			return true;
		}
		return false;
	}

	public static void drawMap(Graphics graphics) {
		Camera.paint(graphics);
	}

	/**
	 * Passing -1 clears the cell and, if the unit there is active, recycles it along with any
	 * mount. Any other value is stored as a byte and counted as one more unit, even if it
	 * overwrites an occupant.
	 */
	public static void setOccupant(int unitIndex, int cellID) {
		byte previous = LevelMap.occupants[cellID];
		// The cell is cleared before the type-7 search below, so that search cannot find the unit
		// being removed.
		LevelMap.occupants[cellID] = (byte) unitIndex;
		if (-1 == unitIndex) {
			Unit removedUnit = Unit.pool[previous];
			if (removedUnit != null) {
				boolean bClear = ((removedUnit != null) && (removedUnit
						.isActive()));
				if (bClear) {
					Unit unit = removedUnit;
					if (null != removedUnit.mount) {
						SpriteGroups.removeFromGroup(unit.mount);
						Unit.recycle(unit.mount);
						unit.mount = null;
					}

					// A type-7 unit carrying stats 4000 and 20 passes them to the first other
					// type-7 occupant found in cell order. If none is left, Unit.loaded is cleared
					// instead.
					if (((7 == unit.typeId) && ((4000 == unit.stats[3])
							&& (20 == unit.stats[7])))) {
						// hand the special stats over to another unit of the same type
						int cellCount = LevelMap.tileWidth * LevelMap.rowCount;
						Unit other = null;
						for (int i = 0; i < cellCount && other == null; i++) {
							if ((-1 != LevelMap.occupants[i])) {
								Unit candidate = Unit.pool[LevelMap.occupants[i]];
								if ((7 == candidate.typeId)) {
									other = candidate;
								}
							}
						}
						if (null != other) {
							other.stats[7] = 20;
							other.stats[3] = 4000;
							other.timers[3] = other.stats[3];
						} else {
							Unit.loaded = false;
						}
					}
					SpriteGroups.removeFromGroup(removedUnit);
					Unit.recycle(unit);
				}
				// The count drops whenever the pool slot is non-null, even if the unit was
				// inactive and not recycled.
				LevelMap.unitCount--;
			}
		} else {
			LevelMap.unitCount++;
		}
	}

}

/*
 * Tests the neighbours of a cell in a grid indexed as data[roll][row]. data.length gives the
 * number of rolls and data[0].length the rows per roll, so every roll is taken to have as many
 * rows as the first. Each has*Chest method looks at the cell in one of eight directions around
 * (roll, row) and compares it with chestElIdx. Bounds are checked first, through hasLeftNeighbor,
 * hasRightNeighbor or a row range test, so a neighbour off the grid yields false instead of an
 * index exception.
 */
package com.core.games.sharky.util.chest;

public final class WinningChestSearcher {

	/**
	 * The Integer cell is unboxed for the comparison, so a null cell inside the grid throws
	 * NullPointerException. The last row of a roll has no bottom neighbour and yields false.
	 */
	public boolean hasBottomChest(final Integer[][] data, final int roll, final int row, final int chestElIdx) {
		
		if (row + 1 < data[0].length) {
			// check in bottom
			if (data[roll][row + 1] == chestElIdx) {
				return true;
			}			
		}
		
		return false;
	}
	
	/**
	 * True when roll - 1 is not below startPos. With startPos 0, roll 0 gives false and roll 1
	 * gives true. Every caller here passes 0.
	 */
	public boolean hasLeftNeighbor(final int roll, final int startPos) {

		if (roll - 1 >= startPos) {
			return true;
		}
		return false;
	}

	public boolean hasLeftBottomChest(final Integer[][] data, final int roll, final int row, final int chestElIdx) {

		if (hasLeftNeighbor(roll, 0)) {
			
			if (row + 1 < data[0].length) {
				// check in left bottom
				if (data[roll - 1][row + 1] == chestElIdx) {
					return true;
				}				
			}
			
		}
		return false;
	}

	public boolean hasLeftChest(final Integer[][] data, final int roll, final int row, final int chestElIdx) {

		if (hasLeftNeighbor(roll, 0)) {
			// check in left
			if (data[roll - 1][row] == chestElIdx) {
				return true;
			}
		}
		return false;
	}

	public boolean hasLeftTopChest(final Integer[][] data, final int roll, final int row, final int chestElIdx) {

		if (hasLeftNeighbor(roll, 0)) {
			
			if (row - 1 >= 0) {
				// check in left top
				if (data[roll - 1][row - 1] == chestElIdx) {
					return true;
				}				
			}

		}
		return false;
	}

	/**
	 * Row 0 has no cell above it, so it returns false without touching the array.
	 */
	public boolean hasTopChest(final Integer[][] data, final int roll, final int row, final int chestElIdx) {

		if (row - 1 >= 0) {
			// check in top
			if (data[roll][row - 1] == chestElIdx) {
				return true;
			}
		}
		return false;
	}

	/**
	 * rollsCount is exclusive: with 5 rolls, roll 4 gives false and roll 3 gives true.
	 */
	public boolean hasRightNeighbor(final int roll, final int rollsCount) {

		if (roll + 1 < rollsCount) {
			return true;
		}
		return false;
	}

	/**
	 * Both checks must pass before indexing. For example, roll 2 and row 0 returns false because
	 * row - 1 is -1.
	 */
	public boolean hasRightTopChest(final Integer[][] data, final int roll, final int row, final int chestElIdx) {

		if (hasRightNeighbor(roll, data.length)) {

			if (row - 1 >= 0) {
				// check in right top
				if (data[roll + 1][row - 1] == chestElIdx) {
					return true;
				}				
			}
		}
		return false;
	}

	public boolean hasRightChest(final Integer[][] data, final int roll, final int row, final int chestElIdx) {

		if (hasRightNeighbor(roll, data.length)) {
			// check in right
			if (data[roll + 1][row] == chestElIdx) {
				return true;
			}
		}
		return false;
	}

	public boolean hasRightBottomChest(final Integer[][] data, final int roll, final int row, final int chestElIdx) {

		if (hasRightNeighbor(roll, data.length)) {
			// check in right bottom

			if (row + 1 < data[0].length) {
				if (data[roll + 1][row + 1] == chestElIdx) {
					return true;
				}				
			}
		}
		return false;
	}
}

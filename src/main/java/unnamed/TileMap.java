/*
 * Holds one loaded map: the cell grid, tile images, animation frames and the objects placed on it,
 * with 24-pixel tiles. The constructor expects super(fileName) to have filled layers and cells; it
 * then builds one AnimatedSprite per layers entry and scans the cells for bounds and the start
 * point. Each int cell packs values read by byte: the low byte is tile image + 1, the second byte
 * animation + 1, the third byte object type + 1, and the top byte a cell type. rebuildObjects must
 * run before addObject or removeObject, because only it creates the object list.
 */
package unnamed;

import java.util.Vector;

public final class TileMap extends MapBase
{
	public int[][] cells;
	public short[][][] layers;

	int tileWidth = 24;
	int tileHeight = 24;

	AnimatedSprite[] animations;
	public int startX;
	public int startY;
	int minX;
	int maxX;
	int minY;
	int maxY;
	private Vector objects;

	public TileMap(String fileName) {
		super(fileName);
		animations = new AnimatedSprite[layers.length];
		for(int i = 0; i < layers.length; i++) {
			animations[i] = new AnimatedSprite(layers[i]);
		}
		// cells of type 2 give the bounds, a cell of type 3 the start point
		int minCol = -1;
		int maxCol = 0;
		int minRow = -1;
		int maxRow = 0;
		int rowCount = cells.length;
		int columnCount = cells[0].length;
		for (int row = 0; row < rowCount; row++) {
			for (int column = 0; column < columnCount; column++) {
				int type = cells[row][column] >> 24;
				if (type == 2) {
					minCol = minCol < 0 ? column : Math.min(minCol, column);
					maxCol = maxCol == 0 ? column : Math.max(maxCol, column);
					minRow = minRow < 0 ? row : Math.min(minRow, row);
					maxRow = maxRow == 0 ? row : Math.max(maxRow, row);
				} else if (type == 3) {
					// A later type-3 cell in row-major order replaces an earlier one.
					startX = column * tileWidth;
					startY = row * tileHeight;
				}
			}
		}
		// Type-2 cells at (row 2, col 3) and (row 10, col 20) give minX 72, maxX 480, minY 48,
		// maxY 240; with no type-2 cell, minX and minY become -24 and maxX and maxY 0.
		minX = minCol * tileWidth;
		maxX = maxCol * tileWidth;
		minY = minRow * tileHeight;
		maxY = maxRow * tileHeight;
	}

	/**
	 * A failed read only prints a line, leaving the fields null.
	 */
	final void load(String fileName) {
		try {
			ResourceLoader.loadTileMap(this, fileName);
		} catch (Exception e) {
			System.out.println(getClass().getName() + " load fail");
		}
	}

	/**
	 * Each cell with a nonzero third byte yields {type, x, y}, with type = byte - 1 and x, y at
	 * the tile's center; byte 5 at row 2, column 3 gives {4, 84, 60}.
	 */
	private Vector collectObjects() {
		Vector v = new Vector();
		if (cells == null) {
			return v;
		}
		int rowCount = cells.length;
		int columnCount = cells[0].length;

		for (int row = 0; row < rowCount; row++) {
			for (int column = 0; column < columnCount; column++) {
				int t = cells[row][column] >> 16 & 0xff;
				if (t > 0) {
					v.addElement(new int[] {
						t - 1, column * tileWidth + tileWidth / 2, row * tileHeight + tileHeight / 2
					});
				}
			}
		}
		return v;
	}

	/**
	 * Replaces the list with objects rebuilt from the cells, so objects added or removed at run
	 * time are discarded.
	 */
	public final void rebuildObjects() {
		if (objects == null) {
			objects = new Vector();
		}
		if (objects.size() > 0) {
			objects.removeAllElements();
		}
		Vector found = collectObjects();
		for (int i = 0; i < found.size(); i++) {
			int[] object = (int[]) found.elementAt(i);
			addObject((byte) object[0], object[1], object[2]);
		}
	}
	public final void addObject(byte type, int x, int y) {
		MapObject mapObject = new MapObject(this, type, x, y);
		objects.addElement(mapObject);
	}

	/**
	 * An out-of-range index returns null rather than throwing.
	 */
	public final MapObject getObject(int index) {
		if (index >= 0 && index < objects.size()) {
			return (MapObject) objects.elementAt(index);
		}
		return null;
	}

	public final int getObjectCount() {
		if (objects == null) {
			return 0;
		}
		return objects.size();
	}

	/**
	 * Vector.removeElement drops only the first matching entry.
	 */
	public final void removeObject(MapObject object) {
		objects.removeElement(object);
	}
}

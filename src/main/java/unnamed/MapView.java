/*
 * Shows a scrolling window onto a TileMap. The constructor fits a view rectangle to the screen and
 * centers the camera, scrollTo eases the camera toward a target on each call, paint draws the
 * ground tiles, and paintObjects draws animations, map objects and sprites over them row by row.
 * The camera, view offset, view size and map are static, so static helpers such as toScreenX and
 * isVisible work against the view built last. With useBuffer the ground comes from an offscreen
 * ring of tiles that scrollTo shifts one column or row at a time; without it paint reads the
 * visible tiles from the map on every call. centerOn runs first (the constructor calls it), and
 * scrollTo must run before paint because it sets the draw offsets.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapView
{
	public static int viewWidth;
	public static int viewHeight;

	private static TileMap tileMap;

	public static int tileWidth;
	public static int tileHeight;

	private Graphics bufferGraphics;
	private Image buffer;
	private int bufferWidth;
	private int bufferHeight;
	/**
	 * Map-pixel position that the buffer's logical first column and row stand for; drawOffsetX and
	 * drawOffsetY are how far the camera sits right of and below it.
	 */
	private int bufferOriginX;
	private int bufferOriginY;
	private int drawOffsetX, drawOffsetY;
	/**
	 * Map-pixel position of the view's top-left corner, kept between 0 and the map size minus the
	 * view size.
	 */
	private static int cameraX, cameraY;

	/**
	 * Ring position: bufferCol and bufferRow are the buffer slots that hold map column firstCol
	 * and map row firstRow, and each following slot holds the next map column or row, wrapping at
	 * the buffer's end.
	 */
	private int bufferCol;
	private int bufferRow;
	private int firstCol;
	private int firstRow;

	private int rows;
	private int cols;

	public static int mapPixelWidth;
	public static int mapPixelHeight;
	/**
	 * Screen position of the view's top-left corner; it is nonzero when the map is smaller than
	 * the screen, and vertically also because of the reserved bands.
	 */
	private static int viewOffsetX, viewOffsetY;

	private boolean useBuffer = false;

	public MapView(TileMap tileMap, boolean useBuffer, boolean pureMap) {
		this(tileMap, tileMap.startX, tileMap.startY, useBuffer, pureMap);
	}

	/**
	 * Unless pureMap is set, the map's object list is rebuilt from its cells first. Map size is
	 * taken from the cell grid, so cells needs at least one row.
	 */
	private MapView(TileMap tileMap, int x, int y, boolean useBuffer, boolean pureMap) {
		MapView.tileMap = tileMap;
		if (!pureMap) {
			tileMap.rebuildObjects();
		}
		this.useBuffer = useBuffer;

		tileWidth = tileMap.tileWidth;
		tileHeight = tileMap.tileHeight;
		rows = tileMap.cells.length;
		cols = tileMap.cells[0].length;
		System.out.println("row = " + rows + ",col = " + cols);

		mapPixelWidth = cols * tileWidth;
		mapPixelHeight = rows * tileHeight;

		// A map narrower than the screen is shown at its own width and centered; a 200-pixel map
		// on a 240-pixel screen gets viewOffsetX 20.
		if (mapPixelWidth >= GameEngine.getWidth()) {
			viewWidth = GameEngine.getWidth();
			viewOffsetX = 0;
		} else {
			viewWidth = mapPixelWidth;
			viewOffsetX = (GameEngine.getWidth() - viewWidth) / 2;
		}
		// 24 pixels are kept free above and below the map
		if (mapPixelHeight >= GameEngine.getHeight()) {
			// A 320-pixel screen gives viewHeight 272 at offset 24.
			viewHeight = GameEngine.getHeight() - 24 - 24;
			viewOffsetY = 24;
		} else {
			// A short map keeps its height, but it stays inside the bands and is centered: a
			// 240-pixel map on a 320 screen gets viewHeight 240 at offset max(24, 40) = 40.
			viewHeight = Math.min(mapPixelHeight, GameEngine.getHeight() - 24 - 24);
			viewOffsetY = Math.max(24, (GameEngine.getHeight() - viewHeight) / 2);
		}

		centerOn(x, y);
	}

	/**
	 * Puts (x, y) at the view center, clamped so the view stays on the map; a negative coordinate
	 * leaves that axis as it was. With viewWidth 240 on a 480-wide map, x = 100 gives cameraX 0
	 * and x = 460 gives 240. With useBuffer the ring buffer is recreated and fully redrawn here,
	 * which resets it after any jump.
	 */
	public final void centerOn(int x, int y) {
		if (x >= 0) {
			cameraX = Math.max(0, x - viewWidth / 2);
			cameraX = Math.min(cameraX, mapPixelWidth - viewWidth);
		}
		if (y >= 0) {
			cameraY = Math.max(0, y - viewHeight / 2);
			cameraY = Math.min(cameraY, mapPixelHeight - viewHeight);
		}

		if (useBuffer) {
			// The buffer is the view size in whole tiles plus two: a 240-pixel view with 24-pixel
			// tiles gives 264 / 24 + 1 = 12 tiles, or 288 pixels, leaving spare columns for
			// scrolling.
			bufferWidth = (viewWidth + tileWidth) / tileWidth + 1;
			bufferWidth *= tileWidth;
			bufferHeight = (viewHeight + tileHeight) / tileHeight + 1;
			bufferHeight *= tileHeight;

			buffer = Image.createImage(bufferWidth, bufferHeight);
			bufferGraphics = buffer.getGraphics();

			// Filling starts one tile before the camera's tile, so cameraX 100 gives startCol 3
			// and bufferOriginX 72. The loops stop at the map edge, so slots past it stay
			// unfilled.
			int startCol = Math.max(0, cameraX / tileWidth - 1);
			int startRow = Math.max(0, cameraY / tileHeight - 1);
			// the ring starts over at the first column and row drawn
			firstCol = startCol;
			firstRow = startRow;
			bufferCol = 0;
			bufferRow = 0;
			bufferOriginX = startCol * tileWidth;
			bufferOriginY = startRow * tileHeight;

			for (int row = startRow; row < Math.min(bufferHeight / tileHeight + startRow, rows); row++) {
				for (int col = startCol; col < Math.min(bufferWidth / tileWidth + startCol, cols); col++) {
					drawTile((tileMap.cells[row][col] & 0xff) - 1, (col - startCol) * tileWidth, (row - startRow) * tileHeight);
				}
			}
		}
	}

	/**
	 * Moves the camera one step toward the clamped target on each call, so calling it every frame
	 * gives eased scrolling. A distance over 20 pixels moves 10, over 10 moves 6, over 4 moves 2,
	 * otherwise 1, and a distance under 3 snaps to the target. A step is at most 10 pixels and
	 * TileMap sets 24-pixel tiles, so each check below shifts the ring by only one column or row
	 * per call.
	 */
	public final void scrollTo(int x, int y) {
		if (x < 0) x = 0;
		if (y < 0) y = 0;
		if (x > mapPixelWidth - viewWidth) x = mapPixelWidth - viewWidth;
		if (y > mapPixelHeight - viewHeight) y = mapPixelHeight - viewHeight;
		if (Math.abs(x - cameraX) < 3) cameraX = x;
		if (Math.abs(y - cameraY) < 3) cameraY = y;
		if (cameraX != x) {
			int step = 1;
			if (Math.abs(x - cameraX) > 20) {
				step = 10;
			} else if (Math.abs(x - cameraX) > 10) {
				step = 6;
			} else if (Math.abs(x - cameraX) > 4) {
				step = 2;
			}
			if (x - cameraX > 0) {
				cameraX += step;
			} else {
				cameraX -= step;
			}
		}
		if (cameraY != y) {
			int step = 1;
			if (Math.abs(y - cameraY) > 20) {
				step = 10;
			} else if (Math.abs(y - cameraY) > 10) {
				step = 6;
			} else if (Math.abs(y - cameraY) > 4) {
				step = 2;
			}
			if (y - cameraY > 0) {
				cameraY += step;
			} else {
				cameraY -= step;
			}
		}
		if (useBuffer) {
			// When the camera's right edge passes the buffer, slot bufferCol, which held the
			// column leaving on the left, is redrawn with map column firstCol plus the buffer
			// width in tiles, and then both indices advance. The diff expression turns each buffer
			// row into its map row: with 12 rows, firstRow 5 and bufferRow 3, buffer row 3 holds
			// map row 5 and buffer row 1 holds 5 + 1 + 12 - 3 = 15.
			if (cameraX + viewWidth > bufferOriginX + bufferWidth) {
				if (firstCol < cols - bufferWidth / tileWidth) {
					for (int row = 0; row < bufferHeight / tileHeight; row++) {
						int col = firstCol + bufferWidth / tileWidth;
						int diff = (row < bufferRow) ? firstRow + row + bufferHeight / tileHeight - bufferRow : firstRow + row - bufferRow;
						if (diff >= rows) {
							break;
						}
						drawTile((tileMap.cells[diff][col] & 0xff) - 1, bufferCol * tileWidth, row * tileHeight);
					}
					firstCol++;
					if (firstCol >= cols - bufferWidth / tileWidth) {
						firstCol = cols - bufferWidth / tileWidth;
					}

					bufferCol++;
					if (bufferCol >= bufferWidth / tileWidth) {
						bufferCol = 0;
					}
				}

				// The origin follows the camera even at the map edge, where the ring is not
				// shifted.
				bufferOriginX += tileWidth;
			}
			// Scrolling left reverses the order: the indices step back first, then the freed slot
			// is redrawn with the new firstCol.
			if (cameraX < bufferOriginX) {
				if (firstCol > 0) {
					firstCol--;
					if (firstCol < 0) {
						firstCol = 0;
					}

					bufferCol--;
					if (bufferCol < 0) {
						bufferCol = bufferWidth / tileWidth - 1;
					}

					for (int row = 0; row < bufferHeight / tileHeight; row++) {
						int col = firstCol;
						int diff = (row < bufferRow) ? firstRow + row + bufferHeight / tileHeight - bufferRow : firstRow + row - bufferRow;
						if (diff >= rows) {
							break;
						}
						drawTile((tileMap.cells[diff][col] & 0xff) - 1, bufferCol * tileWidth, row * tileHeight);
					}
				}
				bufferOriginX -= tileWidth;
			}
			// Vertical scrolling mirrors the horizontal case with rows and columns swapped; here
			// diff maps buffer columns to map columns in the same way.
			if (cameraY + viewHeight > bufferOriginY + bufferHeight) {
				if (firstRow < rows - bufferHeight / tileHeight) {
					for (int col = 0; col < bufferWidth / tileWidth; col++) {
						int diff = col < bufferCol ? firstCol + col + bufferWidth / tileWidth - bufferCol : firstCol + col - bufferCol;
						if (diff >= cols) {
							break;
						}
						int row = firstRow + bufferHeight / tileHeight;
						drawTile((tileMap.cells[row][diff] & 0xff) - 1, col * tileWidth, bufferRow * tileHeight);
					}

					firstRow++;
					if (firstRow >= rows - bufferHeight / tileHeight) {
						firstRow = rows - bufferHeight / tileHeight;
					}

					bufferRow++;
					if (bufferRow >= bufferHeight / tileHeight) {
						bufferRow = 0;
					}
				}
				bufferOriginY += tileHeight;
			}
			if (cameraY < bufferOriginY) {
				if (firstRow > 0) {
					firstRow--;
					if (firstRow < 0) {
						firstRow = 0;
					}
					bufferRow--;
					if (bufferRow < 0) {
						bufferRow = bufferHeight / tileHeight - 1;
					}

					for (int col = 0; col < bufferWidth / tileWidth; col++) {
						int diff = col < bufferCol ? firstCol + col + bufferWidth / tileWidth - bufferCol : firstCol + col - bufferCol;
						if (diff >= cols) {
							break;
						}
						int row = firstRow;
						drawTile((tileMap.cells[row][diff] & 0xff) - 1, col * tileWidth, bufferRow * tileHeight);
					}
				}
				bufferOriginY -= tileHeight;
			}
			// The draw offsets are the camera's distance into the buffer's first tile, and paint
			// reads them.
			drawOffsetX = cameraX - bufferOriginX;
			drawOffsetY = cameraY - bufferOriginY;
		}
	}

	/**
	 * Clips to the view rectangle so nothing spills into the bands or margins.
	 */
	public final void paint(Graphics g) {
		g.setClip(viewOffsetX, viewOffsetY, viewWidth, viewHeight);
		if (useBuffer) {
			// The ring is unrolled by drawing the buffer as a 2x2 grid, shifted so slot
			// (bufferCol, bufferRow) lands at the camera; the copies to the right and below supply
			// the wrapped slots. With drawOffsetX 10, bufferCol 3, 24-pixel tiles and viewOffsetX
			// 0, the first copy goes at x = -82, so slot 3 (at 72 in the image) starts at screen x
			// -10.
			g.drawImage(buffer, -drawOffsetX - bufferCol * tileWidth + viewOffsetX, -drawOffsetY - bufferRow * tileHeight + viewOffsetY, 0);
			g.drawImage(buffer, -drawOffsetX + bufferWidth - bufferCol * tileWidth + viewOffsetX, -drawOffsetY - bufferRow * tileHeight + viewOffsetY, 0);
			g.drawImage(buffer, -drawOffsetX - bufferCol * tileWidth + viewOffsetX, -drawOffsetY + bufferHeight - bufferRow * tileHeight + viewOffsetY, 0);
			g.drawImage(buffer, -drawOffsetX + bufferWidth - bufferCol * tileWidth + viewOffsetX, -drawOffsetY + bufferHeight - bufferRow * tileHeight + viewOffsetY, 0);
		} else {
			// Without a buffer, the visible tiles plus one extra tile on each side, limited to the
			// map, are drawn straight from the cells; a low byte of 0 means no tile.
			int firstTileX = Math.max(cameraX / tileWidth - 1, 0);
			int lastTileX = Math.min((cameraX + viewWidth) / tileWidth + 1, cols);
			int firstTileY = Math.max(cameraY / tileHeight - 1, 0);
			int lastTileY = Math.min((cameraY + viewHeight) / tileHeight + 1, rows);

			for (int row = firstTileY; row < lastTileY; row++) {
				for (int col = firstTileX; col < lastTileX; col++) {
					int tileIndex = (tileMap.cells[row][col] & 0xff) - 1;
					if (tileIndex >= 0) {
						g.drawImage(tileMap.images[tileIndex], toScreenX(col * tileWidth), toScreenY(row * tileHeight), 0);
					}
				}
			}
		}
	}

	/**
	 * The visibility test is widened by 48 pixels left and right but not vertically.
	 */
	public static boolean isVisible(Sprite sprite) {
		int expandX = 48;
		return sprite.intersects(cameraX - expandX, cameraY, viewWidth + expandX * 2, viewHeight);
	}

	/**
	 * Top byte of the cell, shifted with its sign; TileMap reads 2 as a bounds marker and 3 as the
	 * start point.
	 */
	public static int getTileType(int row, int col) {
		return tileMap.cells[row][col] >> 24;
	}

	/**
	 * Map-pixel to screen conversion, used by paint and by callers that draw at map positions.
	 */
	public static int toScreenX(int x) {
		return x - cameraX + viewOffsetX;
	}

	public static int toScreenY(int y) {
		return y - cameraY + viewOffsetY;
	}

	public static int getViewX() {
		return viewOffsetX;
	}

	public static int getViewY() {
		return viewOffsetY;
	}

	public static int getCameraX() {
		return cameraX;
	}

	public static int getCameraY() {
		return cameraY;
	}

	/**
	 * Draws in row order so that things lower on the map overlap those above. For each tile row it
	 * draws the cell animations, then the map objects and sprites whose top / tileHeight - 1
	 * equals that row (top 100 with 24-pixel tiles lands on row 3). The scanned rows and columns
	 * reach one view size past each side of the camera, and anything outside that range is not
	 * drawn. sprites may be null.
	 */
	public final void paintObjects(Graphics g, Vector sprites) {
		int viewExtendY = viewHeight;
		int viewExtendX = viewWidth;
		int startCol = Math.max(0, cameraX - viewExtendX) / tileWidth;
		int endCol = Math.min(cols, (viewWidth + cameraX + viewExtendX) / tileWidth);
		int startRow = Math.max(0, cameraY - viewExtendY) / tileHeight;
		int endRow = Math.min(rows, (viewHeight + cameraY + viewExtendY) / tileHeight);

		// sprites is passed to ImageLoader.sort over its full index range before drawing, and
		// within a row the sprites are drawn in the vector's resulting order.
		if (sprites != null && sprites.size() > 1) {
			ImageLoader.sort(sprites, 0, sprites.size() - 1);
		}

		for (int row = startRow; row < endRow; row++) {
			for (int col = startCol; col < endCol; col++) {
				// The second byte of the cell, minus one, picks the animation, and 0 means none;
				// each animation is drawn centered on the tile column at the tile's top edge.
				int action = tileMap.cells[row][col] >> 8 & 0xff;
				int centerX = toScreenX(col * tileWidth + tileWidth / 2);
				int baseY = toScreenY(row * tileHeight);
				if (action > 0) {
					tileMap.animations[--action].render(g, tileMap.images, centerX, baseY);
				}
			}
			for (int k = 0; k < tileMap.getObjectCount(); k++) {
				MapObject object = tileMap.getObject(k);
				int objectOffset = object.getTop() / tileHeight - 1;
				if (objectOffset == row) {
					object.paint(g);
				}
			}
			if (sprites != null) {
				for (int k = 0; k < sprites.size(); k++) {
					Sprite sprite = (Sprite) sprites.elementAt(k);
					int spriteOffset = sprite.getTop() / tileHeight - 1;
					if (spriteOffset == row) {
						sprite.paint(g);
					}
				}
			}
		}
		// When the view is inset, a white frame is drawn one pixel outside it; the clip is widened
		// to viewWidth + 3 because drawRect with width w covers w + 1 pixels.
		if (viewOffsetX != 0 || viewOffsetY != 0) {
			g.setClip(viewOffsetX - 1, viewOffsetY - 1, viewWidth + 3, viewHeight + 3);
			g.setColor(0x00ffffff);
			g.drawRect(viewOffsetX - 1, viewOffsetY - 1, viewWidth + 2, viewHeight + 2);
		}
	}

	/**
	 * Of the static accessors, only this one checks for a cleared map; the others read tileMap
	 * directly.
	 */
	public static int getObjectCount() {
		if (tileMap == null) {
			return 0;
		}
		return tileMap.getObjectCount();
	}

	public static void addObject(byte type, int x, int y) {
		tileMap.addObject(type, x, y);
	}

	public static MapObject getObject(int index) {
		return tileMap.getObject(index);
	}

	public static void removeObject(MapObject object) {
		tileMap.removeObject(object);
	}

	/**
	 * Indices outside the image array, including -1 for an empty cell, are painted black so a
	 * reused ring slot shows no stale tile.
	 */
	private void drawTile(int tile, int x, int y) {
		if (tile >= 0 && tile < tileMap.images.length) {
			bufferGraphics.drawImage(tileMap.images[tile], x, y, 0);
		} else {
			bufferGraphics.setColor(0x00000000);
			bufferGraphics.fillRect(x, y, tileWidth, tileHeight);
		}
	}

	/**
	 * Drops the static map reference, after which getObjectCount returns 0.
	 */
	public static void clearMap() {
		tileMap = null;
	}

	/**
	 * The bounds and start point that TileMap finds from type-2 and type-3 cells, in map pixels.
	 */
	public static int getMinX() {
		return tileMap.minX;
	}

	public static int getMaxX() {
		return tileMap.maxX;
	}

	public static int getMinY() {
		return tileMap.minY;
	}

	public static int getMaxY() {
		return tileMap.maxY;
	}

	public static int getStartX() {
		return tileMap.startX;
	}

	public static int getStartY() {
		return tileMap.startY;
	}
}

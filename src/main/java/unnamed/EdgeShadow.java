/*
 * Paints a translucent black shade over the screen but leaves a stepped, wedge-shaped area clear
 * that opens from a vertical line toward a horizontal band. The constructor builds 32x16 images
 * once: a full translucent tile and four triangular caps, one per corner orientation. paintEdges
 * fills plain areas with fillTiled and draws the caps and tiles that form the wedge's diagonal
 * edges.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class EdgeShadow {
	private int width;
	private int height;
	private Image tile;
	private Image topCap;
	private Image bottomCap;
	private Image topCapFlipped;
	private Image bottomCapFlipped;

	public EdgeShadow(int width, int height) {
		this.width = width;
		this.height = height;

		int shadowWidth = 32;
		int shadowHeight = 16;
		int alpha = 150;

		// A new mutable image starts white, so after the triangle only its upper-right half is
		// black.
		Image src = Image.createImage(shadowWidth, shadowHeight);
		Graphics g = src.getGraphics();
		g.setColor(0x000000); // opaque black
		g.fillTriangle(0, 0, shadowWidth, 0, shadowWidth, shadowHeight);

		int[] shadowData = new int[shadowWidth * shadowHeight];
		src.getRGB(shadowData, 0, shadowWidth, 0, 0, shadowWidth, shadowHeight);
		applyAlpha(shadowData, alpha);

		this.topCap = Image.createRGBImage(shadowData, shadowWidth, shadowHeight, true);

		// Each cap is cut from topCap with a transform (vertical flip here, horizontal mirror,
		// then both), then rebuilt from pixels that removeAlpha has processed.
		this.bottomCap = Image.createImage(topCap, 0, 0, topCap.getWidth(), topCap.getHeight(),
				Sprite.TRANS_MIRROR_ROT180);
		this.bottomCap.getRGB(shadowData, 0, shadowWidth, 0, 0, shadowWidth, shadowHeight);
		removeAlpha(shadowData);
		this.bottomCap = Image.createRGBImage(shadowData, shadowWidth, shadowHeight, true);

		this.topCapFlipped = Image.createImage(topCap, 0, 0, topCap.getWidth(), topCap.getHeight(), Sprite.TRANS_MIRROR);
		this.topCapFlipped.getRGB(shadowData, 0, shadowWidth, 0, 0, shadowWidth, shadowHeight);
		removeAlpha(shadowData);
		this.topCapFlipped = Image.createRGBImage(shadowData, shadowWidth, shadowHeight, true);

		this.bottomCapFlipped = Image.createImage(topCap, 0, 0, topCap.getWidth(), topCap.getHeight(),
				Sprite.TRANS_ROT180);
		this.bottomCapFlipped.getRGB(shadowData, 0, shadowWidth, 0, 0, shadowWidth, shadowHeight);
		removeAlpha(shadowData);
		this.bottomCapFlipped = Image.createRGBImage(shadowData, shadowWidth, shadowHeight, true);

		// Make tile rect
		g.fillRect(0, 0, shadowWidth, shadowHeight);
		// g still holds black, so the whole buffer is black and every pixel ends up at alpha 150.
		src.getRGB(shadowData, 0, shadowWidth, 0, 0, shadowWidth, shadowHeight);
		applyAlpha(shadowData, alpha);
		this.tile = Image.createRGBImage(shadowData, shadowWidth, shadowHeight, true);
	}

	/**
	 * A pixel counts as black when its blue byte is 0; it gets the given alpha and keeps its RGB,
	 * while every other pixel gets alpha 0. With alpha 150, 0xFF000000 becomes 0x96000000 and
	 * 0xFFFFFFFF becomes 0x00FFFFFF.
	 */
	private static void applyAlpha(int[] rgbData, int alpha) {
		for (int i = 0; i < rgbData.length; i++) {
			if ((rgbData[i] & 0xFF) == 0) {
				rgbData[i] = (alpha << 24) | (rgbData[i] & 0x00FFFFFF);
			} else {
				rgbData[i] = rgbData[i] & 0x00FFFFFF; // clear alpha if not black
			}
		}
	}

	/**
	 * Unlike applyAlpha, leaves pixels whose blue byte is 0 untouched, so they keep the alpha the
	 * transformed image reports.
	 */
	private static void removeAlpha(int[] rgbData) {
		for (int i = 0; i < rgbData.length; i++) {
			if ((rgbData[i] & 0xFF) != 0) {
				rgbData[i] = rgbData[i] & 0x00FFFFFF;
			}
		}
	}

	/**
	 * The loops run to cols and rows inclusive so that a partial last tile covers the remainder
	 * and the clip trims it: clipWidth 100 gives cols 3, four columns spanning 128 pixels cut to
	 * 100. The clip is reset to the full screen afterwards, and the unclipped cap drawing in
	 * paintEdges relies on that.
	 */
	private void fillTiled(Graphics g, int x, int y, int clipWidth, int clipHeight) {
		g.setClip(x, y, clipWidth, clipHeight);
		if (tile != null) {
			Image tileImg = tile;
			int tileW = tileImg.getWidth();
			int tileH = tileImg.getHeight();
			int cols = clipWidth / tileW;
			int rows = clipHeight / tileH;
			g.setClip(x, y, clipWidth, clipHeight);
			for (int col = 0; col <= cols; col++) {
				for (int row = 0; row <= rows; row++) {
					g.drawImage(tileImg, x + col * tileW, y + row * tileH,
							Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		// Reset clip to screen area
		g.setClip(0, 0, width, height);
	}

	/**
	 * When isVerticalShadow is true, shades everything right of vertLineX and builds the wedge to
	 * its left; otherwise it mirrors this. The band from yReset to yReset+resetH on the wedge side
	 * is never painted.
	 */
	public final void paintEdges(Graphics g, int vertLineX, int yReset, int resetH, boolean isVerticalShadow) {
		if (isVerticalShadow) {
			fillTiled(g, vertLineX, 0, width - vertLineX, height);
			// vertLineX/32 + 1 rows, each 16 high, so the last cap ends at x = vertLineX mod 32
			// and reaches past x 0; vertLineX 100 gives 4 rows, 64 pixels.
			int tileHeightInPixels = (vertLineX / tile.getWidth() + 1) * tile.getHeight();
			// Row fillY lies fillY*16 above yReset and mirrored below the band. It holds fillY
			// tiles next to vertLineX with a cap beyond them, so the shade grows by one tile per
			// row and forms a diagonal edge.
			for (int fillY = 0; fillY < vertLineX / tile.getWidth() + 1; ++fillY) {
				g.drawImage(topCap, vertLineX - fillY * tile.getWidth(), yReset - fillY * tile.getHeight(),
						Graphics.BOTTOM | Graphics.RIGHT);
				g.drawImage(bottomCap, vertLineX - fillY * tile.getWidth(), yReset + resetH + fillY * tile.getHeight(),
						Graphics.TOP | Graphics.RIGHT);
				for (int step = 0; step < fillY; ++step) {
					g.drawImage(tile, vertLineX - step * tile.getWidth(), yReset - fillY * tile.getHeight(),
							Graphics.BOTTOM | Graphics.RIGHT);
					g.drawImage(tile, vertLineX - step * tile.getWidth(), yReset + resetH + fillY * tile.getHeight(),
							Graphics.TOP | Graphics.RIGHT);
				}
			}

			// Shades what lies beyond the staircase; skipped once the staircase reaches the screen
			// edge.
			if (yReset - tileHeightInPixels > 0) {
				fillTiled(g, 0, 0, vertLineX, yReset - tileHeightInPixels);
			}

			if (yReset + resetH + tileHeightInPixels < height) {
				fillTiled(g, 0, yReset + resetH + tileHeightInPixels, vertLineX,
						height - (yReset + resetH + tileHeightInPixels));
			}
		} else {
			fillTiled(g, 0, 0, vertLineX, height);
			int tileHeightInPixels = ((width - vertLineX) / tile.getWidth() + 1) * tile.getHeight();
			for (int fillY = 0; fillY < (width - vertLineX) / tile.getWidth() + 1; ++fillY) {
				g.drawImage(topCapFlipped, vertLineX + fillY * tile.getWidth(), yReset - fillY * tile.getHeight(),
						Graphics.BOTTOM | Graphics.LEFT);
				g.drawImage(bottomCapFlipped, vertLineX + fillY * tile.getWidth(),
						yReset + resetH + fillY * tile.getHeight(), Graphics.TOP | Graphics.LEFT);
				for (int step = 0; step < fillY; ++step) {
					g.drawImage(tile, vertLineX + step * tile.getWidth(), yReset - fillY * tile.getHeight(),
							Graphics.BOTTOM | Graphics.LEFT);
					g.drawImage(tile, vertLineX + step * tile.getWidth(), yReset + resetH + fillY * tile.getHeight(),
							Graphics.TOP | Graphics.LEFT);
				}
			}

			if (yReset - tileHeightInPixels > 0) {
				fillTiled(g, vertLineX, 0, width - vertLineX, yReset - tileHeightInPixels);
			}

			if (yReset + resetH + tileHeightInPixels < height) {
				fillTiled(g, vertLineX, yReset + resetH + tileHeightInPixels, width - vertLineX,
						height - (yReset + resetH + tileHeightInPixels));
			}
		}

	}
}

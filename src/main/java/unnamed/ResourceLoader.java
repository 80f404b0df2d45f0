/*
 * Reads the game's binary map resources from the classpath through a DataInputStream, so every
 * number is big-endian. Each section opens with its own fixed marker int, and an unexpected marker
 * raises IllegalArgumentException, while a stream that ends early raises IOException from
 * DataInputStream. loadAssets reads a header, a flag byte, images and tile layers into a MapBase.
 * loadTileMap reads a header, images, tile layers, one further layer and the cell grid into a
 * TileMap. Sections follow each other with no index, so the readers must run in exactly this
 * order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ResourceLoader
{
	private ResourceLoader() {}

	/**
	 * Used only to give the static methods a Class to resolve resource names against.
	 */
	private static final ResourceLoader instance = new ResourceLoader();

	public static void loadAssets(MapBase base, String fileName) throws IOException {
		InputStream inputStream = instance.getClass().getResourceAsStream(fileName);
		DataInputStream in = new DataInputStream(inputStream);

		if (in.readInt() != 0x4a4a594f) {
			throw new IllegalArgumentException("非法的资源");
		}
		byte flags = in.readByte();
		Image[] images = readImages(in);
		short[][][][] tiles = readTileLayers(in);
		// Fields are assigned only after every section has been read, so a bad file leaves base
		// unchanged.
		base.images = images;
		base.tiles = tiles;
		base.typeId = flags;

		in.close();
		inputStream.close();
	}

	public static void loadTileMap(TileMap tileMap, String fileName) throws IOException {
		InputStream inputStream = instance.getClass().getResourceAsStream(fileName);
		DataInputStream in = new DataInputStream(inputStream);

		if (in.readInt() != 0x4a4a594f) {
			throw new IllegalArgumentException("非法的资源");
		}
		Image[] images = readImages(in);
		short[][][][] tiles = readTileLayers(in);
		short[][][] layers = readTileLayer(in);
		int[][] cells = readGrid(in);
		in.close();

		tileMap.images = images;
		tileMap.tiles = tiles;
		tileMap.layers = layers;
		tileMap.cells = cells;
	}

	/**
	 * An image section is a count, then for each image a length and that many encoded bytes, which
	 * are handed to Image.createImage; readFully waits for the whole block or throws EOFException.
	 */
	private static Image[] readImages(DataInputStream inputStream) throws IOException {
		if (inputStream.readInt() != 0x00001111) {
			throw new IllegalArgumentException("非法的资源");
		}
		int size = inputStream.readInt();
		Image[] images = new Image[size];
		for (int i = 0; i < images.length; i++) {
			byte[] tmpImageData = new byte[inputStream.readInt()];
			inputStream.readFully(tmpImageData);
			images[i] = Image.createImage(tmpImageData, 0, tmpImageData.length);
		}
		return images;
	}

	/**
	 * A four-level jagged array in which each level starts with its own count and the leaves are
	 * shorts, so rows may differ in length; one layer with one frame of two rows, of lengths 3 and
	 * 1, takes four shorts.
	 */
	private static short[][][][] readTileLayers(DataInputStream inputStream) throws IOException {
		if (inputStream.readInt() != 0x00000520) {
			throw new IllegalArgumentException("非法的资源");
		}
		short[][][][] layers = new short[inputStream.readInt()][][][];
		for (int layer = 0; layer < layers.length; layer++) {
			layers[layer] = new short[inputStream.readInt()][][];
			for (int frame = 0; frame < layers[layer].length; frame++) {
				layers[layer][frame] = new short[inputStream.readInt()][];
				for (int row = 0; row < layers[layer][frame].length; row++) {
					layers[layer][frame][row] = new short[inputStream.readInt()];
					for (int col = 0; col < layers[layer][frame][row].length; col++) {
						layers[layer][frame][row][col] = inputStream.readShort();
					}
				}
			}
		}
		return layers;
	}

	/**
	 * Same encoding as readTileLayers, one level shallower.
	 */
	private static short[][][] readTileLayer(DataInputStream inputStream) throws IOException {
		if (inputStream.readInt() != 0x00008888) {
			throw new IllegalArgumentException("非法的资源");
		}
		short[][][] layer = new short[inputStream.readInt()][][];
		for (int frame = 0; frame < layer.length; frame++) {
			layer[frame] = new short[inputStream.readInt()][];
			for (int row = 0; row < layer[frame].length; row++) {
				layer[frame][row] = new short[inputStream.readInt()];
				for (int col = 0; col < layer[frame][row].length; col++) {
					layer[frame][row][col] = inputStream.readShort();
				}
			}
		}
		return layer;
	}

	/**
	 * A row count and a column count, followed by row * col ints in row-major order, so every row
	 * has the same length.
	 */
	private static int[][] readGrid(DataInputStream inputStream) throws IOException {
		if (inputStream.readInt() != 0x03629973) {
			throw new IllegalArgumentException("非法的资源");
		}
		int row = inputStream.readInt();
		int col = inputStream.readInt();
		int[][] grid = new int[row][col];
		for (int r = 0; r < row; r++) {
			for (int c = 0; c < col; c++) {
				grid[r][c] = inputStream.readInt();
			}
		}

		return grid;
	}
}

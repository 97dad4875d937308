package unnamed;

import java.util.HashMap;

/** Stand-in for the game's world: columns of 128 block ids, air where nothing was set. */
public class fb {
	private static final int HEIGHT = 128;
	private final HashMap<Long, byte[]> columns = new HashMap<Long, byte[]>();

	private byte[] column(int x, int z, boolean make) {
		Long key = ((long) x << 32) | (z & 0xFFFFFFFFL);
		byte[] column = columns.get(key);
		if (column == null && make)
			columns.put(key, column = new byte[HEIGHT]);
		return column;
	}

	public void set(int x, int y, int z, int id) {
		column(x, z, true)[y] = (byte) id;
	}

	/** The block id at x, y, z. */
	public int a(int x, int y, int z) {
		byte[] column = column(x, z, false);
		return column == null || y < 0 || y >= HEIGHT ? 0 : column[y] & 0xFF;
	}

	/** The y just above the highest block of the column, 0 for an empty one. */
	public int d(int x, int z) {
		byte[] column = column(x, z, false);
		if (column == null)
			return 0;
		int y = HEIGHT;
		while (y > 0 && column[y - 1] == 0)
			y--;
		return y;
	}
}

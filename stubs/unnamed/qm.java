package unnamed;

import net.minecraft.client.Minecraft;

/** Stand-in for the game's scaled GUI size: the largest scale that keeps at least 320 by 240. */
public class qm {
	private final int width, height;

	public qm(Minecraft.Settings settings, int displayWidth, int displayHeight) {
		int scale = 1;
		while (displayWidth / (scale + 1) >= 320 && displayHeight / (scale + 1) >= 240)
			scale++;
		width = displayWidth / scale;
		height = displayHeight / scale;
	}

	public int a() {
		return width;
	}

	public int b() {
		return height;
	}
}

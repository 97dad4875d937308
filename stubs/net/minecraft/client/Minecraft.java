package net.minecraft.client;

import java.io.File;
import java.util.Random;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;

import unnamed.ModLoader;
import unnamed.fb;
import unnamed.jf;
import unnamed.ov;
import unnamed.qm;
import unnamed.se;

/**
 * Stand-in for the game: an LWJGL window, a world of block ids and a player, and a frame that calls
 * ModLoader's hooks. The arrow keys turn and walk the player, Escape opens and closes an ov screen.
 */
public class Minecraft {
	/** The player: x, height, z and heading in degrees. */
	public static class Player {
		public double aM, aN, aO;
		public float aS;
	}

	/** The game's settings; this stand-in has none that it reads. */
	public static class Settings {
	}

	/** Base of the game's screens. */
	public static class Screen {
	}

	public fb f = new fb();
	public Player h = new Player();
	public jf p = new jf();
	public se q = new se(p);
	public Screen r;
	public Settings z = new Settings();
	public int d, e;

	/** Opens the window. */
	public static Minecraft start(int width, int height) throws Exception {
		Display.setDisplayMode(new DisplayMode(width, height));
		Display.setTitle("Minecraft");
		Display.create();
		Minecraft mc = new Minecraft();
		mc.d = width;
		mc.e = height;
		return mc;
	}

	/** The game's folder for app in the user's home, made when missing. */
	public static File a(String app) {
		File dir = new File(System.getProperty("user.home"), "." + app);
		dir.mkdirs();
		return dir;
	}

	/** Bedrock, stone to about y 64 under dirt and grass, scattered ores, pockets of water and lava. */
	public static fb generate(long seed, int radius) {
		Random random = new Random(seed);
		double phaseX = random.nextDouble() * 10, phaseZ = random.nextDouble() * 10;
		int[] ores = { 14, 15, 16, 56 };
		fb world = new fb();
		for (int x = -radius; x < radius; x++) {
			for (int z = -radius; z < radius; z++) {
				int ground = 64 + (int) (1.5 * (Math.sin(x / 9.0 + phaseX) + Math.cos(z / 11.0 + phaseZ)));
				world.set(x, 0, z, 7);
				for (int y = 1; y < ground; y++)
					world.set(x, y, z, y < ground - 3 ? 1 : 3);
				world.set(x, ground, z, 2);
				if (random.nextInt(30) == 0)
					world.set(x, 2 + random.nextInt(ground - 6), z, ores[random.nextInt(ores.length)]);
			}
		}
		for (int i = 0; i < radius * radius / 200; i++) {
			int x = random.nextInt(2 * radius - 4) - radius + 2, y = 40 + random.nextInt(22), z = random.nextInt(2 * radius - 4) - radius + 2;
			int id = random.nextBoolean() ? 9 : 11;
			for (int dx = -2; dx <= 2; dx++)
				for (int dy = -2; dy <= 2; dy++)
					for (int dz = -2; dz <= 2; dz++)
						if (dx * dx + dy * dy + dz * dz <= 4)
							world.set(x + dx, y + dy, z + dz, id);
		}
		return world;
	}

	/** Clears the screen, sets the GUI's 2D projection and calls the mods' hooks. */
	public void frame() {
		qm scaled = new qm(z, d, e);
		GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glLoadIdentity();
		GL11.glOrtho(0, scaled.a(), scaled.b(), 0, -100, 100);
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glLoadIdentity();
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		ModLoader.OnTick(this);
	}

	private void move() {
		while (Keyboard.next())
			if (Keyboard.getEventKeyState() && Keyboard.getEventKey() == Keyboard.KEY_ESCAPE)
				r = r == null ? new ov() : null;
		if (Keyboard.isKeyDown(Keyboard.KEY_LEFT))
			h.aS -= 3;
		if (Keyboard.isKeyDown(Keyboard.KEY_RIGHT))
			h.aS += 3;
		double step = (Keyboard.isKeyDown(Keyboard.KEY_UP) ? 0.2 : 0) - (Keyboard.isKeyDown(Keyboard.KEY_DOWN) ? 0.2 : 0);
		h.aM -= step * Math.sin(Math.toRadians(h.aS));
		h.aO += step * Math.cos(Math.toRadians(h.aS));
		h.aN = f.d((int) Math.floor(h.aM), (int) Math.floor(h.aO));
	}

	/** Starts the game with the mods named in args, or the detector when none is named. */
	public static void main(String[] args) throws Exception {
		Minecraft mc = start(854, 480);
		mc.f = generate(new Random().nextLong(), 160);
		mc.h.aM = mc.h.aO = 10.5;
		for (String mod : args.length > 0 ? args : new String[] { "unnamed.mod_EllianDetector" })
			ModLoader.load(mod);
		while (!Display.isCloseRequested()) {
			mc.move();
			mc.frame();
			Display.update();
			Display.sync(60);
		}
		Display.destroy();
		// The mods' threads never end by themselves.
		System.exit(0);
	}
}

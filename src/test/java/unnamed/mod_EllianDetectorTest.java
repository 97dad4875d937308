/*
 * Drives the loaded mod through a real LWJGL window, with AWT Robot key presses, and checks its
 * map pixels, drawn text, texture requests, settings files and found veins. One window, texture
 * manager and font are shared by all tests; each test then gets a fresh home folder and a grass
 * floor from newGame. Each test loads the mod, runs frames with tick or pixel and presses keys
 * with press. unhook takes the mod off ModLoader's static hook list so that it does not draw into
 * later tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;

/** The mod as ModLoader runs it in the game stand-in's window, with real key presses. */
public class mod_EllianDetectorTest {
	/**
	 * Map colours the tests expect at the centre for the grass floor (id 2) and for lava (id 11).
	 */
	private static final int GRASS = 0x74B44A, LAVA = 0xD96514;
	/**
	 * Every string the font was asked to draw, recorded by the se subclass and cleared before each
	 * test.
	 */
	private static final List<String> drawn = new ArrayList<String>();
	/**
	 * textures records every path passed to the texture manager's b; a path put in missing makes
	 * that call throw, as an absent file would.
	 */
	private static final Set<String> textures = new HashSet<String>(), missing = new HashSet<String>();
	private static Minecraft mc;
	private static Robot robot;
	/** When set, the texture drawn for the level marker. */
	private static int dot;
	private mod_EllianDetector mod;

	@BeforeClass
	public static void openWindow() throws Exception {
		// 854 by 480 gives GUI scale 2, because 854 / 3 is below 320, so the GUI is 427 by 240.
		mc = Minecraft.start(854, 480);
		// Built before the font, which takes the texture manager, so text uploads go through this
		// instance too.
		mc.p = new jf() {
			public int b(String path) {
				textures.add(path);
				if (dot != 0 && path.equals("/same.png"))
					return dot;
				if (missing.contains(path))
					throw new RuntimeException(path);
				return super.b(path);
			}
		};
		mc.q = new se(mc.p) {
			public void a(String text, int x, int y, int rgb) {
				drawn.add(text);
				super.a(text, x, y, rgb);
			}
		};
		robot = new Robot();
		robot.mouseMove(Display.getX() + 400, Display.getY() + 240);
	}

	/** A new game folder, and a floor of grass under the player at 100, 64, 100. */
	@Before
	public void newGame() throws Exception {
		// Minecraft.a resolves the game folder from user.home, so each test starts with no
		// settings or colours file.
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		drawn.clear();
		textures.clear();
		missing.clear();
		dot = 0;
		mc.r = null;
		mc.f = new fb();
		// Fills y 63 over 81 by 81 columns, so the ground height of each column is 64.
		for (int x = 60; x <= 140; x++)
			for (int z = 60; z <= 140; z++)
				mc.f.set(x, 63, z, 2);
		mc.h.aM = mc.h.aO = 100.5;
		mc.h.aN = 64;
	}

	@After
	public void unhook() {
		// threading is static and would otherwise send later tests' scans to the background
		// thread.
		mod_EllianDetector.threading = false;
		// ModLoader.load only builds the mod, yet frames reach it, so the mod enables its own
		// hook; removing it here stops it being called in later tests.
		ModLoader.SetInGameHook(mod, false, false);
	}

	private void load() throws Exception {
		mod = (mod_EllianDetector) ModLoader.load("unnamed.mod_EllianDetector");
	}

	private static void tick(int frames) {
		for (int i = 0; i < frames; i++) {
			mc.frame();
			Display.update();
		}
	}

	/** One frame, and the colour drawn at x, y of the window. */
	private static int pixel(int x, int y) {
		// Reads before Display.update swaps the buffers, so the pixel is from the frame just
		// drawn; the y is flipped because GL rows count from the bottom.
		mc.frame();
		ByteBuffer rgb = BufferUtils.createByteBuffer(3);
		GL11.glReadPixels(x, 480 - y, 1, 1, GL11.GL_RGB, GL11.GL_UNSIGNED_BYTE, rgb);
		Display.update();
		return (rgb.get(0) & 0xFF) << 16 | (rgb.get(1) & 0xFF) << 8 | rgb.get(2) & 0xFF;
	}

	/** The GUI is 427 by 240 at scale 2; the map is 64 wide, 5 from the right and 105 from the top. */
	private static int centre() {
		// Map left edge is 427 - 5 - 64 = 358, centre 390 by 137 in GUI units, doubled to window
		// pixels.
		return pixel(780, 274);
	}

	private static void waitForKey(int key, boolean down) throws InterruptedException {
		// Waits up to 500 polls of 10 ms for LWJGL to see the Robot's key state; processMessages
		// pumps the window's events.
		for (int i = 0; i < 500 && Keyboard.isKeyDown(key) != down; i++) {
			Thread.sleep(10);
			Display.processMessages();
		}
		assertEquals(down, Keyboard.isKeyDown(key));
	}

	/** Holds the key for one frame, then lets the mod's 20 ticks of debounce pass. */
	private static void press(int awtKey, int key) throws Exception {
		robot.keyPress(awtKey);
		waitForKey(key, true);
		// One frame with the key held lets the mod see it down.
		tick(1);
		robot.keyRelease(awtKey);
		waitForKey(key, false);
		tick(20);
	}

	private List<String> lines(String file) throws Exception {
		return Files.readAllLines(new File(Minecraft.a("minecraft"), file).toPath());
	}

	@Test
	public void loaderReportsTheModAndTicksItsHook() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream report = new ByteArrayOutputStream();
		// ModLoader prints the mod's class name and Version to standard out; the stream is
		// restored even if loading fails.
		System.setOut(new PrintStream(report, true));
		try {
			load();
		} finally {
			System.setOut(out);
		}
		assertTrue(report.toString(), report.toString().contains("mod_EllianDetector 1.14 - v1.0"));
		tick(1);
		assertEquals(mc.f, mod.getWorld());
	}

	@Test
	public void firstStartWritesTheSettingsAndThePalette() throws Exception {
		load();
		assertTrue(lines("EllianDetector.settings").containsAll(List.of("ZoomKey=B", "MaterialKey=N", "Diamond=56", "Iron=15")));
		List<String> colours = lines("materialsColours.txt");
		assertTrue(colours.contains("Block:56:82e4e0"));
		assertFalse(colours.toString().contains("ff00ff"));
	}

	@Test
	public void laterStartReadsTheSettingsAndTheColours() throws Exception {
		Files.writeString(new File(Minecraft.a("minecraft"), "EllianDetector.settings").toPath(), "Gold=14\nDistance=5\nZoomKey=M\n");
		// Block 3's colour is not hex, so the mod must replace that entry while keeping block 2's.
		Files.writeString(new File(Minecraft.a("minecraft"), "materialsColours.txt").toPath(), "Block:2:123456\nBlock:3:zz\n");
		// Gold 5 and 6 blocks below the player at 64; with Distance=5 only the first is found,
		// keyed as "x_z".
		mc.f.set(110, 59, 100, 14);
		mc.f.set(100, 58, 110, 14);
		load();
		List<String> colours = lines("materialsColours.txt");
		assertTrue(colours.containsAll(List.of("Block:2:123456", "Block:3:79553a")));
		assertFalse(colours.toString().contains("zz"));
		// The floor is block 2, so the centre shows the colour read from the file.
		assertEquals(0x123456, centre());
		assertEquals(Set.of("110_100"), mod.veins.keySet());
		press(KeyEvent.VK_M, Keyboard.KEY_M);
		assertTrue(drawn.contains("Zoom Level: (4.0x)"));
		// a bad number leaves the built-in materials
		ModLoader.SetInGameHook(mod, false, false);
		Files.writeString(new File(Minecraft.a("minecraft"), "EllianDetector.settings").toPath(), "Distance=far\nGold=14\n");
		load();
		tick(1);
		assertTrue(drawn.contains("Diamond"));
	}

	@Test
	public void scanRunsWhenThePlayerMovesAndLeavesOutsideTheCircleTransparent() throws Exception {
		load();
		assertEquals(GRASS, centre());
		for (int x = 100; x <= 102; x++)
			for (int z = 99; z <= 101; z++)
				mc.f.set(x, 61, z, 11);
		// No move, no new scan: the centre keeps its old colour until the player steps to x 101.5.
		assertEquals(GRASS, centre());
		mc.h.aM = 101.5;
		assertEquals(LAVA, centre());
		// a corner of the map's square, outside its circle
		assertEquals(0, pixel(718, 212));
	}

	@Test
	public void aClusterGivesOneVeinWithinTheHeightFilter() throws Exception {
		for (int x = 110; x <= 111; x++)
			for (int z = 100; z <= 101; z++)
				mc.f.set(x, 60, z, 56);
		// 21 blocks below and, next line, 21 above the player: both outside the default height
		// filter.
		mc.f.set(90, 43, 100, 56);
		mc.f.set(100, 85, 90, 56);
		load();
		tick(1);
		assertEquals(1, mod.veins.size());
		Vein vein = mod.veins.values().iterator().next();
		assertTrue(vein.x >= 110 && vein.x <= 111 && vein.z >= 100 && vein.z <= 101);
		// The cluster lies at y 60, so its direction is 60 - 64 = -4.
		assertEquals(-4, vein.direction);
	}

	@Test
	public void hudDrawsTheLabelsAndAMarkerByHeight() throws Exception {
		// Heights relative to the player at 64 are +15, +5, 0, -5 and -15, each asking for its own
		// marker texture.
		int[] heights = { 79, 69, 64, 59, 49 };
		for (int i = 0; i < heights.length; i++)
			mc.f.set(96 + 2 * i, heights[i], 90, 56);
		load();
		tick(1);
		assertTrue(drawn.containsAll(List.of("N", "E", "S", "W", "Zoom 2x", "Diamond")));
		assertTrue(textures.containsAll(List.of("/mat_roundmap.png", "/aboveabove.png", "/above.png", "/same.png", "/below.png", "/belowbelow.png")));
		// at map size 2 a level vein 10 blocks east is marked 20 units left of the centre, where the map shows it
		ModLoader.SetInGameHook(mod, false, false);
		Files.writeString(new File(Minecraft.a("minecraft"), "EllianDetector.settings").toPath(), "Bigger=2\nDiamond=56\n");
		mc.f.set(110, 64, 100, 56);
		// A 16 by 16 texture, clear but for a red 2 by 2 square at its middle, handed back for
		// "/same.png".
		BufferedImage marker = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		for (int i = 0; i < 4; i++)
			marker.setRGB(7 + i / 2, 7 + i % 2, 0xFFFF0000);
		dot = mc.p.a(marker);
		load();
		assertEquals(0xFF0000, pixel(676, 338));
	}

	@Test
	public void missingArtShowsItsError() throws Exception {
		// Four below the player, so its marker is drawn with "/below.png", whose loss later gives
		// the waypoint error.
		mc.f.set(100, 60, 90, 56);
		missing.add("/mat_roundmap.png");
		load();
		tick(2);
		assertTrue(drawn.contains("Error: minimap overlay not found!"));
		missing.add("/below.png");
		tick(1);
		assertTrue(drawn.contains("Error: waypoint overlay not found!"));
	}

	@Test
	public void zoomKeyCyclesAndTheNextScanCoversTheNewSize() throws Exception {
		// 20 and 40 blocks east: the default zoom covers the first only.
		mc.f.set(120, 60, 100, 56);
		mc.f.set(140, 60, 100, 56);
		load();
		tick(1);
		assertEquals(Set.of("120_100"), mod.veins.keySet());
		// Zoom cycles 2x, 4x, hidden, 1x, 2x; each change empties the veins and the next scan
		// covers the new size.
		press(KeyEvent.VK_B, Keyboard.KEY_B);
		assertTrue(drawn.contains("Zoom Level: (4.0x)"));
		assertTrue(mod.veins.isEmpty());
		press(KeyEvent.VK_B, Keyboard.KEY_B);
		assertTrue(drawn.contains("Hide detector minimap"));
		press(KeyEvent.VK_B, Keyboard.KEY_B);
		assertTrue(drawn.contains("Zoom Level: (1.0x)"));
		assertEquals(Set.of("120_100", "140_100"), mod.veins.keySet());
		press(KeyEvent.VK_B, Keyboard.KEY_B);
		assertTrue(drawn.contains("Zoom Level: (2.0x)"));
		// The zoom message is gone after 500 more frames.
		tick(500);
		drawn.clear();
		tick(1);
		assertFalse(drawn.contains("Zoom Level: (2.0x)"));
	}

	@Test
	public void materialKeyTakesTheNextListedMaterial() throws Exception {
		mc.f.set(110, 60, 100, 56);
		mc.f.set(90, 60, 100, 15);
		load();
		tick(1);
		assertEquals(Set.of("110_100"), mod.veins.keySet());
		press(KeyEvent.VK_N, Keyboard.KEY_N);
		assertTrue(drawn.contains("Material: Iron"));
		// Moving the player makes the mod scan again for the newly chosen material.
		mc.h.aM = 101.5;
		tick(1);
		assertEquals(Set.of("90_100"), mod.veins.keySet());
		press(KeyEvent.VK_N, Keyboard.KEY_N);
		assertTrue(drawn.contains("Material: Diamond"));
	}

	@Test
	public void filterKeyScansFromY2ToTheGround() throws Exception {
		mc.f.set(90, 43, 100, 56);
		mc.f.set(100, 85, 90, 56);
		// Lies at y 1, below the scan's start at y 2, so it stays unfound with the filter off.
		mc.f.set(110, 1, 100, 56);
		load();
		tick(1);
		assertTrue(mod.veins.isEmpty());
		press(KeyEvent.VK_V, Keyboard.KEY_V);
		assertTrue(drawn.contains("Distapie filter: OFF"));
		mc.h.aM = 101.5;
		tick(1);
		// The block at y 85 is the top of its column, which is still within "to the ground".
		assertEquals(Set.of("90_100", "100_90"), mod.veins.keySet());
		press(KeyEvent.VK_V, Keyboard.KEY_V);
		assertTrue(drawn.contains("Distapie filter: ON"));
	}

	@Test
	public void screensAndF3TurnTheMapOffAndScreensStopTheKeys() throws Exception {
		load();
		// With this screen open, keys are ignored yet the map is still drawn; with an ov screen it
		// is not drawn.
		mc.r = new cf();
		press(KeyEvent.VK_B, Keyboard.KEY_B);
		assertFalse(drawn.contains("Zoom Level: (4.0x)"));
		assertEquals(GRASS, centre());
		mc.r = new ov();
		assertEquals(0, centre());
		mc.r = null;
		robot.keyPress(KeyEvent.VK_F3);
		try {
			waitForKey(Keyboard.KEY_F3, true);
			assertEquals(0, centre());
		} finally {
			robot.keyRelease(KeyEvent.VK_F3);
			waitForKey(Keyboard.KEY_F3, false);
		}
		assertEquals(GRASS, centre());
	}

	@Test
	public void backgroundScanRunsOnTheModsThread() throws Exception {
		mc.f.set(110, 60, 100, 56);
		load();
		mod_EllianDetector.threading = true;
		tick(1);
		// Polls for up to 5 s while the mod's own thread fills the veins.
		for (int i = 0; i < 500 && mod.veins.isEmpty(); i++)
			Thread.sleep(10);
		assertEquals(Set.of("110_100"), mod.veins.keySet());
	}
}

/*
 * Builds a circular, rotating minimap that colours each block column by block id and marks columns
 * holding a chosen block id, then draws it with compass letters near the right edge of the screen.
 * ModLoader calls OnTickInGame every tick. That call rescans when the position or timer demands it
 * (or leaves the scan to run() when threading is set), reads the key bindings, and then calls
 * renderMap. mapCalcDetector writes into map[lastZoom] and replaces veins, and renderMap reads
 * both, so the scan and the drawing share those fields together with lastX, lastZ and timer. The
 * constructor must run first: it loads the settings and materials and fills blockColors, which
 * every scan indexes.
 */
package unnamed;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import net.minecraft.client.Minecraft;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;

public class mod_EllianDetector extends BaseMod implements Runnable {
	private ns drawer = ns.a;
	private se fontRenderer;
	private jf renderEngine;
	private Minecraft game;

	/**
	 * One ARGB image per zoom index, sized 32 * 2^index pixels on a side: 32, 64, 128 and 256.
	 * Each pixel is one block column.
	 */
	private BufferedImage[] map = new BufferedImage[4];
	/**
	 * Map colour for each block id returned by data.a(...). The value 0xFF00FF marks an id with no
	 * colour. Such ids are skipped when the colour file is saved, and in a scan they compare equal
	 * to blockColors[0], so they stay transparent.
	 */
	private int[] blockColors = new int[256];
	private int mapTexture = 0;
	private boolean enabled = true, hide = false;
	public boolean active = false;
	/**
	 * SetZoom only moves this between 0 and 2. It selects the map image and sets the scan width
	 * through 2^zoom.
	 */
	private int zoom = 1;
	public String zmodver = "v1.0";
	private boolean colorBlocks = true;
	private String message = "";
	/**
	 * messageTimer counts the ticks a message stays on screen. lastZoom is the zoom the last scan
	 * used, so the image it writes matches its grid size.
	 */
	private int messageTimer = 0, keyDelay = 0, lastZoom = 0;
	/**
	 * Sum of the negated heading changes, kept in [0, 360). It drives the map rotation and the
	 * placement of the compass letters.
	 */
	private float direction = 0, oldDir = 0;

	private File settingsFile;
	private int zoomKey = Keyboard.KEY_B;
	private static String ZOOM_KEY = "ZoomKey";
	private static String MATERIAL_KEY = "MaterialKey";
	private static String DISTANCE_KEY = "DistanceKey";
	private static String DISTANCE = "Distance";
	private static String BIGGER = "Bigger";
	private int materialKey = Keyboard.KEY_N;
	private int distanceKey = Keyboard.KEY_V;
	private static int MAT_IRON = 15;
	private static int MAT_DIAMOND = 56;
	private static int MAT_LAVA_STAT = 11;
	private static int MAT_WATER_STAT = 9;
	private int material = MAT_IRON;
	/**
	 * Marked columns, keyed "x_z" by getKey. A scan replaces the whole map instead of clearing it.
	 */
	public HashMap<String, Vein> veins = new HashMap<String, Vein>();
	private boolean isFiltered = true;
	private int distance = 20;
	/**
	 * Maps a block id to a display name. The first letter of the name labels a vein, and the name
	 * is shown under the map.
	 */
	private HashMap<Integer, String> materials = new HashMap<Integer, String>();

	public Thread zCalc = new Thread(this);
	public static boolean threading = false;
	private int lastX = 0, lastZ = 0, timer = 0;
	/**
	 * Scale factor for the whole minimap, read from the Bigger setting. 1.0 draws a 64-unit
	 * square.
	 */
	private float bigger = 1.0F;
	public static mod_EllianDetector instance;

	public static File getAppDir(String app) {
		return Minecraft.a(app);
	}
	
	public void drawPre() {
		drawer.b();
	}
	
	public void drawPost() {
		drawer.a();
	}
	
	public void deleteTexture(int texture) {
		renderEngine.a(texture);
	}
	
	public void addVertex(double x, double y, double z, double u, double v) {
		drawer.a(x, y, z, u, v);
	}

	/**
	 * Holds one vein per column. For example, x = -3 and z = 7 gives "-3_7".
	 */
	private String getKey(Vein vein) {
		return vein.x + "_" + vein.z;
	}
	public void OnTickInGame(Minecraft mc) {
		if (game == null)
			game = mc;
		// With threading set, a worker thread does the scans and is restarted here if it has
		// ended. Otherwise the scan runs inline on this tick.
		if (threading) {
			// keep the thread running
			if (!zCalc.isAlive() && threading) {
				zCalc = new Thread(this);
				zCalc.start();
			}
			if (game.r != null &&! (game.r instanceof cf) && !(game.r instanceof qd)) {
				try {
					zCalc.notify();
				} catch(Exception e) { }
			}
		} else {
			// Rescans only when the block column differs from the last scan or timer passes 300.
			// SetZoom sets timer to 500 to force a rescan.
			if (!threading && enabled && !hide
					&& (lastX != xCoord() || lastZ != zCoord() || timer > 300)) {
				mapCalcDetector();
			}
		}
		
		if (fontRenderer == null)
			fontRenderer = game.q;
		if (renderEngine == null)
			renderEngine = game.p;
		qm scaled = new qm(game.z, game.d, game.e);
		int scWidth = scaled.a(), scHeight = scaled.b();

		// Each key handler runs only while game.r is null, and each is debounced by keyDelay.
		if (Keyboard.isKeyDown(zoomKey) && game.r == null) {
			SetZoom();
		}
		if (Keyboard.isKeyDown(materialKey) && game.r == null) {
			SetMaterial();
		}
		if (Keyboard.isKeyDown(distanceKey) && game.r == null) {
			SetFiltered();
		}

		// Drawing is turned off while game.r is an ov or F3 is held, and turned back on on the
		// next tick where neither holds.
		if ((game.r instanceof ov) || Keyboard.isKeyDown(Keyboard.KEY_F3)) {
			enabled = false;
		} else {
			enabled = true;
		}
		
		// The map's right edge sits 5 units in from the scaled width.
		scWidth = scWidth - 5;
		scHeight = scHeight - 100;

		// Adds the negated change in heading. For example, going from 10 to 30 adds -20.
		if (oldDir != heading()) {
			direction += (oldDir - heading());
			oldDir = heading();
		}

		// The two loops wrap the angle. For example, -20 becomes 340 and 370 becomes 10.
		while (direction >= 360) {
			direction -= 360;
		}

		while (direction < 0) {
			direction += 360;
		}

		// A new message gets 500 ticks. When the count reaches zero, the message is cleared below.
		if (!message.equals("") && messageTimer == 0)
			messageTimer = 500;
		
		if (messageTimer > 0)
			messageTimer--;

		// keyDelay debounces the key handlers. After a toggle, further presses are ignored for 20
		// ticks.
		if (keyDelay > 0)
			keyDelay--;

		if (messageTimer == 0 && !message.equals(""))
			message = "";
		
		if (enabled) {
			// Texture binding with the GL11 stuff can only be in the render
			// thread!!
			renderMap(scWidth);

			if (messageTimer > 0) {
				drawText(message, 20, 20, 0xFFFFFF);
			}
			// reset thing for minecraft
			GL11.glDepthMask(true);
			GL11.glDisable(GL11.GL_BLEND);
			GL11.glEnable(GL11.GL_DEPTH_TEST);
			GL11.glColor4f(1, 1, 1, 1);
		}
		
	}

	/**
	 * Returns at once if game has not been set yet. Otherwise it loops forever. When threading is
	 * set, the inner while runs at most once per pass because active is cleared inside it, so each
	 * wake does at most one scan and then resets timer to 1.
	 */
	public void run() {
		if (game == null)
			return;
		while (true) {
			if (threading) {
				active = true;
				while (game.h != null && active) {
					if (enabled && !hide
							&& (lastX != xCoord() || lastZ != zCoord() || timer > 300)) {
						try {
							mapCalcDetector();
							timer = 1;
						} catch (Exception e) {
						}
					}
					timer = timer + 1;
					active = false;
				}
				active = false;
				// Wait for the next loop
				try {
					Thread.sleep(10);
				} catch(Exception e) { }
				try {
					zCalc.wait(0);
				} catch(Exception e) { }
			} else {
				// Just wait...
				try {
					Thread.sleep(1000);
				} catch(Exception e) { }
				try {
					zCalc.wait(0);
				} catch(Exception e) { }
			}
		}
	}

	/**
	 * A negative coordinate is shifted down by one before truncation. For example, -0.5 gives -1
	 * and 2.7 gives 2.
	 */
	private int xCoord() {
		return (int) (game.h.aM < 0.0D ? game.h.aM - 1.0D : game.h.aM);
	}

	private int zCoord() {
		return (int) (game.h.aO < 0.0D ? game.h.aO - 1.0D : game.h.aO);
	}

	private int yCoord() {
		return (int) game.h.aN;
	}

	private float heading() {
		return game.h.aS;
	}

	public fb getWorld() {
		return game.f;
	}

	private int getTexture(String path) {
		return renderEngine.b(path);
	}

	private void drawText(String text, int x, int y, int color) {
		fontRenderer.a(text, x, y, color);
	}

	private int uploadTexture(BufferedImage image) {
		return renderEngine.a(image);
	}

	private void bindTexture(int texture) {
		renderEngine.b(texture);
	}

	/**
	 * Scans a square of 32 * 2^zoom columns centred on the current column. Image row x is world x
	 * startX + x, and image column z is world z startZ - z. Example at zoom 1: multi is 2, so the
	 * grid is 64 by 64, world x runs from px - 32 to px + 31 and world z runs from pz + 32 down to
	 * pz - 31.
	 */
	private void mapCalcDetector() {
		// Thread Safety
		veins = new HashMap<String, Vein>();
		int color = 0, floor;
		Vein vein;
		fb data = getWorld();
		
		// zoom is copied once, so a key press during the scan cannot change the grid size or the
		// target image halfway through.
		lastZoom = zoom;
		int multi = (int)Math.pow(2, lastZoom);
		int startX, startZ;
		startX = xCoord();
		startZ = zCoord();
		lastX = startX;
		lastZ = startZ;
		startX = startX - (16 * multi);
		startZ = startZ + (16 * multi);
		int alt = yCoord();

		for (int x = 0; x < (32 * multi); x++) {
			for (int z = 0; z < (32 * multi); z++) {
				// reset the color
				color = 0x737373;
				boolean inCircle = false;
				// Only cells whose distance from the grid centre is under 16m - (int)sqrt(m) are
				// coloured. For m = 1 the limit is 15, for m = 2 it is 31 and for m = 4 it is 62.
				// Cells outside it stay transparent.
				if (Math.sqrt((16 * multi - x) * (16 * multi - x) + (16 * multi - z) * (16 * multi - z)) < (16 * multi - (int)Math.sqrt(multi)))
					inCircle = true;

				// data.d gives the exclusive upper bound for both vertical searches below.
				floor = data.d(startX + x, startZ - z);

				if (inCircle) {
					if (colorBlocks) {
						// The base colour comes from the block id one level below yCoord().
						color = blockColors[data.a(startX + x, yCoord() - 1, startZ
								- z)];

						// Without the filter the search covers heights 2 up to floor. With it, at
						// yCoord 64 and distance 20, it covers 44 to 83, clipped to the range [2,
						// floor).
						int min = 2, max = floor;
						if (isFiltered) {
							min = Math.max(2, yCoord() - distance);
							max = Math.min(floor, yCoord() + distance);
						}
						// selected material detector
						for (int y = min; y < max ; y++) {
							if (data.a(startX + x, y, startZ - z) == material){
								String materialName = materials.get(material);
								vein = new Vein(materialName.substring(0,1),startX + x, startZ - z, y - alt);
								veins.put(getKey(vein),vein);
								break;
							}
						}
						//lava water detector
						min = Math.max(2, yCoord() - 3);
						max = Math.min(floor, yCoord() + 3);
						for (int y = min; y < max ; y++) {
							if (data.a(startX + x, y, startZ - z) == MAT_LAVA_STAT) {
								color = blockColors[MAT_LAVA_STAT];
								break;
							}
							if (data.a(startX + x, y, startZ - z) == MAT_WATER_STAT) {
								color = blockColors[MAT_WATER_STAT];
								break;
							}
							if (materials.containsKey(data.a(startX + x, y, startZ - z))) {
								color = blockColors[data.a(startX + x, y, startZ - z)];
								break;
							}
						}
					} else {
						color = 0x0FFFFFFF;
					}
				}

				// Adding 255 * 0x1000000 sets the alpha to opaque. For example, 0x74B44A becomes
				// 0xFF74B44A. Cells left at an unset colour, or outside the circle, keep alpha 0
				// and show as transparent.
				if (color != blockColors[0] && color != 0 && inCircle) {
					int alpha = 255;

					if (alpha > 255)
						alpha = 255;

					if (alpha < 32)
						alpha = 32;

					color = (alpha * 0x1000000) + color;
				}

				map[lastZoom].setRGB(z, x, color);
			}
		}
		clearVeins();
	}
	
	/**
	 * Removes the eight neighbours of each vein so that a cluster of adjacent hits keeps a single
	 * marker. values() is converted to an array again on every pass because removals shrink the
	 * map. Which cell of a cluster survives depends on HashMap order.
	 */
	private void clearVeins()
	{
		for (int i = 0; i < veins.size() ; i++) {
			Vein vein = (Vein)veins.values().toArray()[i];
			String key = (vein.x-1) + "_" + (vein.z - 1);
			if (veins.containsKey(key)) veins.remove(key);
			key = (vein.x) + "_" + (vein.z - 1);
			if (veins.containsKey(key)) veins.remove(key);
			key = (vein.x+1) + "_" + (vein.z - 1);
			if (veins.containsKey(key)) veins.remove(key);
			
			key = (vein.x-1) + "_" + (vein.z);
			if (veins.containsKey(key)) veins.remove(key);
			key = (vein.x+1) + "_" + (vein.z);
			if (veins.containsKey(key)) veins.remove(key);
			
			key = (vein.x-1) + "_" + (vein.z + 1);
			if (veins.containsKey(key)) veins.remove(key);
			key = (vein.x) + "_" + (vein.z + 1);
			if (veins.containsKey(key)) veins.remove(key);
			key = (vein.x+1) + "_" + (vein.z + 1);
			if (veins.containsKey(key)) veins.remove(key);
		}
	}

	/**
	 * Registers the per-tick hook and starts zCalc. game is still null here, so run() returns at
	 * once. OnTickInGame starts a new thread only when threading is set.
	 */
	public mod_EllianDetector() {
		ModLoader.SetInGameHook(this, true, false);
		instance = this;
		threading = false;
		zCalc.start();

		map[0] = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
		map[1] = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
		map[2] = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB);
		map[3] = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
		// Properties format: ZoomKey, MaterialKey and DistanceKey hold LWJGL key names, Distance
		// holds an int and Bigger holds a float. These keys are removed once read, and every
		// remaining entry is read as Name=blockId.
		settingsFile = new File(getAppDir("minecraft"), "EllianDetector.settings");
		BufferedReader in;
		PrintWriter out;
		try {
			if (settingsFile.exists()) {
				Properties settings = new Properties();
				in = new BufferedReader(new FileReader(settingsFile));
				settings.load(in);
				in.close();
				
				if (settings.containsKey(MATERIAL_KEY)) {
					materialKey = Keyboard.getKeyIndex(settings.getProperty(MATERIAL_KEY));
					settings.remove(MATERIAL_KEY);
				}
				if (settings.containsKey(ZOOM_KEY)) {
					zoomKey = Keyboard.getKeyIndex(settings.getProperty(ZOOM_KEY));
					settings.remove(ZOOM_KEY);
				}
				if (settings.containsKey(DISTANCE_KEY)) {
					distanceKey = Keyboard.getKeyIndex(settings.getProperty(DISTANCE_KEY));
					settings.remove(DISTANCE_KEY);
				}
				if (settings.containsKey(DISTANCE)) {
					distance = Integer.parseInt(settings.getProperty(DISTANCE));
					settings.remove(DISTANCE);
				}
				if (settings.containsKey(BIGGER)) {
					bigger = Float.parseFloat(settings.getProperty(BIGGER));
					settings.remove(BIGGER);
				}
				if (settings.size() > 0) {
					for (Object key : settings.keySet()) {
						// For example, "Gold=14" adds id 14 under the name "Gold". A value that is
						// not a number throws and ends loading at that point, which the catch
						// below reports.
						materials.put(Integer.parseInt(settings.getProperty((String)key)), (String)key);
					}
				}
			} else {
				materials.put(MAT_DIAMOND, "Diamond");
				materials.put(MAT_IRON, "Iron");
				// When no file exists, one is written with the zoom key, the material key and the
				// two default materials. Distance, DistanceKey and Bigger keep their field
				// defaults.
				out = new PrintWriter(new FileWriter(settingsFile));
				out.println(ZOOM_KEY + "=B");
				out.println(MATERIAL_KEY + "=N");
				out.println("Diamond=" + MAT_DIAMOND);
				out.println("Iron=" + MAT_IRON);
				out.close();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}		
		// Defaults are added when the file lists no materials or a bad number ends loading, because
		// the next() call below needs at least one entry.
		if(materials.size() == 0) {
			materials.put(MAT_DIAMOND, "Diamond");
			materials.put(MAT_IRON, "Iron");
		}
		// The first key in HashMap order becomes the starting material.
		material = materials.keySet().iterator().next();
		for (int i = 0; i < blockColors.length; i++) {
			blockColors[i] = 0xFF00FF;
		}
		
		// The same field now points at the colour file. The file is read to override the built-in
		// colours and then always rewritten. The rewrite lists every id whose colour is not
		// 0xFF00FF, as lowercase hex without leading zeros, for example "Block:1:686868".
		settingsFile = new File(getAppDir("minecraft"), "materialsColours.txt");
		blockColors[1] = 0x686868; // stone
		blockColors[2] = 0x74B44A; // grass
		blockColors[3] = 0x79553A; // dirt
		blockColors[4] = 0x959595; // cobblestone
		blockColors[5] = 0xBC9862; // wood
		blockColors[6] = 0x946428; // sapling
		blockColors[7] = 0x333333; // bedrock
		blockColors[8] = 0x3256FF; // water
		blockColors[9] = 0x3256FF; // stationary water
		blockColors[10] = 0xD96514; // lava
		blockColors[11] = 0xD96514; // stationary lava
		blockColors[12] = 0xDDD7A0;
		blockColors[13] = 0x747474;
		blockColors[14] = 0xFEFB5D; // gold ore
		blockColors[15] = 0xE9E9E9; // iron ore
		blockColors[16] = 0x720000; // coal
		blockColors[17] = 0x342919; // log
		blockColors[18] = 0x164D0C; // leaves
		blockColors[19] = 0xE5E54E;
		blockColors[20] = 0xFFFFFF;
		blockColors[24] = 0xC6BD6D; // sandstone
		blockColors[35] = 0xF1F1F1; // wool
		blockColors[37] = 0xF1F902; // flowers
		blockColors[38] = 0xF7070F; // rose
		blockColors[39] = 0x916D55; // brown mushroom
		blockColors[40] = 0x9A171C; // red mushroom
		blockColors[41] = 0xFEFB5D; // gold block
		blockColors[42] = 0xE9E9E9; // iron block
		blockColors[43] = 0xA8A8A8; // slab
		blockColors[44] = 0xA8A8A8; // slab
		blockColors[45] = 0xAA543B; // brick
		blockColors[46] = 0xDB441A; // TNT
		blockColors[47] = 0xB4905A; // Books
		blockColors[48] = 0x1F471F; // mossy cobblestone
		blockColors[49] = 0x101018; // obsidian
		blockColors[50] = 0xFFD800;//torch
		blockColors[51] = 0xC05A01;//fire
		blockColors[52] = 0x265F87;//mob spawner
		blockColors[53] = 0xBC9862;//wooden stair
		blockColors[54] = 0x8F691D;//chest
		blockColors[55] = 0x480000;//redstone wire
		blockColors[56] = 0x82E4E0;//diamond ore
		blockColors[57] = 0x82E4E0;//diamond block
		blockColors[58] = 0xA26B3E;//craft table
		blockColors[59] = 0x00E210;//seeds
		blockColors[60] = 0x633F24;//farmland
		blockColors[61] = 0x747474;//fur
		blockColors[62] = 0x747474;//fur
		blockColors[63] = 0xB4905A; // sign
		blockColors[64] = 0x7A5B2B;//wooden door
		blockColors[65] = 0xAC8852;//ladders
		blockColors[66] = 0xA4A4A4;//rails
		blockColors[67] = 0x9E9E9E;//stair
		blockColors[68] = 0x9F844D;//wall sign
		blockColors[69] = 0x695433;//lever
		blockColors[70] = 0x8F8F8F;//stone pressureplate
		blockColors[71] = 0xC1C1C1;//iron door
		blockColors[72] = 0xBC9862;//wooden pressureplate
		blockColors[73] = 0x960200;//redstone ore
		blockColors[74] = 0x960200;//glowing redstone ore
		blockColors[75] = 0x290000;//redstone torch
		blockColors[76] = 0xFD0000;//lit redstone torch
		blockColors[77] = 0x747474;//button
		blockColors[78] = 0xFBFFFF;//snow
		blockColors[79] = 0x8EBFFF;//ice
		blockColors[80] = 0xFFFFFF;//snow block
		blockColors[81] = 0x11801E;//cactus
		blockColors[82] = 0xFFFFFF;//clay block
		blockColors[83] = 0xA1A7B2;//reed
		blockColors[84] = 0xAADB74;//jukebox
		blockColors[85] = 0x9B664B;//fence
		blockColors[86] = 0xBC9862;//pumpkin
		blockColors[87] = 0x582218;//hell stone
		blockColors[88] = 0x996731;//slow sand
		blockColors[89] = 0xCDA838;//light stone
		blockColors[90] = 0x732486;//portal
		blockColors[91] = 0xFFC88D;//jack-o-lantern
		try {
			if (settingsFile.exists()) {
				String sCurrentLine;
				in = new BufferedReader(new FileReader(settingsFile));
				// Lines must have the form Block:id:hexcolour. A bad number or an id outside
				// 0..255 only skips that line.
				while ((sCurrentLine = in.readLine()) != null) {
					String[] curLine = sCurrentLine.split(":");
					try {
						if (curLine[0].equals("Block") && curLine.length == 3) {
							blockColors[Integer.parseInt(curLine[1])] = Integer
									.parseInt(curLine[2], 16);
						}
					} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
						e.printStackTrace();
					}
				}
				in.close();
			}
			out = new PrintWriter(new FileWriter(settingsFile));
			for (int i = 0; i < blockColors.length; i++) {
				if (blockColors[i] != 0xFF00FF) {
					out.println("Block:" + i + ":"
							+ Integer.toHexString(blockColors[i]));
					
				}
			}
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Nearest-neighbour scaling. A factor of 1.5 turns a 64-pixel image into 96 pixels, and result
	 * pixel 95 reads source pixel (int)(95 / 1.5) = 63.
	 */
	private BufferedImage zoom(BufferedImage source, double zoomValue) {
		if (source == null)
			return null;
		BufferedImage result = new BufferedImage((int) (source.getWidth() * zoomValue), (int) (source.getHeight() * zoomValue), source.getType());
		for (int x = 0; x < result.getWidth(); x++) {
			for (int y = 0; y < result.getHeight(); y++) {
				result.setRGB(x, y, source.getRGB((int)(x / zoomValue), (int)(y / zoomValue)));
			}
		}
		return result;
	}

	/**
	 * Every frame deletes the previous texture and uploads the current map image again, so a
	 * finished scan appears on the next frame. Whatever the zoom, the image is stretched onto the
	 * same 64*bigger square, so a higher zoom index shows more blocks per unit.
	 */
	private void renderMap(int scWidth) {
		GL11.glDisable(GL11.GL_DEPTH_TEST);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glDepthMask(false);
		GL11.glColor4f(1, 1, 1, 1);
		Vein vein;
		if (!hide) {
			// free the previous map texture
			if (mapTexture != 0)
				deleteTexture(mapTexture);
			GL11.glPushMatrix();
			GL11.glTranslatef(0.0F, 100.0F, 0.0F);
			if (bigger != 1.0F)
				mapTexture = uploadTexture(zoom(map[zoom],bigger));
			else
				mapTexture = uploadTexture(map[zoom]);

			// Moves the map square's centre, at (scWidth - 32*bigger, 5 + 32*bigger), to the
			// origin, rotates by direction + 90 and moves it back, so the map turns about its own
			// centre.
			GL11.glTranslatef(scWidth - (32.0F * bigger), 5.0F + (32.0F * bigger),  0.0F);
			GL11.glRotatef(direction + 90, 0.0f, 0.0f, 1.0f);
			GL11.glTranslatef(-(scWidth - (32.0F * bigger)), -(5.0F + (32.0F * bigger)),  0.0F);

			if (zoom == 0)
				GL11.glTranslatef(-1.1F,-0.8F, 0.0F);
			else
				GL11.glTranslatef(-0.5F,-0.5F, 0.0F);
			drawPre();
			addMapSquare(scWidth);
			drawPost();
			GL11.glPopMatrix();
			GL11.glColor3f(1.0F, 1.0F, 1.0F);
			// This second 100-unit offset applies to the overlay, the letters and the markers, and
			// is removed at the end of the method.
			GL11.glTranslatef(0.0F, 100.0F, 0.0F);
			
			drawRound(scWidth);
			
			drawDirections(scWidth);
			
			for (int i = 0; i < veins.size() ; i++) {
				vein = (Vein)veins.values().toArray()[i];
				int wayX = xCoord() - vein.x;
				int wayZ = zCoord() - vein.z;
				
				float bearing = (float)Math.toDegrees(Math.atan2(wayX, wayZ));
				
				// Screen distance of the vein. For example, a vein 10 blocks away draws 20*bigger
				// units from the centre at zoom 0, 10*bigger at zoom 1 and 5*bigger at zoom 2.
				// Only veins closer than 31*bigger are drawn.
				double hypot = (bigger * Math.sqrt(wayX * wayX + wayZ * wayZ)) / (Math.pow(2,zoom)/2);
				
				double radius = 31.0 * bigger;

				if (hypot < radius) {
					try {
						GL11.glPushMatrix();
						GL11.glColor3f(1.0F, 1.0F, 1.0F);
						// The texture follows the height difference. Above 10 uses aboveabove, 1
						// to 10 uses above, 0 uses same, and the negative ranges use below and
						// belowbelow.
						if (vein.direction > 0) {
							if (vein.direction > 10)
								bindTexture(getTexture("/aboveabove.png"));
							else
								bindTexture(getTexture("/above.png"));
						} else if (vein.direction < 0) {
							if (vein.direction < -10)
								bindTexture(getTexture("/belowbelow.png"));
							else
								bindTexture(getTexture("/below.png"));
						} else {
							bindTexture(getTexture("/same.png"));
						}
						// Taken together, these transforms move the square by a vector of length
						// hypot at angle -bearing + direction + 180 without rotating it. The
						// marker texture is drawn over the full 64*bigger square, displaced by
						// that vector.
						GL11.glTranslatef(scWidth - (32.0F * bigger), 5.0F + (32.0F * bigger), 0.0F);
						GL11.glRotatef(-bearing + direction + 180 , 0, 0, 1);
						GL11.glTranslated(0, -hypot, 0);
						GL11.glRotatef(-(-bearing + direction + 180 ), 0, 0, 1);
						GL11.glTranslated(0, hypot, 0);
						GL11.glTranslatef(-(scWidth - (32.0F * bigger)), -(5.0F + (32.0F * bigger)), 0.0F);
						GL11.glTranslated(0, -hypot, 0);
						drawPre();
						addMapSquare(scWidth);
						drawPost();
					} catch(Exception e) {
						message = "Error: waypoint overlay not found!";
						e.printStackTrace();
					} finally {
						GL11.glPopMatrix();
					}
				} else {
					radius = 10.0;
				}
			}
			GL11.glTranslatef(0.0F,-100.0F,0.0F);
		}
	}
	
	private void drawRound(int width)
	{
		try {
			bindTexture(getTexture("/mat_roundmap.png"));
			drawPre();
			addMapSquare(width);
			drawPost();
		} catch (Exception e) {
			message = "Error: minimap overlay not found!";
		}
	}
	/**
	 * Draws a 64*bigger quad whose right edge is at width and whose top is at 5, with texture
	 * coordinates running from 0 to 1 across it. The map, the overlay and the markers all use this
	 * quad.
	 */
	private void addMapSquare(int width)
	{
		addVertex(width - (64.0D * bigger), 5.0D + (64.0F * bigger), 1, 0, 1); // the first two values control the position of the minimap
		addVertex(width, 5.0D + (64.0F * bigger), 1, 1, 1);
		addVertex(width, 5.0D, 1, 1, 0);
		addVertex(width - (64.0D * bigger), 5.0D, 1, 0, 0);	
	}
	
	/**
	 * Each label is drawn at half scale, so its screen coordinates are doubled (width * 2). The
	 * letters sit on a circle of radius 64*bigger in half-scale units, a quarter turn apart, and
	 * turn with direction.
	 */
	private void drawDirections(int width)
	{
		//North
		GL11.glPushMatrix();
		GL11.glScalef(0.5F,0.5F,1);
		GL11.glTranslated((64.0f * bigger) * Math.sin(Math.toRadians(-(direction - 90.0))), (64.0f * bigger) * Math.cos(Math.toRadians(-(direction - 90.0))), 0);
		drawText("N", (int)(width * 2 - bigger * 66.0F), (int)(bigger * 70.0F), 0xFFFFFF);
		GL11.glPopMatrix();
		
		//East
		GL11.glPushMatrix();
		GL11.glScalef(0.5F,0.5F,1);
		GL11.glTranslated(bigger * 64.0 * Math.sin(Math.toRadians(-(direction))), bigger * 64.0 * Math.cos(Math.toRadians(-(direction))), 0);
		drawText("E", (int)(width * 2 - bigger * 66.0F), (int)(bigger * 70.0F), 0xFFFFFF);
		GL11.glPopMatrix();
		
		//South
		GL11.glPushMatrix();
		GL11.glScalef(0.5F,0.5F,1);
		GL11.glTranslated((64.0f * bigger) * Math.sin(Math.toRadians(-(direction + 90.0))), (64.0f * bigger) * Math.cos(Math.toRadians(-(direction + 90.0))), 0);
		drawText("S", (int)(width * 2 - bigger * 66.0F), (int)(bigger * 70.0F), 0xFFFFFF);
		GL11.glPopMatrix();
		
		//West
		GL11.glPushMatrix();
		GL11.glScalef(0.5F,0.5F,1);
		GL11.glTranslated(bigger * 64.0f * Math.sin(Math.toRadians(-(direction + 180.0))), bigger * 64.0F * Math.cos(Math.toRadians(-(direction + 180.0))), 0);
		drawText("W", (int)(width * 2 - bigger * 66.0F), (int)(bigger * 70.0F), 0xFFFFFF);
		GL11.glPopMatrix();
		
		GL11.glPushMatrix();
		GL11.glScalef(0.5F,0.5F,1);
		// sin(0) and cos(0) put the zoom label below the centre, and cos(180) = -1 below puts the
		// material name above it.
		GL11.glTranslated(bigger * 64.0f * Math.sin(Math.toRadians(0)) - 12.0d, (64.0f * bigger) * Math.cos(Math.toRadians(0)) + 7.0d, 0);
		String str = "Zoom ";
		// The labels read relative to zoom 2: zoom 2 scans 128 columns across the square, so zoom
		// 1 shows 2x and zoom 0 shows 4x.
		if (zoom == 2)
			str += "1x";
		else if (zoom == 1)
			str += "2x";
		else if (zoom == 0)
			str += "4x";
		drawText(str, (int)(width * 2 - bigger * 66.0F), (int)(bigger * 70.0F), 0xFFFFFF);
		GL11.glPopMatrix();
		
		GL11.glPushMatrix();
		GL11.glScalef(0.5F,0.5F,1);
		GL11.glTranslated((bigger * 64.0f) * Math.sin(Math.toRadians(180)) - 12.0d, (64.0f * bigger) * Math.cos(Math.toRadians(180))- 10.0d, 0);
		drawText(materials.get(material), (int)(width * 2 - bigger * 66.0F), (int)(bigger * 70.0F), 0xFFFFFF);
		GL11.glPopMatrix();
	}

	/**
	 * Cycles 2, 1, 0, then hides the map, and the next press shows it again at 2. Every accepted
	 * press forces a rescan and starts a 20-tick debounce.
	 */
	private void SetZoom() {
		if (keyDelay > 0)
			return;

		if (zoom == 0) {
			if (!hide) {
				hide = true;
				message = "Hide detector minimap";
			} else {
				hide = false;
				zoom = 2;
				message = "Zoom Level: (1.0x)";
			}
		} else if (zoom == 2) {
			zoom = 1;
			message = "Zoom Level: (2.0x)";
		} else if (zoom == 1) {
			zoom = 0;
			message = "Zoom Level: (4.0x)";
		}
		timer = 500; //force a refresh
		keyDelay = 20;
	}
	
	private void SetFiltered()
	{
		if (keyDelay > 0)
			return;
		if (isFiltered) {
			isFiltered = false;
			message = "Distapie filter: OFF";
		} else {
			isFiltered = true;
			message = "Distapie filter: ON";
		}
		keyDelay = 20;
	}
	
	/**
	 * Steps to the next id in keySet order and wraps to the first. Keys are unique and the next
	 * key has already been consumed, so a press advances exactly one step. timer is not touched
	 * here, so the new id is searched on the next rescan triggered by movement or timer.
	 */
	private void SetMaterial() {
		if (keyDelay > 0)
			return;
		Set<Integer> sets = materials.keySet();
		Iterator<Integer> iter = sets.iterator();
		while (iter.hasNext()) {
			Integer mat = iter.next();
			if (mat == material) {
				if (iter.hasNext()) {
					material = iter.next();
					message = "Material: " + materials.get(material);
				}
				else {
					material = sets.iterator().next();
				}
				message = "Material: " + materials.get(material);
			}
		}
		keyDelay = 20;
	}
	
	public String Version() {
		return "1.14 - " + zmodver;
	}
}

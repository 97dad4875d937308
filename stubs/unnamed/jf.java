package unnamed;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

/** Stand-in for the game's texture manager. */
public class jf {
	private final HashMap<String, Integer> loaded = new HashMap<String, Integer>();

	/** The texture of a PNG on the classpath, loaded once; a missing one throws. */
	public int b(String path) {
		Integer texture = loaded.get(path);
		if (texture == null) {
			try {
				texture = a(ImageIO.read(jf.class.getResourceAsStream(path)));
			} catch (Exception e) {
				throw new RuntimeException("texture not found: " + path, e);
			}
			loaded.put(path, texture);
		}
		return texture;
	}

	/** Uploads the image as a new texture and leaves it bound. */
	public int a(BufferedImage image) {
		int width = image.getWidth(), height = image.getHeight();
		int[] argb = image.getRGB(0, 0, width, height, null, 0, width);
		ByteBuffer pixels = BufferUtils.createByteBuffer(width * height * 4);
		for (int pixel : argb)
			pixels.put((byte) (pixel >> 16)).put((byte) (pixel >> 8)).put((byte) pixel).put((byte) (pixel >>> 24));
		pixels.flip();
		int texture = GL11.glGenTextures();
		b(texture);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
		GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, width, height, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
		return texture;
	}

	/** Deletes a texture. */
	public void a(int texture) {
		GL11.glDeleteTextures(texture);
	}

	public void b(int texture) {
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
	}
}

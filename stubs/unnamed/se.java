package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/** Stand-in for the game's font: AWT draws the text into an image that is shown as a quad. */
public class se {
	private static final Font FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 8);
	private static final FontMetrics METRICS = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(FONT);
	private final jf textures;

	public se(jf textures) {
		this.textures = textures;
	}

	/** Draws text with its top left at x, y in the colour rgb. */
	public void a(String text, int x, int y, int rgb) {
		int width = Math.max(1, METRICS.stringWidth(text)), height = METRICS.getHeight();
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setFont(FONT);
		g.setColor(new Color(rgb));
		g.drawString(text, 0, METRICS.getAscent());
		g.dispose();
		int texture = textures.a(image);
		ns.a.b();
		ns.a.a(x, y + height, 0, 0, 1);
		ns.a.a(x + width, y + height, 0, 1, 1);
		ns.a.a(x + width, y, 0, 1, 0);
		ns.a.a(x, y, 0, 0, 0);
		ns.a.a();
		textures.a(texture);
	}
}

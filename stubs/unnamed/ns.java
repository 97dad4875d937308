package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.opengl.GL11;

/** Stand-in for the game's tessellator: gathers textured quad vertices and draws them. */
public class ns {
	public static final ns a = new ns();
	private final List<double[]> vertices = new ArrayList<double[]>();

	/** Starts a batch of quads. */
	public void b() {
		vertices.clear();
	}

	public void a(double x, double y, double z, double u, double v) {
		vertices.add(new double[] { x, y, z, u, v });
	}

	/** Draws the batch. */
	public void a() {
		GL11.glBegin(GL11.GL_QUADS);
		for (double[] vertex : vertices) {
			GL11.glTexCoord2d(vertex[3], vertex[4]);
			GL11.glVertex3d(vertex[0], vertex[1], vertex[2]);
		}
		GL11.glEnd();
	}
}

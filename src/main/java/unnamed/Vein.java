package unnamed;

/** A vein of the chosen material: its column and its height relative to the player. */
public class Vein {
	public int x, z, direction;

	public Vein(String letter, int x, int z, int direction) {
		this.x = x;
		this.z = z;
		this.direction = direction;
	}
}

package unnamed;

import net.minecraft.client.Minecraft;

/** Stand-in for one of the game's screens. */
public class cf extends Minecraft.Screen {
}

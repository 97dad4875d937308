package unnamed;

import net.minecraft.client.Minecraft;

/** Stand-in for ModLoader's mod base class: only what the mod overrides. */
public abstract class BaseMod {
	public void OnTickInGame(Minecraft mc) {
	}

	public abstract String Version();
}

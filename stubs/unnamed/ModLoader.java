package unnamed;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

/** Stand-in for ModLoader: loads mods by class name and calls their in-game hooks every frame. */
public class ModLoader {
	private static final List<BaseMod> hooks = new ArrayList<BaseMod>();

	public static BaseMod load(String className) throws Exception {
		BaseMod mod = (BaseMod) Class.forName(className).getDeclaredConstructor().newInstance();
		System.out.println("ModLoader: " + mod.getClass().getSimpleName() + " " + mod.Version());
		return mod;
	}

	/** useClock asks for game ticks instead of frames; this stand-in has frames only. */
	public static void SetInGameHook(BaseMod mod, boolean enable, boolean useClock) {
		hooks.remove(mod);
		if (enable)
			hooks.add(mod);
	}

	public static void OnTick(Minecraft mc) {
		for (BaseMod mod : hooks)
			mod.OnTickInGame(mc);
	}
}

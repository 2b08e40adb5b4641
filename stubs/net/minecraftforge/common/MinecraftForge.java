// Stand-in for Forge's MinecraftForge: the one event bus that the mod and the stand-in server share.
package net.minecraftforge.common;

import net.minecraftforge.fml.common.eventhandler.EventBus;

public class MinecraftForge {
    public static final EventBus EVENT_BUS = new EventBus();
}

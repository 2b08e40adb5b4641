/*
 * Declares the mod, which loads after narutomod. The constructor attaches the three event handlers
 * and the shrine world generator once, and serverStarting hands each server start to
 * ToadSageCommandRegistrar for command registration.
 */
package com.jaltetro.toadsage;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLServerStartingEvent;
import net.minecraftforge.fml.common.registry.GameRegistry;

/**
 * Mod entry point. Registers the quest, shrine NPC and locate handlers, the
 * shrine world generator, and the server commands.
 */
@Mod(modid = ToadSageQuestMod.MODID,
     name = ToadSageQuestMod.NAME,
     version = ToadSageQuestMod.VERSION,
     dependencies = "required-after:narutomod")
public class ToadSageQuestMod {

    public static final String MODID = "dansdsagetraining";
    public static final String NAME = "Dan's D Sage Training";
    public static final String VERSION = "1.2";

    @Mod.EventHandler
    public void serverStarting(FMLServerStartingEvent event) {
        ToadSageCommandRegistrar.register(event);
    }

    public ToadSageQuestMod() {
        MinecraftForge.EVENT_BUS.register(new QuestHandler());
        MinecraftForge.EVENT_BUS.register(new ShrineNpcHandler());
        MinecraftForge.EVENT_BUS.register(new LocateCommandHandler());
        // The weight 20 places this generator in the ordering Forge applies among all registered
        // world generators.
        GameRegistry.registerWorldGenerator(new ShrineWorldGenerator(), 20);
    }
}

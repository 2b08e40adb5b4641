// Stand-in for Forge's ForgeRegistries: the vanilla blocks and sounds and the NarutoMod items the mod looks up.
package net.minecraftforge.fml.common.registry;

import net.minecraft.block.Block;
import net.minecraft.item.Item;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundEvent;
import net.minecraftforge.registries.ForgeRegistry;
import net.narutomod.item.ItemSenjutsu;
import net.narutomod.item.ItemSummoningContract;
import net.narutomod.item.ItemWhiteZetsuFlesh;

public class ForgeRegistries {
    /**
     * Only the entries below exist. An unknown name gives null here, where Forge's block registry
     * falls back to air.
     */
    public static final ForgeRegistry<Block> BLOCKS = new ForgeRegistry<Block>();
    public static final ForgeRegistry<Item> ITEMS = new ForgeRegistry<Item>();
    public static final ForgeRegistry<SoundEvent> SOUND_EVENTS = new ForgeRegistry<SoundEvent>();

    private static final String[] COLORS = { "white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray",
            "silver", "cyan", "purple", "blue", "brown", "green", "red", "black" };

    static {
        block("air", null);
        block("bedrock", null);
        block("dirt", null);
        block("grass", null);
        block("cobblestone", null);
        block("mossy_cobblestone", null);
        block("glowstone", null);
        block("water", null);
        block("waterlily", null);
        block("fence", null);
        block("cobblestone_wall", "variant", "cobblestone", "mossy_cobblestone");
        block("stonebrick", "variant", "stonebrick", "mossy_stonebrick", "cracked_stonebrick", "chiseled_stonebrick");
        block("planks", "variant", "oak", "spruce", "birch", "jungle", "acacia", "dark_oak");
        block("log", "variant", "oak", "spruce", "birch", "jungle");
        block("leaves", "variant", "oak", "spruce", "birch", "jungle");
        block("stained_hardened_clay", "color", COLORS);
        block("carpet", "color", COLORS);
        ITEMS.register(new ResourceLocation("narutomod", "whitezetsuflesh"), ItemWhiteZetsuFlesh.block);
        ITEMS.register(new ResourceLocation("narutomod", "senjutsu"), ItemSenjutsu.block);
        ITEMS.register(new ResourceLocation("narutomod", "summoning_contract"), ItemSummoningContract.block);
        // Only these three sounds exist here; Minecraft registers every vanilla sound.
        for (String sound : new String[] { "block.enchantment_table.use", "block.portal.trigger", "entity.player.levelup" }) {
            ResourceLocation id = new ResourceLocation(sound);
            SOUND_EVENTS.register(id, new SoundEvent(id));
        }
    }

    private static void block(String path, String property, String... values) {
        BLOCKS.register(new ResourceLocation(path), new Block(property, values));
    }
}

// Stand-in for NarutoMod's ItemSummoningContract: the summoning contract item and its toad summoning.
package net.narutomod.item;

import net.minecraft.item.Item;

public class ItemSummoningContract {
    public static final Item block = new ItemJutsu.Base();
    public static final ItemJutsu.JutsuEnum SUMMONTOAD = new ItemJutsu.JutsuEnum("summontoad");
}

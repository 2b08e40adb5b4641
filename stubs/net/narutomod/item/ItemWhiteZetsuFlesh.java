// Stand-in for NarutoMod's ItemWhiteZetsuFlesh: the White Zetsu Flesh item.
package net.narutomod.item;

import net.minecraft.item.Item;

public class ItemWhiteZetsuFlesh {
    public static final Item block = new Item();
}

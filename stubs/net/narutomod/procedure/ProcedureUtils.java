// Stand-in for NarutoMod's ProcedureUtils: the first non-empty stack of an item a player carries, or null.
package net.narutomod.procedure;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

public class ProcedureUtils {
    public static ItemStack getMatchingItemStack(EntityPlayer player, Item item) {
        for (ItemStack stack : player.inventory.mainInventory) {
            if (!stack.isEmpty() && stack.getItem() == item) return stack;
        }
        return null;
    }
}

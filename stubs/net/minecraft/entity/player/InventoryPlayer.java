// Stand-in for Minecraft's InventoryPlayer: 36 slots; an added stack tops up untagged stacks of its item, then takes a free slot.
package net.minecraft.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

public class InventoryPlayer {
    public final List<ItemStack> mainInventory = new ArrayList<ItemStack>();

    public boolean addItemStackToInventory(ItemStack stack) {
        for (ItemStack s : mainInventory) {
            if (stack.isEmpty()) return true;
            // Tagged stacks never merge here; Minecraft merges stacks whose tags are equal.
            if (s.isEmpty() || s.getItem() != stack.getItem() || s.getTagCompound() != null || stack.getTagCompound() != null) continue;
            int moved = Math.min(stack.getCount(), s.getItem().getItemStackLimit() - s.getCount());
            s.setCount(s.getCount() + Math.max(0, moved));
            stack.shrink(Math.max(0, moved));
        }
        if (stack.isEmpty()) return true;
        for (int i = 0; i < mainInventory.size(); i++) {
            if (mainInventory.get(i).isEmpty()) {
                mainInventory.set(i, stack);
                return true;
            }
        }
        if (mainInventory.size() >= 36) return false;
        mainInventory.add(stack);
        return true;
    }

    /** Removes up to removeCount of the item (the stand-in's items have no metadata), only those with that tag unless it is null. */
    public int clearMatchingItems(Item item, int meta, int removeCount, NBTTagCompound itemNBT) {
        int removed = 0;
        for (ItemStack s : mainInventory) {
            if (removed >= removeCount) break;
            if (s.isEmpty() || s.getItem() != item || itemNBT != null && !itemNBT.equals(s.getTagCompound())) continue;
            int n = Math.min(s.getCount(), removeCount - removed);
            s.shrink(n);
            removed += n;
        }
        return removed;
    }
}

// Stand-in for Minecraft's Item: an item kind and how many fit in one stack.
package net.minecraft.item;

public class Item {
    protected int maxStackSize = 64;

    public int getItemStackLimit() {
        return maxStackSize;
    }
}

// Stand-in for NarutoMod's ItemJutsu: a jutsu item whose owner and jutsu are kept in the stack's tag.
package net.narutomod.item;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

public class ItemJutsu {
    public static class JutsuEnum {
        public final String name;

        public JutsuEnum(String name) {
            this.name = name;
        }
    }

    public static class Base extends Item {
        public Base() {
            maxStackSize = 1;
        }

        public void setOwner(ItemStack stack, EntityLivingBase owner) {
            tag(stack).setString("OwnerId", owner.getUniqueID().toString());
        }

        public void enableJutsu(ItemStack stack, JutsuEnum jutsu, boolean enable) {
            tag(stack).setBoolean(jutsu.name + "Enabled", enable);
        }

        public void setCurrentJutsu(ItemStack stack, JutsuEnum jutsu) {
            tag(stack).setString("CurrentJutsu", jutsu.name);
        }

        protected static NBTTagCompound tag(ItemStack stack) {
            if (stack.getTagCompound() == null) stack.setTagCompound(new NBTTagCompound());
            return stack.getTagCompound();
        }
    }
}

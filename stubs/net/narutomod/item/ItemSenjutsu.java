// Stand-in for NarutoMod's ItemSenjutsu: the Senjutsu item, its sage type, Sage Mode, and the platform a meditating player sits on.
package net.narutomod.item;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

public class ItemSenjutsu {
    public static final Item block = new RangedItem();
    public static final ItemJutsu.JutsuEnum SAGEMODE = new ItemJutsu.JutsuEnum("sagemode");

    public enum Type { TOAD }

    public static class RangedItem extends ItemJutsu.Base {
        public void setSageType(ItemStack stack, Type type) {
            tag(stack).setString("SageType", type.name());
        }
    }

    /** Seats the one it is made for; it goes away when they get off. */
    public static class EntitySitPlatform extends Entity {
        public EntitySitPlatform(EntityLivingBase summoner) {
            super(summoner.world, "Sit Platform");
            setPosition(summoner.posX, summoner.posY, summoner.posZ);
            summoner.startRiding(this);
        }

        @Override
        protected void removePassenger(Entity passenger) {
            setDead();
        }
    }
}

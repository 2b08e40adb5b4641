// Stand-in for Minecraft's EntityPlayer (with what EntityPlayerMP adds): inventory, advancements, and chat printed as [NAME] text.
package net.minecraft.entity.player;

import java.util.UUID;

import net.minecraft.advancements.PlayerAdvancements;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.World;

public class EntityPlayer extends EntityLivingBase {
    public final InventoryPlayer inventory = new InventoryPlayer();
    private final PlayerAdvancements advancements = new PlayerAdvancements(this);

    public EntityPlayer(World world, String name, UUID uuid) {
        super(world, name, 20F);
        entityUniqueID = uuid;
    }

    @Override
    public void sendMessage(ITextComponent component) {
        // This stub prints the text with colour codes stripped, while Minecraft's server player
        // sends it to the client as a chat packet.
        System.out.println("[" + getName() + "] " + component.getUnformattedText().replaceAll("\u00a7.", ""));
    }

    public PlayerAdvancements getAdvancements() {
        return advancements;
    }
}

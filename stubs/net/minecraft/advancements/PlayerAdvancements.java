// Stand-in for Minecraft's PlayerAdvancements: one player's progress; a completed advancement is announced to every player.
package net.minecraft.advancements;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.text.TextComponentString;

public class PlayerAdvancements {
    private final EntityPlayer player;
    private final Map<Advancement, AdvancementProgress> progress = new HashMap<Advancement, AdvancementProgress>();

    public PlayerAdvancements(EntityPlayer player) {
        this.player = player;
    }

    public AdvancementProgress getProgress(Advancement advancement) {
        AdvancementProgress p = progress.get(advancement);
        if (p == null) progress.put(advancement, p = new AdvancementProgress(advancement.getCriteria()));
        return p;
    }

    public boolean grantCriterion(Advancement advancement, String criterion) {
        AdvancementProgress p = getProgress(advancement);
        if (!p.grantCriterion(criterion)) return false;
        if (p.isDone()) {
            // This stub announces every completed advancement to all players, while Minecraft
            // announces only advancements whose display asks for it, and only when
            // announceAdvancements is on.
            for (EntityPlayer other : player.getServer().getPlayerList().getPlayers()) {
                other.sendMessage(new TextComponentString(player.getName() + " has made the advancement [" + advancement.getTitle() + "]"));
            }
        }
        return true;
    }
}

// Stand-in for Minecraft's PlayerList: the players online.
package net.minecraft.server.management;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.EntityPlayer;

public class PlayerList {
    private final List<EntityPlayer> players = new ArrayList<EntityPlayer>();

    public List<EntityPlayer> getPlayers() {
        return players;
    }
}

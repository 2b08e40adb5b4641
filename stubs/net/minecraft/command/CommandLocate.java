// Stand-in for Minecraft's vanilla /locate: the flat stand-in world holds none of the vanilla structures.
package net.minecraft.command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;

public class CommandLocate implements ICommand {
    private static final String[] STRUCTURES = { "Stronghold", "Monument", "Village", "Mansion", "EndCity", "Fortress", "Temple", "Mineshaft" };

    @Override
    public String getName() {
        return "locate";
    }

    @Override
    public String getUsage(ICommandSender sender) {
        return "/locate <" + String.join("|", STRUCTURES) + ">";
    }

    @Override
    public List<String> getAliases() {
        return Collections.emptyList();
    }

    @Override
    public void execute(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        if (args.length != 1) throw new CommandException("Usage: " + getUsage(sender));
        // This stub always fails, while Minecraft's /locate searches the world and reports the
        // nearest structure's coordinates.
        throw new CommandException("Unable to locate that feature");
    }

    /** Every stand-in player is an operator. */
    @Override
    public boolean checkPermission(MinecraftServer server, ICommandSender sender) {
        // This stub lets any sender run it, unlike Minecraft, which requires permission level 2.
        return true;
    }

    @Override
    public List<String> getTabCompletions(MinecraftServer server, ICommandSender sender, String[] args, BlockPos targetPos) {
        List<String> matches = new ArrayList<String>();
        if (args.length != 1) return matches;
        for (String s : STRUCTURES) if (s.toLowerCase(Locale.ROOT).startsWith(args[0].toLowerCase(Locale.ROOT))) matches.add(s);
        return matches;
    }

    @Override
    public boolean isUsernameIndex(String[] args, int index) {
        return false;
    }

    @Override
    public int compareTo(ICommand other) {
        return getName().compareTo(other.getName());
    }
}

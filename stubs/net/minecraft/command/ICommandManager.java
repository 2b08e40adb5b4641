// Stand-in for Minecraft's ICommandManager: runs and completes command lines.
package net.minecraft.command;

import java.util.List;
import java.util.Map;

import net.minecraft.util.math.BlockPos;

public interface ICommandManager {
    int executeCommand(ICommandSender sender, String rawCommand);

    List<String> getTabCompletions(ICommandSender sender, String input, BlockPos pos);

    Map<String, ICommand> getCommands();
}

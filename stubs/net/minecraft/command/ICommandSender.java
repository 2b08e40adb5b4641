// Stand-in for Minecraft's ICommandSender: who runs a command and hears its answer.
package net.minecraft.command;

import net.minecraft.util.text.ITextComponent;

public interface ICommandSender {
    String getName();

    void sendMessage(ITextComponent component);
}

// Stand-in for Minecraft's NarrationElementOutput (net.minecraft.client.gui.narration): receives narration texts.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    void add(NarratedElementType type, Component text);
}

// Stand-in for Minecraft's Component (net.minecraft.network.chat): chat/display text (literal or translatable).
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

public interface Component extends Message, FormattedText {
    static MutableComponent m_237113_(String text) { return new MutableComponent(() -> text); }
    static MutableComponent m_237115_(String key) { return m_237110_(key); }
    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(() -> MutableComponent.translate(key, args)); }
}

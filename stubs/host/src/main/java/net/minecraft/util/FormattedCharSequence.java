// Stand-in for Minecraft's FormattedCharSequence (net.minecraft.util): one line of display text; the client's Font supplies the implementation.
package net.minecraft.util;

public interface FormattedCharSequence {}

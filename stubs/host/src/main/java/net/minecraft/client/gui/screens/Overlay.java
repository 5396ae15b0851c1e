// Stand-in for Minecraft's Overlay (net.minecraft.client.gui.screens): the loading overlay; the stand-in never shows one.
package net.minecraft.client.gui.screens;

public abstract class Overlay {}

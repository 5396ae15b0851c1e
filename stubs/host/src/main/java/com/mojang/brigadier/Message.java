// Stand-in for Brigadier's Message (com.mojang.brigadier): a text message.
package com.mojang.brigadier;

public interface Message {
    String getString();
}

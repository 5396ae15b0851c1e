/*
 * Turns reward data, given as JSON or as NBT text, into item stacks for icons. It returns the
 * empty stack whenever the item is unknown or any step throws, so callers never handle a failure.
 */
package nl.caltevel.armed.client;

import com.google.gson.JsonObject;

import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

final class RewardIcons {
    static ItemStack fromLoot(JsonObject loot) {
        try {
            var id = new ResourceLocation(loot.get("item").getAsString());
            if (!ForgeRegistries.ITEMS.containsKey(id)) return ItemStack.f_41583_;
            var stack = new ItemStack(ForgeRegistries.ITEMS.getValue(id));
            // Blank nbt is skipped, leaving the plain stack.
            if (loot.has("nbt") && !loot.get("nbt").getAsString().isBlank())
                stack.m_41751_(TagParser.m_129359_(loot.get("nbt").getAsString()));
            return stack;
        } catch (Exception ignored) { return ItemStack.f_41583_; }
    }

    static ItemStack fromNbt(String text) {
        try {
            return ItemStack.m_41712_(TagParser.m_129359_(text));
        } catch (Exception ignored) { return ItemStack.f_41583_; }
    }
}

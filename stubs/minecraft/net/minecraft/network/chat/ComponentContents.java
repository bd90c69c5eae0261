// Stand-in for Minecraft's ComponentContents (host: Minecraft): what a text component holds.
package net.minecraft.network.chat;

public interface ComponentContents {
    String text();
}

// Stand-in for Minecraft's literal text contents (host: Minecraft).
package net.minecraft.network.chat;

public record PlainTextContents(String text) implements ComponentContents {}

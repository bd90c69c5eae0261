// Stand-in for Minecraft's RegistryFriendlyByteBuf (host: Minecraft): the buffer play payloads are coded with.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source) { super(source); }
}

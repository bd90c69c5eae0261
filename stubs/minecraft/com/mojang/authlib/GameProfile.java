// Stand-in for authlib's GameProfile (host: Minecraft): a player's account, its id and name.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {}

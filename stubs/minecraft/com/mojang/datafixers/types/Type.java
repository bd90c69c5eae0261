// Stand-in for DataFixerUpper's Type (host: Minecraft's libraries); block entity types pass null.
package com.mojang.datafixers.types;

public abstract class Type<A> {}

// Stand-in for NeoForge's Dist (host: NeoForge).
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}

// Stand-in for Minecraft's ResourceLocation (host: Minecraft): a namespace:path identifier.
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {
    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    /** Parses "ns:path" (or "path" in the minecraft namespace); null when it has more than one colon. */
    public static ResourceLocation tryParse(String s) {
        String[] p = s.split(":", -1);
        if (p.length > 2) return null;
        return p.length == 1 ? new ResourceLocation("minecraft", p[0]) : new ResourceLocation(p[0], p[1]);
    }

    public String getNamespace() { return namespace; }
    public String getPath() { return path; }

    @Override
    public String toString() { return namespace + ":" + path; }
}

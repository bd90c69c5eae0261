// Stand-in for Minecraft's StateDefinition (host: Minecraft): the properties a block's states carry.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * add accepts duplicate, badly named or single-valued properties, which Minecraft's builder
 * rejects.
 */
public class StateDefinition<O, S> {
    private final List<Property<?>> properties;

    StateDefinition(List<Property<?>> properties) { this.properties = properties; }

    public List<Property<?>> getProperties() { return properties; }

    public static class Builder<O, S> {
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder<O, S> add(Property<?>... props) {
            properties.addAll(List.of(props));
            return this;
        }

        public StateDefinition<O, S> create() { return new StateDefinition<>(List.copyOf(properties)); }
    }
}

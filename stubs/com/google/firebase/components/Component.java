// Stand-in for firebase-components' Component: what a library provides, its dependencies and factory.
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.List;

public final class Component<T> {
    private final String name;
    private final List<Dependency> dependencies;
    private final ComponentFactory<T> factory;

    private Component(String name, List<Dependency> dependencies, ComponentFactory<T> factory) {
        this.name = name;
        this.dependencies = dependencies;
        this.factory = factory;
    }

    /**
     * The type is dropped, so a Component here does not record what it provides, unlike
     * firebase-components, which keeps it.
     */
    public static <T> Builder<T> builder(Class<T> type) {
        return new Builder<>();
    }

    public static <T> Builder<T> intoSetBuilder(Class<T> type) {
        return new Builder<>();
    }

    public static <T> Component<T> intoSet(T value, Class<T> type) {
        return Component.intoSetBuilder(type).factory(c -> value).build();
    }

    public String getName() {
        return name;
    }

    public ComponentFactory<T> getFactory() {
        return factory;
    }

    public Component<T> withFactory(ComponentFactory<T> factory) {
        return new Component<>(name, dependencies, factory);
    }

    public static final class Builder<T> {
        private final List<Dependency> dependencies = new ArrayList<>();
        private ComponentFactory<T> factory;

        public Builder<T> add(Dependency dependency) {
            dependencies.add(dependency);
            return this;
        }

        public Builder<T> factory(ComponentFactory<T> factory) {
            this.factory = factory;
            return this;
        }

        public Component<T> build() {
            // A missing factory goes unchecked, while firebase-components' build throws
            // IllegalStateException for it.
            return new Component<>(null, dependencies, factory);
        }
    }
}

// Stand-in for firebase-components' ComponentContainer (handed to factories by the component runtime).
package com.google.firebase.components;

import java.util.Set;

public interface ComponentContainer {
    <T> T get(Class<T> type);

    <T> Set<T> setOf(Class<T> type);
}

// Stand-in for androidx.savedstate.SavedStateRegistry: the registry an owner hands out; nothing
// here registers saved state with it.
package androidx.savedstate;

public final class SavedStateRegistry {
}

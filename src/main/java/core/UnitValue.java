/*
 * Single shared instance, reached through INSTANCE because the constructor is private.
 */
package core;

/**
 * The result of an action that has nothing to return.
 */
public final class UnitValue {
    public static final UnitValue INSTANCE = new UnitValue();

    private UnitValue() {}
}

/*
 * Every row or header event passes through one method as an int id plus an untyped argument.
 */
package clean;

/**
 * Receives the events a list row or header raises, e.g. 2024 when a white-list entry's box is
 * toggled (arg: the entry's WhitelistType).
 */
public interface EventHandler {

    void handleEvent(int id, Object arg);
}

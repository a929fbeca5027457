/*
 * Lets an exit request report one of two outcomes to the game, one method for each.
 */
package com.obvivan.sdkplugin;

public interface GFExitListener {
    /** The channel has exited: the game ends itself. */
    void onExit();

    /** The channel has no exit dialog: the game shows its own. */
    void onNoExitProvide();
}

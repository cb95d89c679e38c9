/*
 * Key queries and start or exit hooks for the splash screen.
 */
package core;

public interface Callback
{
    void startGame();

    void exitGame();

    boolean isRightSoftKeyPressed();

    boolean isAnyKeyPressed();

    boolean isLeftSoftKeyPressed();
}

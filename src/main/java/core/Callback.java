package core;

public interface Callback
{
    void startGame();

    void exitGame();

    boolean isLeftKeyPressed();

    boolean isAllKeysPressed();

    boolean isFireKeyPressed();
}

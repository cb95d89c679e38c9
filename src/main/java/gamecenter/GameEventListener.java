package gamecenter;

import javax.microedition.lcdui.Graphics;

/** What the game center's canvas drives: screen changes, frames, painting and text input results. */
public interface GameEventListener {
	/**
	 * Called with the new screen id when the loop switches screens.
	 */
	void handleCommand(int command);

	void updateGameState();

	void paintScreens(Graphics graphics);

	void handleInputResult(Object source, int command);
}

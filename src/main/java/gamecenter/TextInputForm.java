/*
 * A reusable form: open records the command, sets the title and text and shows the form. Either
 * command returns the display to the game center canvas. Only 确定 then calls
 * owner.handleInputResult on a new thread with the recorded command, so owner must be set before
 * the user confirms.
 */
package gamecenter;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/** Text entry over the game center: 确定 hands the text to the owner with the command it was opened for. */
public class TextInputForm extends Form implements CommandListener, Runnable {
	GameEventListener owner;
	/**
	 * It holds at most 64 characters of any kind.
	 */
	private final TextField field = new TextField("", "", 64, TextField.ANY);
	private final Command ok = new Command("确定", Command.OK, 1);
	private int command;

	public TextInputForm() {
		super("");
		append(field);
		addCommand(ok);
		addCommand(new Command("取消", Command.BACK, 1));
		setCommandListener(this);
	}

	public TextField getTextItem() {
		return field;
	}

	/**
	 * Returns the same single field as getTextItem.
	 */
	public TextField getAltTextItem() {
		return field;
	}

	void open(String title, int command, String text) {
		this.command = command;
		setTitle(title);
		field.setString(text);
		Display.getDisplay(GameCenterCanvas.midlet).setCurrent(this);
	}

	public void commandAction(Command c, Displayable d) {
		Display.getDisplay(GameCenterCanvas.midlet).setCurrent(GameCenterCanvas.displayCanvas);
		// The handler runs on its own thread, outside this command callback.
		if (c == ok)
			new Thread(this).start();
	}

	public void run() {
		owner.handleInputResult(this, command);
	}
}

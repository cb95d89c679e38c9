package gamecenter;

/** A line of text a screen edits through the input form. */
public class TextItem {
	/**
	 * Starts empty rather than null, so screens can draw it before any edit.
	 */
	public String value = "";

	public void setText(String text) {
		value = text;
	}
}

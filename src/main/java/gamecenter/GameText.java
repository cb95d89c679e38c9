package gamecenter;

/** A message between players, or from the system. */
public class GameText {
	public String msgid, msgfromid, msgfrom, content, dateline;
	/**
	 * status 0 marks the message as new ([新]) in ListScreen.
	 */
	public int status;
}

/*
 * Holds one actor's animation tables as short arrays; create stores the passed arrays themselves,
 * not copies, so later changes to them show through.
 */
package app.animation;

public final class ActorData {
	public short[][] frames;
	public short[][] actions;
	public short[] imageIds;
	public short[][] actionAux;
	public short[][] actionLabels;

	public static ActorData create(short[][] frames, short[][] actions, short[] imageIds,
			short[][] actionAux, short[][] actionLabels, short[][] overlayFrames) {
		ActorData actor = new ActorData();
		actor.frames = frames;
		actor.actions = actions;
		actor.imageIds = imageIds;
		actor.actionAux = actionAux;
		actor.actionLabels = actionLabels;
		return actor;
	}
}

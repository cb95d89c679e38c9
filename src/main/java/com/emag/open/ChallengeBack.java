package com.emag.open;

/** The game's side of a challenge taken up in the game center. */
public interface ChallengeBack {
}

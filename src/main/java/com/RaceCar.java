/*
 * Simulates one racer in a lap race and draws it each frame. The constructor derives speed, drive
 * and handling stats from upgrade levels: the player's come from GameState, and an AI racer spends
 * its points on random affordable upgrades. update() picks a control choice from keys or AI
 * heuristics, applies status timers and items, resolves car-to-car bumps, turns the car off the
 * track edges, moves it, and counts segments and laps. update() also writes timers and effects
 * straight into other racers in GameCanvas.raceScene.racers. paint() reads those timers and
 * advances and clears the effect animations, so it expects update() to have run first in the
 * frame.
 */
package com;

import app.animation.AnimSprite;
import app.gfx.GameMedia;
import javax.microedition.lcdui.Graphics;
import render.Checkpoint;
import render.Clock;
import render.MathUtil;
import render.Segment;
import render.Vector3;

public final class RaceCar extends Checkpoint implements GameText {
	/**
	 * Pixel lifts for the body sprite, indexed by the zoom level chosen in paint: shockLifts while
	 * shockTimer runs and spinLifts while spun and slowed.
	 */
	private static int[] shockLifts = { 85, 70, 55, 40, 25, 10 };
	private static int[] spinLifts = { 64, 53, 41, 30, 19, 8 };
	/**
	 * Per-model steering range and loss percent. In update a turn is max -
	 * (max-min)*speed*loss/(maxSpeed*100); for model 0 at full speed that is 8 -
	 * 2*maxSpeed*40/(maxSpeed*100) = 8 - 0 = 8, and only above maxSpeed (e.g. speed = 2*maxSpeed
	 * gives 160/100 = 1) does the turn drop to 7.
	 */
	private static int[] maxTurnByModel = { 8, 8, 8 };
	private static int[] minTurnByModel = { 6, 6, 6 };
	private static int[] turnLossByModel = { 40, 50, 60 };
	private boolean isPlayer;
	public int index;
	private int speedLevel;
	private int driveLevel;
	private int handlingLevel;
	/**
	 * Speeds are kept in thousandths of a world unit per frame, since each step moves speed/1000
	 * units.
	 */
	private int maxSpeed;
	/**
	 * Added to speed on each frame the car accelerates (choice 0).
	 */
	private int maxDrive;
	private int handling;
	private int modelIndex;
	private int colorIndex;
	/**
	 * Speed removed per frame of braking; set to maxSpeed/15.
	 */
	private int brakeStep;
	private int turnDragStep;
	/**
	 * Percentage of speed kept after touching a track edge; 50 + handling/4.
	 */
	private int frictionPct;
	/**
	 * Floor for every slowdown except braking; set to maxSpeed/8.
	 */
	private int minSpeed;
	/**
	 * Boost energy: starts at 2500, is drained by nitro, cut by hits, and is capped at 10000 when
	 * it is gained.
	 */
	public int boost;
	/**
	 * Ring of track point indices around the car; setSegment keeps the other three relative to
	 * segment, modulo raceScene.pointCount.
	 */
	public int prevSegment;
	public int segment;
	public int nextSegment;
	private int nextNextSegment;
	public int lap;
	public int speed;
	/**
	 * Working angle for the current frame; steering, bumps and edge correction change it before it
	 * is copied into angle.
	 */
	private int heading;
	/**
	 * Set in update when the step had to be turned off the left or right edge; triggers dust and
	 * friction after the move.
	 */
	private boolean hitLeft;
	private boolean hitRight;
	/**
	 * World midpoint between two bumping cars, projected in paint to place the bump effect.
	 */
	private Vector3 bumpPoint = new Vector3();
	/**
	 * AI steering target on the next segment, placed lanePercent of the way from its start point
	 * to its end point; y holds the negated z.
	 */
	private Clock aimPoint = new Clock();
	/**
	 * AI lane preference across the track, starting at 50; laneDrift is the direction it is
	 * currently creeping (-1, 0 or 1).
	 */
	private int lanePercent;
	private int laneDrift;
	/**
	 * Item slots, -1 when empty; using an item consumes heldItem and moves spareItem into it, and
	 * choice 6 swaps the two.
	 */
	public int heldItem;
	public int spareItem;
	/**
	 * Frames of nitro left; while positive, maxSpeed and maxDrive are raised and the unboosted
	 * values wait in savedMaxSpeed/savedMaxDrive.
	 */
	private int nitroTimer;
	private int brakeFlag;
	/**
	 * Frames of protection; a hit that arrives while it is positive costs 75 or 100 frames instead
	 * of applying its effect.
	 */
	private int invulnerableTimer;
	public int stunTimer;
	private int shockTimer;
	/**
	 * Counts down from 16 after a rival fires item 3 at this car; at zero the hit lands and
	 * recoverTimer is set from missileRecovery.
	 */
	private int missileTimer;
	private int missileRecovery;
	private int recoverTimer;
	public int slowTimer;
	/**
	 * True while the car is airborne after item 2 hit it; verticalSpeed drives the arc and
	 * slowTimer is frozen until landing.
	 */
	private boolean isSpun;
	private int verticalSpeed;
	private int targetIndex;
	/**
	 * A marker this car just dropped and the segment it was dropped on; checkCollisions ignores
	 * that marker until the car leaves the segment.
	 */
	private int mineSegment;
	private Checkpoint droppedMine;
	public boolean finished;
	public int rank;
	private int lastLapTick;
	public int[] lapTimes;
	public int totalTime;
	/**
	 * Last event code set by update: 1 missile hit, 2 marker hit, 3 item 2 used, 4 bump given;
	 * shieldBlocked is 1 when protection absorbed the hit, else -1.
	 */
	public int lastEvent;
	public int shieldBlocked;
	public int targetRival;
	private AnimSprite sprite;
	private AnimSprite[] pickupPopups;
	private AnimSprite driverIcon;
	private AnimSprite pickupFlash;
	private AnimSprite bumpEffect;
	private AnimSprite dustEffect;
	private AnimSprite shieldHalo;
	private AnimSprite shieldSparks;
	private AnimSprite mineHitEffect;
	private AnimSprite lightningEffect;
	private AnimSprite shieldOutline;
	private AnimSprite targetMarker;
	private AnimSprite missileEffect;
	private int savedMaxSpeed;
	private int savedMaxDrive;
	private Vector3 scratchVector = new Vector3();
	private Clock screenPoint = new Clock();
	private Clock stepStart = new Clock();
	private Clock stepEnd = new Clock();
	private Clock trialEnd = new Clock();
	private Clock leftHere = new Clock();
	private Clock leftNext = new Clock();
	private Clock leftAfter = new Clock();
	private Clock rightHere = new Clock();
	private Clock rightNext = new Clock();
	private Clock rightAfter = new Clock();

	/**
	 * Builds a racer. driverSlot -1 makes the player; any other value makes an AI racer that
	 * spends points on upgrades.
	 */
	public RaceCar(int index, int driverSlot, int points) {
		super(102, 100);
		this.index = index;
		// Grid placement: index 0 starts on point racers.length, so earlier racers start further
		// along the track; racers must already be allocated.
		setSegment(GameCanvas.raceScene.racers.length - this.index);
		isPlayer = driverSlot == -1;
		if (isPlayer) {
			modelIndex = GameCanvas.raceScene.racerModel[0];
			colorIndex = GameCanvas.raceScene.racerColor[0];
			speedLevel = GameState.upgradeLevels[GameState.selectedCar][0];
			driveLevel = GameState.upgradeLevels[GameState.selectedCar][1];
			handlingLevel = GameState.upgradeLevels[GameState.selectedCar][2];
		} else {
			modelIndex = GameCanvas.raceScene.racerModel[index];
			colorIndex = GameCanvas.raceScene.racerColor[index];
			int set = GameCanvas.raceScene.racerCar[index];
			speedLevel = GameText.upgradeBase[set][0];
			driveLevel = GameText.upgradeBase[set][1];
			handlingLevel = GameText.upgradeBase[set][2];
			boolean[] canUpgrade = new boolean[3];
			// Spend the points on random affordable upgrades until none is left
			while (true) {
				canUpgrade[0] = false;
				canUpgrade[1] = false;
				canUpgrade[2] = false;
				int upgradeCount = 0;
				// The cost of an upgrade is indexed by how many levels were already bought above
				// the car's base level.
				if (speedLevel < GameText.maxLevels[set][0]
						&& points >= GameText.upgradeCost[speedLevel
								- GameText.upgradeBase[set][0]]) {
					canUpgrade[0] = true;
					upgradeCount++;
				}
				if (driveLevel < GameText.maxLevels[set][1]
						&& points >= GameText.upgradeCost[driveLevel
								- GameText.upgradeBase[set][1]]) {
					canUpgrade[1] = true;
					upgradeCount++;
				}
				if (handlingLevel < GameText.maxLevels[set][2]
						&& points >= GameText.upgradeCost[handlingLevel
								- GameText.upgradeBase[set][2]]) {
					canUpgrade[2] = true;
					upgradeCount++;
				}
				if (upgradeCount == 0) {
					break;
				}
				int pick = GameMedia.randomInt(upgradeCount);
				int chosen = 0;
				// Maps the random pick onto the pick-th affordable stat; with flags
				// {false,true,true} and pick 1, j=1 bumps chosen to 1, then j=2 matches and chosen
				// becomes 2.
				for (int j = 0; j < 3; j++) {
					if (canUpgrade[j]) {
						if (chosen == pick) {
							chosen = j;
							break;
						}
						chosen++;
					}
				}
				switch (chosen) {
				case 0:
					points -= GameText.upgradeCost[speedLevel
							- GameText.upgradeBase[set][0]];
					speedLevel++;
					break;
				case 1:
					points -= GameText.upgradeCost[driveLevel
							- GameText.upgradeBase[set][1]];
					driveLevel++;
					break;
				case 2:
					points -= GameText.upgradeCost[handlingLevel
							- GameText.upgradeBase[set][2]];
					handlingLevel++;
					break;
				}
			}
		}
		// Example for speedLevel 2, driveLevel 1 and handlingLevel 3: maxSpeed 212000 (212 units
		// per frame), maxDrive 1800, handling 32, minSpeed 26500, brakeStep 14133, frictionPct 58.
		maxSpeed = (200 + speedLevel * 6) * 1000;
		maxDrive = (12 + driveLevel * 6) * 100;
		handling = 20 + (handlingLevel << 2);
		lanePercent = 50;
		laneDrift = 0;
		minSpeed = maxSpeed >> 3;
		brakeStep = maxSpeed / 15;
		frictionPct = 50 + handling / 4;
		turnDragStep = 1500;
		boost = 2500;
		speed = 0;
		lap = 0;
		finished = false;
		rank = 0;
		hitLeft = false;
		hitRight = false;
		// Each model owns a block of zoomLevels.length actors; paint later selects zoom +
		// modelIndex*zoomLevels.length from the same layout.
		sprite = new AnimSprite(GameCanvas.archive, 0 + modelIndex
				* GameText.zoomLevels.length, false);
		sprite.setPalette(colorIndex, false);
		sprite.setAction(0, false);
		shieldOutline = new AnimSprite(GameCanvas.archive, 32, false);
		shieldSparks = new AnimSprite(GameCanvas.archive, 32, false);
		shieldSparks.setAction(2, false);
		shieldHalo = new AnimSprite(GameCanvas.archive, 32, false);
		shieldHalo.setAction(1, false);
		shieldOutline.setAction(0, false);
		targetMarker = new AnimSprite(GameCanvas.archive, 51, false);
		targetMarker.setAction(0, false);
		pickupPopups = new AnimSprite[10];
		driverIcon = new AnimSprite(GameCanvas.archive, isPlayer ? 52 : 53,
				false);
		driverIcon.setAction(index, false);
		heldItem = -1;
		this.spareItem = -1;
		nitroTimer = 0;
		brakeFlag = 0;
		invulnerableTimer = 0;
		stunTimer = 0;
		shockTimer = 0;
		missileTimer = 0;
		missileRecovery = 0;
		recoverTimer = 0;
		slowTimer = 0;
		targetIndex = -1;
		// With shieldActive the player starts protected, and update re-pins the protection every
		// frame.
		if (isPlayer && GameCanvas.shieldActive) {
			invulnerableTimer = 150;
		}
		lastEvent = -1;
		shieldBlocked = -1;
		targetRival = -1;
		lastLapTick = 0;
		// One time slot per lap of the current track.
		lapTimes = new int[GameText.lapsByTrack[GameState.currentStage]];
		for (int j = 0; j < lapTimes.length; j++) {
			lapTimes[j] = 0;
		}
		totalTime = 0;
	}

	/**
	 * Takes a point index that may be zero or negative. Java's % keeps the sign, so a negative i-1
	 * is wrapped by adding pointCount; with pointCount 100 and i 0, prevSegment is 100 + (-1 %
	 * 100) = 99, followed by segment 0, next 1, after that 2.
	 */
	private void setSegment(int i) {
		if (i - 1 >= 0) {
			prevSegment = (i - 1) % GameCanvas.raceScene.pointCount;
		} else {
			prevSegment = GameCanvas.raceScene.pointCount
					+ (i - 1) % GameCanvas.raceScene.pointCount;
		}
		segment = (prevSegment + 1) % GameCanvas.raceScene.pointCount;
		nextSegment = (segment + 1) % GameCanvas.raceScene.pointCount;
		nextNextSegment = (segment + 2) % GameCanvas.raceScene.pointCount;
	}

	/**
	 * Tests the item boxes (type 53) and dropped markers (type 54) on one track segment against a
	 * box in front of the car.
	 */
	private void checkCollisions(int i) {
		Segment seg = GameCanvas.raceScene.nodes[i];
		Checkpoint[] faces = seg.faces;
		if (faces == null)
			return;
		for (int f = 0; f < faces.length; f++) {
			if (faces[f].type >= 0)
				switch (faces[f].type) {
				case 53:
				case 54:
					if (faces[f].cooldown == 0) {
						// Moves the face into car-local space, so z is the distance ahead and x
						// the distance sideways.
						scratchVector.copyFrom(faces[f].location
								.minus(location));
						scratchVector.rotateY(-angle);
						// Box reaches from two half-depths behind to this frame's step distance
						// plus two half-depths ahead, within two half-widths sideways, at the same
						// height; a car in the air passes over.
						if (scratchVector.z >= -halfDepth << 1
								&& scratchVector.z < speed / 1000
										+ (halfDepth << 1)
								&& Math.abs(scratchVector.x) < halfWidth << 1
								&& scratchVector.y == 0) {
							switch (faces[f].type) {
							case 53:
								// A nonzero cooldown makes the check above skip this box while it
								// stays nonzero.
								faces[f].cooldown = -100;
								int slot = -1;
								int roll = GameMedia.randomInt(1000);
								// itemOdds[rank] holds rising thresholds out of 1000; the first
								// kind whose threshold exceeds the roll is taken, and a uniform
								// pick is the fallback when none does.
								for (int j = 0; j < GameCanvas.raceScene.itemKinds; j++) {
									if (roll < GameCanvas.raceScene.itemOdds[rank][j]) {
										slot = j;
										break;
									}
								}
								if (slot == -1) {
									slot = GameMedia
											.randomInt(GameCanvas.raceScene.itemKinds);
								}
								// With both slots full the item is lost (slot becomes -1): the
								// flash still plays, but no popup does.
								if (heldItem == -1) {
									heldItem = slot;
								} else if (spareItem == -1) {
									spareItem = slot;
								} else {
									slot = -1;
								}
								pickupFlash = new AnimSprite(GameCanvas.archive, 46, false);
								pickupFlash.setAction(0);
								if (isPlayer && slot >= 0) {
									for (int j = 0; j < pickupPopups.length; j++) {
										if (pickupPopups[j] == null) {
											pickupPopups[j] = new AnimSprite(GameCanvas.archive, 48, false);
											pickupPopups[j].setAction(slot);
											break;
										}
									}
								}
								break;
							case 54: {
								// Ignores the marker this car dropped while it is still on the
								// drop segment.
								if (faces[f] != droppedMine) {
									faces[f].release();
									Checkpoint marker = faces[f];
									// Drop the hit item from the segment's face list
									if (seg.faces != null) {
										// Rebuilds the segment's face array without the marker.
										// The loop above keeps iterating the old array held in
										// faces, so replacing seg.faces here does not disturb it.
										Checkpoint[] kept = new Checkpoint[seg.faces.length - 1];
										int keep = 0;
										for (int j = 0; j < seg.faces.length; j++) {
											if (seg.faces[j] == marker)
												keep = j;
										}
										System.arraycopy(seg.faces, 0, kept, 0, keep);
										System.arraycopy(seg.faces, keep + 1, kept, keep, seg.faces.length - 1 - keep);
										seg.faces = kept;
									}
									lastEvent = 2;
									if (invulnerableTimer == 0) {
										shieldBlocked = -1;
										// Shock length falls with handling: handling 32 gives
										// (130-32)/5 + 8 = 19 + 8 = 27 frames.
										shockTimer = (130 - handling) / 5 + 8;
										if (nitroTimer > 0) {
											nitroTimer = 0;
											maxSpeed = savedMaxSpeed;
											maxDrive = savedMaxDrive;
										}
										// Keeps four fifths of boost, e.g. 5000 becomes 4000.
										boost = (boost << 2) / 5;
										mineHitEffect = new AnimSprite(GameCanvas.archive, 28, false);
										mineHitEffect.setAction(0);
									} else {
										shieldBlocked = 1;
										invulnerableTimer -= 75;
										if (invulnerableTimer < 0) {
											invulnerableTimer = 0;
										}
									}
								}
								break;
							}
							default:
								break;
							}
						}
					}
					break;
				default:
					break;
				}
		}
	}

	/**
	 * Turning costs 1500 speed per frame, but only above a quarter of maxSpeed, and never below
	 * minSpeed.
	 */
	private void applyTurnDrag() {
		if (speed > maxSpeed >> 2) {
			speed -= turnDragStep;
			if (speed < minSpeed)
				speed = minSpeed;
		}
	}

	/**
	 * Keeps frictionPct percent of speed, e.g. 200000*58/100 = 116000, floored at minSpeed.
	 */
	private void applyFriction() {
		speed = Math.min(speed, speed * frictionPct / 100);
		if (speed < minSpeed)
			speed = minSpeed;
	}

	/**
	 * Advances the car one frame. It must run before paint in the same frame, because paint reads
	 * the timers set here and clears effects based on them.
	 */
	public final void update() {
		// With item 3 held, the target is the last racer in array order that is ranked just ahead
		// or is on the same segment.
		targetIndex = -1;
		if (heldItem == 3) {
			for (int i = 0; i < GameCanvas.raceScene.racers.length; i++) {
				if (index != i
						&& (GameCanvas.raceScene.racers[i].rank == rank - 1 || segment == GameCanvas.raceScene.racers[i].segment)) {
					targetIndex = i;
				}
			}
		}
		if (droppedMine != null && mineSegment != segment) {
			droppedMine = null;
		}
		// Nitro drains 75 boost per frame and ends when the timer or boost runs out, restoring the
		// saved stats.
		if (nitroTimer > 0) {
			nitroTimer--;
			boost -= 75;
			if (boost < 0)
				boost = 0;
			if (boost == 0 || nitroTimer == 0) {
				nitroTimer = 0;
				maxSpeed = savedMaxSpeed;
				maxDrive = savedMaxDrive;
			}
		}
		// The shieldActive flag refills boost by 156 per frame up to 10000 and keeps the player
		// protected.
		if (isPlayer && GameCanvas.shieldActive) {
			if (boost < 10000) {
				boost += 156;
				if (boost > 10000)
					boost = 10000;
			}
			invulnerableTimer = 150;
		}
		if (brakeFlag > 0)
			brakeFlag--;
		if (invulnerableTimer > 0)
			invulnerableTimer--;
		if (stunTimer > 0)
			stunTimer--;
		// slowTimer does not count down while the car is airborne, so the slowdown starts on
		// landing.
		if (!isSpun && slowTimer > 0)
			slowTimer--;
		if (shockTimer > 0)
			shockTimer--;
		if (recoverTimer > 0)
			recoverTimer--;
		if (missileTimer > 0) {
			missileTimer--;
			// The missile lands on the frame its counter reaches zero, 16 frames after launch.
			if (missileTimer == 0) {
				lastEvent = 1;
				if (invulnerableTimer == 0) {
					shieldBlocked = -1;
					recoverTimer = missileRecovery;
					if (nitroTimer > 0) {
						nitroTimer = 0;
						maxSpeed = savedMaxSpeed;
						maxDrive = savedMaxDrive;
					}
					boost = boost * 3 / 4;
				} else {
					shieldBlocked = 1;
					invulnerableTimer -= 100;
					if (invulnerableTimer < 0) {
						invulnerableTimer = 0;
					}
				}
			}
		}
		heading = angle;
		// Controls act only from raceFrame 50 of phase 1, or in phase 3; otherwise the car keeps
		// its speed but still bumps, steers off edges and moves.
		if (GameCanvas.racePhase == 1 && GameCanvas.raceFrame >= 50
				|| GameCanvas.racePhase == 3) {
			// Choice codes: 0 accelerate, 1 nitro, 2 brake, 3 turn with rising heading, 4 turn
			// with falling heading, 5 use item, 6 swap items. The order of the key tests sets
			// their priority.
			int choice = 0;
			if (isPlayer) {
				if (GameCanvas.isKeyPressed(16388)
						|| GameCanvas.isKeyHeld(16388)) {
					choice = 3;
				} else if (GameCanvas.isKeyPressed(65544)
						|| GameCanvas.isKeyHeld(65544)) {
					choice = 4;
				} else if (GameCanvas.isKeyPressed(262146)
						|| GameCanvas.isKeyHeld(262146)) {
					choice = 2;
				} else if (GameCanvas.isKeyPressed(32784)) {
					choice = 5;
				} else if (GameCanvas.isKeyPressed(4097)) {
					choice = 1;
				} else if (GameCanvas.isKeyPressed(2048)
						|| GameCanvas.isKeyPressed(8192)) {
					choice = 6;
				}
			} else {
				int aiChoice = 0;
				// Let the preferred lane offset drift randomly across the track
				if (laneDrift == 0) {
					if (lanePercent > 50) {
						if (GameMedia.randomInt(100) < lanePercent) {
							if (GameMedia.randomInt(100) < lanePercent) {
								laneDrift = -1;
							}
						} else if (GameMedia.randomInt(100) > lanePercent
								&& GameMedia.randomInt(100) > lanePercent) {
							laneDrift = 1;
						}
					} else if (GameMedia.randomInt(100) > lanePercent) {
						if (GameMedia.randomInt(100) > lanePercent) {
							laneDrift = 1;
						}
					} else if (GameMedia.randomInt(100) < lanePercent
							&& GameMedia.randomInt(100) < lanePercent) {
						laneDrift = -1;
					}
				} else if (laneDrift == 1) {
					// Each drifting frame has a 3% chance to stop; otherwise the lane moves by a
					// random fraction of the room left on that side, so the steps shrink near the
					// edge.
					if (GameMedia.randomInt(100) < 3) {
						laneDrift = 0;
					} else {
						lanePercent += GameMedia
								.randomInt(100 - lanePercent) / 20;
					}
				} else if (laneDrift == -1) {
					if (GameMedia.randomInt(100) < 3) {
						laneDrift = 0;
					} else {
						lanePercent -= GameMedia.randomInt(lanePercent) / 20;
					}
				}
				// The AI steers toward aimPoint only above a third of maxSpeed, and only when it
				// is off by more than minTurn+1 (7 for every model) degrees.
				int slowThreshold = maxSpeed / 3;
				int minAngleGap = minTurnByModel[modelIndex] + 1;
				if (speed > slowThreshold) {
					int targetAngle = MathUtil.angleTo(
							aimPoint.x - location.x,
							aimPoint.y + location.z);
					if (heading != targetAngle) {
						int diff = MathUtil.angleDiff(heading, targetAngle);
						if (MathUtil.isClockwise(heading, targetAngle)) {
							if (diff > minAngleGap) {
								aiChoice = 4;
							}
							if (heading > targetAngle) {
								heading = targetAngle;
							}
						} else {
							if (diff > minAngleGap) {
								aiChoice = 3;
							}
							if (heading < targetAngle) {
								heading = targetAngle;
							}
						}
					}
				}
				// Without nitro, the AI fires it more readily the more boost it holds; leaders
				// mostly save it for when they drop below half speed.
				if (nitroTimer == 0) {
					int roll = GameMedia.randomInt(1000);
					if (boost > 8000) {
						if (rank == 0) {
							if (speed < maxSpeed / 2) {
								aiChoice = 1;
							}
						} else {
							aiChoice = 1;
						}
					} else if (boost > 6000) {
						if (rank <= 1) {
							if (speed < maxSpeed / 2) {
								aiChoice = 1;
							}
						} else if (speed < maxSpeed / 2) {
							aiChoice = 1;
						} else if (roll < 25) {
							aiChoice = 1;
						}
					} else if (boost > 4000) {
						if (rank <= 2) {
							if (speed < maxSpeed / 2) {
								aiChoice = 1;
							}
						} else if (speed < (maxSpeed << 1) / 5) {
							aiChoice = 1;
						} else if (roll < 15) {
							aiChoice = 1;
						}
					} else if (boost > 2000) {
						if (rank <= 3) {
							if (speed < (maxSpeed << 1) / 5) {
								aiChoice = 1;
							}
						} else if (speed < (maxSpeed << 1) / 5) {
							aiChoice = 1;
						} else if (roll < 5) {
							aiChoice = 1;
						}
					}
				} else if (speed >= maxSpeed) {
					int roll = GameMedia.randomInt(1000);
					if (boost <= 8000 && boost <= 6000) {
					if (boost > 4000) {
							if (rank <= 1) {
								if (roll < 25) {
									aiChoice = 2;
								}
							}
						} else if (boost > 2000) {
							if (rank <= 3) {
								if (roll < 20) {
									aiChoice = 2;
								}
							}
						} else if (roll < 15) {
							aiChoice = 2;
						}
					}
				}
				// On the final lap, within 30 points of the line, the AI uses nitro whenever boost
				// exceeds 2000.
				if (lap == GameText.lapsByTrack[GameState.currentStage] - 1
						&& segment > GameCanvas.raceScene.pointCount - 30
						&& boost > 2000) {
					aiChoice = 1;
				}
				// Per-frame chance, out of 1000, that the AI uses its held item; item 3 needs a
				// target, and item 4 is always used near the finish.
				if (heldItem >= 0) {
					int roll = GameMedia.randomInt(1000);
					switch (heldItem) {
					case 0:
						if (roll < 45) {
							aiChoice = 5;
						}
						break;
					case 1:
						if (rank < GameCanvas.raceScene.racers.length / 2) {
							if (roll < 100) {
								aiChoice = 5;
							}
							break;
						} else if (roll < 8) {
							aiChoice = 5;
						}
						break;
					case 2:
						if (roll < 105) {
							aiChoice = 5;
						}
						break;
					case 3:
						if (targetIndex >= 0) {
							if (roll < 95) {
								aiChoice = 5;
							}
						}
						break;
					case 4:
						if (boost > 4000) {
							if (roll < 200) {
								aiChoice = 5;
							}
						} else if (boost > 2000) {
							if (speed < (maxSpeed << 1) / 5) {
								if (roll < 100) {
									aiChoice = 5;
								}
							} else if (roll < 10) {
								aiChoice = 5;
							}
						} else if (speed < (maxSpeed << 1) / 5) {
							if (roll < 45) {
								aiChoice = 5;
							}
						}
						if (lap == GameText.lapsByTrack[GameState.currentStage] - 1
								&& segment > GameCanvas.raceScene.pointCount - 30) {
							aiChoice = 5;
						}
						break;
					}
				}
				// During the start window, frames 50 to 61, AI nitro is suppressed 97% of the
				// time, so the start dash is rare for AI racers.
				if (GameCanvas.raceFrame >= 50 && GameCanvas.raceFrame < 62
						&& aiChoice == 1 && GameMedia.randomInt(100) < 97) {
					aiChoice = 0;
				}
				choice = aiChoice;
			}
			// Status effects override any choice. While airborne speed is untouched; stun and
			// shock cut 1/32 of speed per frame, slow and recovery cut 1/16, all floored at
			// minSpeed.
			if (isSpun) {
				sprite.setAction(22);
			} else if (stunTimer > 0) {
				sprite.setAction(22);
				speed -= speed >> 5;
				if (speed < minSpeed)
					speed = minSpeed;
			} else if (shockTimer > 0) {
				sprite.setAction(21);
				speed -= speed >> 5;
				if (speed < minSpeed)
					speed = minSpeed;
			} else if (slowTimer > 0) {
				sprite.setAction(22);
				speed -= speed >> 4;
				if (speed < minSpeed)
					speed = minSpeed;
			} else if (recoverTimer > 0) {
				speed -= speed >> 4;
				if (speed < minSpeed)
					speed = minSpeed;
			} else {
				switch (choice) {
				case 1:
					if (boost >= 2000) {
					// Saves the stats only when nitro is not already running, so the boosted
					// values are never stored; e.g. 212000 becomes maxSpeed 318000.
					if (nitroTimer == 0) {
						savedMaxSpeed = maxSpeed;
						savedMaxDrive = maxDrive;
						maxSpeed = maxSpeed * 3 / 2;
						maxDrive = maxDrive * 5 / 2;
						// Start dash: nitro fired during frames 50 to 61 multiplies boost by 1.5
						// and sets speed to twice the boosted maxSpeed (636000 in the example).
						if (GameCanvas.raceFrame >= 50 && GameCanvas.raceFrame < 62) {
								if (isPlayer) {
									GameState.tipShown[9] = true;
									GameCanvas.raceScene.messageSprite = new AnimSprite(GameCanvas.archive, 54, true);
									GameCanvas.raceScene.messageSprite.setAction(1, false);
									GameCanvas.raceScene.messageSprite.setPosition(120, 160);
								}
								boost = boost * 3 / 2;
								speed = maxSpeed << 1;
							}
					}
						// A repeat press during nitro only refreshes the 40-frame timer.
						nitroTimer = 40;
					}
					break;
				case 2:
					if (nitroTimer > 0) {
						nitroTimer = 0;
						maxSpeed = savedMaxSpeed;
						maxDrive = savedMaxDrive;
					}
					// brakeFlag lets paint show the braking frame; braking may take speed to 0,
					// below minSpeed.
					brakeFlag = 1;
					speed -= brakeStep;
					if (speed < 0)
						speed = 0;
					break;
				case 3: {
					// Turn shrinks from maxTurn toward minTurn as speed grows; integer division
					// keeps it at 8 until speed passes maxSpeed (see the tables above).
					int turn = maxTurnByModel[modelIndex]
							- (maxTurnByModel[modelIndex] - minTurnByModel[modelIndex])
							* speed * turnLossByModel[modelIndex]
							/ (maxSpeed * 100);
					heading += turn;
					applyTurnDrag();
					break;
				}
				case 4: {
					int turn = maxTurnByModel[modelIndex]
							- (maxTurnByModel[modelIndex] - minTurnByModel[modelIndex])
							* speed * turnLossByModel[modelIndex]
							/ (maxSpeed * 100);
					heading -= turn;
					applyTurnDrag();
					break;
				}
				case 5:
					if (heldItem >= 0) {
						Checkpoint marker;
						switch (heldItem) {
						case 0:
							(marker = new Checkpoint(101, 54)).configure(
									location, 25, 25, 150, 0);
							marker.setMetrics(GameText.minePower, GameText.mineRange, GameText.mineTime);
							marker.sprites[0].owner = marker;
							marker.loadSprite(GameCanvas.archive, 44);
							GameCanvas.raceScene.nodes[segment]
									.addFace(marker);
							mineSegment = segment;
							droppedMine = marker;
							break;
						case 1:
							invulnerableTimer = 150;
							break;
						case 2:
							lastEvent = 3;
							shieldBlocked = -1;
							// Item 2 hits every racer ranked ahead (lower rank value); this car
							// never matches its own rank, so it is never hit.
							for (int j = 0; j < GameCanvas.raceScene.racers.length; j++) {
								RaceCar rival;
								if ((rival = GameCanvas.raceScene.racers[j]).rank < rank) {
									if (rival.invulnerableTimer == 0) {
										rival.isSpun = true;
										// The launch speed uses the user's handling: handling 32
										// gives 600000 - 128000 = 472000. The slow time uses the
										// victim's handling: (120-32)/5 + 5 = 22 frames.
										rival.verticalSpeed = 600000 - 4000
												* handling;
										rival.slowTimer = (120 - rival.handling) / 5 + 5;
										if (rival.nitroTimer > 0) {
											rival.nitroTimer = 0;
											rival.maxSpeed = rival.savedMaxSpeed;
											rival.maxDrive = rival.savedMaxDrive;
										}
										rival.boost = rival.boost * 3 / 4;
									} else {
										rival.invulnerableTimer -= 100;
										if (rival.invulnerableTimer < 0) {
											rival.invulnerableTimer = 0;
										}
									}
									// The lightning effect is shown even when the victim's
									// protection absorbed the hit.
									rival.lightningEffect = new AnimSprite(
											GameCanvas.archive, 36, false);
									rival.lightningEffect.setAction(0, false);
								}
							}
							break;
						case 3:
							if (targetIndex >= 0) {
								RaceCar rival;
								(rival = GameCanvas.raceScene.racers[targetIndex]).targetRival = index;
								rival.missileTimer = 16;
								// Recovery time after the missile lands, e.g. victim handling 32
								// gives 98/3 + 10 = 42 frames.
								rival.missileRecovery = (130 - rival.handling) / 3 + 10;
								rival.missileEffect = new AnimSprite(
										GameCanvas.archive, 40, false);
								rival.missileEffect.setAction(0, false);
							}
							break;
						case 4:
							boost <<= 1;
							if (boost > 10000)
								boost = 10000;
							break;
						}
						// The item is consumed even when item 3 found no target.
						heldItem = spareItem;
						spareItem = -1;
					}
					break;
				case 6:
					if (spareItem >= 0) {
						int temp = heldItem;
						heldItem = spareItem;
						spareItem = temp;
					}
					break;
				default: {
					// Also clamps down a speed left above maxSpeed by a start dash or an ended
					// nitro, e.g. 636000 becomes 212000 on the next accelerating frame.
					speed += maxDrive;
					if (speed > maxSpeed)
						speed = maxSpeed;
					break;
				}
				}
			}
		}
		for (int i = 0; i < GameCanvas.raceScene.racers.length; i++) {
			if (index != i) {
				RaceCar other = GameCanvas.raceScene.racers[i];
				// Bumps are skipped while either car is under recovery, slow or shock.
				if (recoverTimer == 0 && slowTimer == 0
						&& shockTimer == 0 && other.recoverTimer == 0
						&& other.slowTimer == 0 && other.shockTimer == 0) {
					// Same forward box as checkCollisions, but measured along this frame's
					// heading; only a racer within 90 degrees of straight ahead counts.
					scratchVector.copyFrom(other.location.minus(location));
					scratchVector.rotateY(-heading);
					if (scratchVector.z >= -halfDepth << 1
							&& scratchVector.z < speed / 1000
									+ (halfDepth << 1)
							&& Math.abs(scratchVector.x) < halfWidth << 1
							&& scratchVector.y == 0) {
						int bearing = MathUtil.angleOf(scratchVector);
						if (MathUtil.angleDiff(0, bearing) < 90) {
							heading = other.angle;
							other.heading = angle;
							int bump = 0;
							// A bump stuns only if speed exceeds twice the other car's handling in
							// thousands and this car's handling is at least 6/5 of theirs.
							// Example: 40 vs 32 gives 200 >= 192 and a stun of (200-192)/4 + 5 = 7
							// frames.
							if (speed > other.handling * 1000 << 1
									&& handling * 5 >= other.handling * 6) {
								bump = 1;
							}
							if (other.invulnerableTimer > 0) {
								bump = 0;
							}
							if (bump != 0) {
								lastEvent = 4;
								targetRival = other.index;
								other.stunTimer = (handling * 5 - other.handling * 6) / 4 + 5;
								if (other.nitroTimer > 0) {
									other.nitroTimer = 0;
									other.maxSpeed = other.savedMaxSpeed;
									other.maxDrive = other.savedMaxDrive;
								}
								other.boost = (other.boost << 2) / 5;
								// Speeds are mostly exchanged: 200000 against 100000 becomes
								// 120000 for this car and 180000 for the other.
								int mySpeed = (other.speed << 2) / 5 + speed
										/ 5;
								int otherSpeed = other.speed / 5 + (speed << 2)
										/ 5;
								speed = mySpeed;
								other.speed = otherSpeed;
							}
							// Deflects 10 degrees toward the side of the bearing; after the first
							// contact, break ends the search.
							if (MathUtil.isClockwise(0, bearing)) {
								heading = MathUtil.wrapAngle(heading + 10);
							} else {
								heading = MathUtil.wrapAngle(heading - 10);
							}
							if ((isPlayer || other.isPlayer)
									&& bumpEffect == null) {
								bumpEffect = new AnimSprite(
										GameCanvas.archive, 50, false);
								bumpEffect.setAction(0, false);
								bumpPoint.set(location.x + other.location.x >> 1, height,
										location.z + other.location.z >> 1);
							}
							break;
						}
					}
				}
			}
		}
		heading = MathUtil.wrapAngle(heading);
		int ahead;
		// A heading 90 or more degrees off the segment direction is replaced by the segment
		// direction, so a car never drives backward.
		if (MathUtil.angleDiff(ahead = MathUtil.angleOf(GameCanvas.raceScene.nodes[nextSegment].midpoint
				.minus(GameCanvas.raceScene.nodes[segment].midpoint)),
				heading) >= 90)
			heading = ahead;
		hitLeft = false;
		hitRight = false;
		stepStart.set(location.x, -location.z);
		// Trial step in the flipped 2D frame: cos and sin are 16.16 fixed point, so at speed
		// 212000 and cos 65536 the x moves by -212.
		trialEnd.set(location.x - (speed / 1000 * MathUtil.cosOf(heading) >> 16), -location.z + (speed / 1000 * MathUtil.sinOf(heading) >> 16));
		
		leftHere.set(GameCanvas.raceScene.nodes[segment].start.x, -GameCanvas.raceScene.nodes[segment].start.z);
		leftNext.set(GameCanvas.raceScene.nodes[nextSegment].start.x, -GameCanvas.raceScene.nodes[nextSegment].start.z);
		leftAfter.set(GameCanvas.raceScene.nodes[nextNextSegment].start.x, -GameCanvas.raceScene.nodes[nextNextSegment].start.z);
		rightHere.set(GameCanvas.raceScene.nodes[segment].end.x, -GameCanvas.raceScene.nodes[segment].end.z);
		rightNext.set(GameCanvas.raceScene.nodes[nextSegment].end.x, -GameCanvas.raceScene.nodes[nextSegment].end.z);
		rightAfter.set(GameCanvas.raceScene.nodes[nextNextSegment].end.x, -GameCanvas.raceScene.nodes[nextNextSegment].end.z);
		// Turn the car away from the track edges until its next step no longer crosses them
		if (MathUtil.linesCross(stepStart, trialEnd, leftHere, leftNext)) {
			heading = MathUtil.angleOf(GameCanvas.raceScene.nodes[nextSegment].start.minus(GameCanvas.raceScene.nodes[segment].start)) - 1;
			trialEnd.set(location.x - (speed / 1000 * MathUtil.cosOf(heading) >> 16), -location.z + (speed / 1000 * MathUtil.sinOf(heading) >> 16));
			hitLeft = true;
			while (MathUtil.linesCross(stepStart, trialEnd, leftHere, leftNext)) {
				heading--;
				trialEnd.set(location.x - (speed / 1000 * MathUtil.cosOf(heading) >> 16), -location.z + (speed / 1000 * MathUtil.sinOf(heading) >> 16));
			}
		}
		if (MathUtil.linesCross(stepStart, trialEnd, leftNext, leftAfter)) {
			heading = MathUtil.angleOf(GameCanvas.raceScene.nodes[nextNextSegment].start.minus(GameCanvas.raceScene.nodes[nextSegment].start)) - 1;
			trialEnd.set(location.x - (speed / 1000 * MathUtil.cosOf(heading) >> 16), -location.z + (speed / 1000 * MathUtil.sinOf(heading) >> 16));
			hitLeft = true;
			while (MathUtil.linesCross(stepStart, trialEnd, leftNext, leftAfter)) {
				heading--;
				trialEnd.set(location.x - (speed / 1000 * MathUtil.cosOf(heading) >> 16), -location.z + (speed / 1000 * MathUtil.sinOf(heading) >> 16));
			}
		}
		if (MathUtil.linesCross(stepStart, trialEnd, rightHere, rightNext)) {
			heading = MathUtil.angleOf(GameCanvas.raceScene.nodes[nextSegment].end.minus(GameCanvas.raceScene.nodes[segment].end)) + 1;
			trialEnd.set(location.x - (speed / 1000 * MathUtil.cosOf(heading) >> 16), -location.z + (speed / 1000 * MathUtil.sinOf(heading) >> 16));
			hitRight = true;
			while (MathUtil.linesCross(stepStart, trialEnd, rightHere, rightNext)) {
				heading++;
				trialEnd.set(location.x - (speed / 1000 * MathUtil.cosOf(heading) >> 16), -location.z + (speed / 1000 * MathUtil.sinOf(heading) >> 16));
			}
		}
		if (MathUtil.linesCross(stepStart, trialEnd, rightNext, rightAfter)) {
			heading = MathUtil.angleOf(GameCanvas.raceScene.nodes[nextNextSegment].end.minus(GameCanvas.raceScene.nodes[nextSegment].end)) + 1;
			trialEnd.set(location.x - (speed / 1000 * MathUtil.cosOf(heading) >> 16), -location.z + (speed / 1000 * MathUtil.sinOf(heading) >> 16));
			hitRight = true;
			while (MathUtil.linesCross(stepStart, trialEnd, rightNext, rightAfter)) {
				heading++;
				trialEnd.set(location.x - (speed / 1000 * MathUtil.cosOf(heading) >> 16), -location.z + (speed / 1000 * MathUtil.sinOf(heading) >> 16));
			}
		}
		// Commits the heading before the item test, so checkCollisions uses the final direction.
		angle = heading;
		checkCollisions(segment);
		checkCollisions(nextSegment);
		stepEnd.set(location.x - (speed / 1000 * MathUtil.cosOf(angle) >> 16), 
				-location.z + (speed / 1000 * MathUtil.sinOf(angle) >> 16));
		// Crossing the line from leftNext to rightNext enters the next segment and earns 100
		// boost; the car advances at most one segment per frame.
		if (MathUtil.linesCross(stepStart, stepEnd, leftNext, rightNext)) {
			boost += 100;
			if (boost > 10000) {
				boost = 10000;
			}
			setSegment(segment + 1);
			// A lap ends when segment wraps to 0. lapTimes[lap] takes the ticks since the last
			// lap. On the final lap totalTime takes the race tick count, and the best time is
			// stored when it is lower or still 0.
			if (segment == 0 && !finished) {
				lapTimes[lap] = GameCanvas.raceScene.raceTicks - lastLapTick;
				lastLapTick = GameCanvas.raceScene.raceTicks;
				if (lap >= GameText.lapsByTrack[GameState.currentStage] - 1) {
					totalTime = lastLapTick;
					if (isPlayer && (totalTime < GameState.bestTimes[GameState.currentStage] || GameState.bestTimes[GameState.currentStage] == 0)) {
						GameState.bestTimes[GameState.currentStage] = totalTime;
					}
					finished = true;
					// After finishing, the car is driven by the AI branch.
					isPlayer = false;
				} else {
					lap++;
				}
			}
			if (!isPlayer) {
				// The AI aim point is recomputed only on segment changes; the 100L divisor makes
				// the lane interpolation use long math.
				aimPoint.set(
						GameCanvas.raceScene.nodes[nextSegment].start.x
								+ (GameCanvas.raceScene.nodes[nextSegment].end.x - GameCanvas.raceScene.nodes[nextSegment].start.x)
								* lanePercent / 100L,
						-(GameCanvas.raceScene.nodes[nextSegment].start.z 
								+ (GameCanvas.raceScene.nodes[nextSegment].end.z - GameCanvas.raceScene.nodes[nextSegment].start.z) * lanePercent / 100L));
			}
		}
		// Airborne arc: y rises by verticalSpeed/1000 each frame while 55000 is removed. From
		// 472000 the car climbs for 9 frames, then falls; landing at y <= 0 clears isSpun.
		long groundY = location.y;
		if (isSpun) {
			groundY = location.y + verticalSpeed / 1000;
			verticalSpeed -= 55000;
			if (groundY <= 0) {
				groundY = 0;
				verticalSpeed = 0;
				isSpun = false;
			}
		}
		location.set(stepEnd.x, groundY, -stepEnd.y);
		updateBody();
		// The left edge is tested first, so a frame that touched both edges makes left dust; dust
		// is skipped under recovery, slow or shock, but friction always applies.
		if (hitLeft) {
			if (recoverTimer == 0 && slowTimer == 0
					&& shockTimer == 0) {
				dustEffect = new AnimSprite(GameCanvas.archive, 49, false);
				dustEffect.setAction(0 + (modelIndex << 1));
			}
			applyFriction();
		} else if (hitRight) {
			if (recoverTimer == 0 && slowTimer == 0
					&& shockTimer == 0) {
				dustEffect = new AnimSprite(GameCanvas.archive, 49, false);
				dustEffect.setAction(1 + (modelIndex << 1));
			}
			applyFriction();
		}
		sprite.tick(true);
	}

	/**
	 * Places every part of sprites[0] at its wheelOffsets entry, using the car's size, angle and
	 * location; wheelOffsets needs a row for each part.
	 */
	public final void updateBody() {
		for (int i = 0; i < sprites[0].parts.length; i++) {
			sprites[0].parts[i].setOffset(GameText.wheelOffsets[i][0],
					GameText.wheelOffsets[i][1],
					GameText.wheelOffsets[i][2]);
			sprites[0].parts[i].setSize(halfDepth, height, halfWidth);
			sprites[0].parts[i].setAngle(angle);
			sprites[0].parts[i].setPosition(location);
		}
	}

	/**
	 * Draws the car and its effects at the projected screen point and advances their animations;
	 * effects are cleared here once their animation or timer ends.
	 */
	public final void paint(Graphics graphics) {
		int sx = screenX;
		// Raises the anchor by half the projected scale.
		int sy = screenY - scale / 2;
		if (scale > 1) {
			// Takes the first zoom index where scale exceeds half the level value, falling back to
			// the last index.
			int zoom = GameText.zoomLevels.length - 1;
			for (int z = 0; z < GameText.zoomLevels.length; z++) {
				if (scale > GameText.zoomLevels[z] / 2) {
					zoom = z;
					break;
				}
			}
			int steer;
			// Steer is the car-to-camera angle difference / 15, signed by direction and clamped to
			// -4..4; e.g. 40 degrees gives 2.
			if (MathUtil.isClockwise(angle, GameCanvas.raceScene.camera.getAngle())) {
				if ((steer = 0 - MathUtil.angleDiff(angle, GameCanvas.raceScene.camera.getAngle()) / 15) < -4) {
					steer = -4;
				}
			} else if ((steer = 0 + MathUtil.angleDiff(angle, GameCanvas.raceScene.camera.getAngle()) / 15) > 4) {
				steer = 4;
			}
			sprite.setActor(zoom + modelIndex
					* GameText.zoomLevels.length, false, false, false);
			// Under a status effect the action set in update is kept. Otherwise: speed 0 uses
			// action 0, nitro uses 12 to 20, normal driving uses 2 (straight), 3 (braking), 4 to 7
			// or 8 to 11 by steer.
			if (stunTimer == 0 && shockTimer == 0 && slowTimer == 0) {
				if (speed == 0) {
					sprite.setAction(0);
				} else if (nitroTimer > 0) {
					if (steer < 0) {
						sprite.setAction(17 - steer - 1);
					} else if (steer > 0) {
						sprite.setAction(steer + 13 - 1);
					} else {
						sprite.setAction(12);
					}
				} else if (steer < 0) {
					sprite.setAction(8 - steer - 1);
				} else if (steer > 0) {
					sprite.setAction(steer + 4 - 1);
				} else if (brakeFlag > 0) {
					sprite.setAction(3);
				} else {
					sprite.setAction(2);
				}
			}
			// Dust and bump effects are drawn only at zoom indices 0 and 1.
			if (zoom < 2) {
				if (dustEffect != null) {
					dustEffect.setPosition(sx, sy);
					dustEffect.paint(graphics);
					if (dustEffect.tick(false)) {
						dustEffect = null;
					}
				}
				if (bumpEffect != null) {
					screenPoint.copyFrom(GameCanvas.raceScene.camera.project(bumpPoint));
					bumpEffect.setPosition(
							(int) screenPoint.x + GameMedia.screenWidth / 2,
							GameMedia.screenHeight / 2 - (int) screenPoint.y - scale / 2);
					bumpEffect.paint(graphics);
					if (bumpEffect.tick(false)) {
						bumpEffect = null;
					}
				}
			}
			// The halo is painted before the body and the outline and sparks after it, so the body
			// sits between these layers.
			if (zoom < GameText.zoomLevels.length - 2 && invulnerableTimer > 0) {
				shieldHalo.setActor(zoom + 32, false, false, false);
				shieldHalo.setPosition(sx, sy);
				shieldHalo.paint(graphics);
				shieldHalo.tick(true);
			}
			if (shockTimer > 0) {
				sprite.setPosition(sx, sy - shockLifts[zoom]);
			} else if (slowTimer > 0 && isSpun) {
				sprite.setPosition(sx, sy - spinLifts[zoom]);
			} else {
				sprite.setPosition(sx, sy);
			}
			sprite.paint(graphics);
			if (zoom < GameText.zoomLevels.length - 2) {
				if (invulnerableTimer > 0) {
					shieldOutline.setActor(zoom + 32, false, false, false);
					shieldOutline.setPosition(sx, sy);
					shieldOutline.paint(graphics);
					shieldOutline.tick(true);
					shieldSparks.setActor(zoom + 32, false, false, false);
					shieldSparks.setPosition(sx, sy);
					shieldSparks.paint(graphics);
					shieldSparks.tick(true);
				}
				if (pickupFlash != null) {
					// Keeps the current frame while switching to this zoom's action, so the flash
					// does not restart when the zoom changes.
					int frame = pickupFlash.getFrame();
					pickupFlash.setAction(zoom + 0);
					pickupFlash.setFrame(frame);
					pickupFlash.setPosition(sx, sy);
					pickupFlash.paint(graphics);
					if (pickupFlash.tick(false)) {
						pickupFlash = null;
					}
				}
				if (mineHitEffect != null) {
					mineHitEffect.setActor(zoom + 28, false, false, false);
					mineHitEffect.setPosition(sx, sy);
					mineHitEffect.paint(graphics);
					// Three-phase effect: phase 0 plays once, phase 1 loops until the shock ends,
					// phase 2 plays out and then clears the effect.
					switch (mineHitEffect.getAction()) {
					case 0:
						if (mineHitEffect.tick(false)) {
							mineHitEffect.setAction(1);
						}
						break;
					case 1:
						mineHitEffect.tick(true);
						if (shockTimer == 0) {
							mineHitEffect.setAction(2);
						}
						break;
					case 2:
						if (mineHitEffect.tick(false)) {
							mineHitEffect = null;
						}
						break;
					}
				}
				if (lightningEffect != null) {
					lightningEffect.setActor(zoom + 36, false, false, false);
					lightningEffect.setPosition(sx, sy);
					lightningEffect.paint(graphics);
					switch (lightningEffect.getAction()) {
					case 0:
						if (lightningEffect.tick(false)) {
							lightningEffect.setAction(1);
						}
						break;
					case 1:
						lightningEffect.tick(true);
						if (!isSpun || slowTimer == 0) {
							lightningEffect = null;
						}
						break;
					}
				}
				if (missileEffect != null) {
					missileEffect.setActor(zoom + 40, false, false, false);
					if (slowTimer > 0 && isSpun) {
						missileEffect.setPosition(sx, sy - spinLifts[zoom]);
					} else if (shockTimer > 0) {
						missileEffect.setPosition(sx, sy - shockLifts[zoom]);
					} else {
						missileEffect.setPosition(sx, sy);
					}
					missileEffect.paint(graphics);
					switch (missileEffect.getAction()) {
					case 0:
						missileEffect.tick(true);
						if (missileTimer == 0) {
							missileEffect.setAction(1);
						}
						break;
					case 1:
						if (missileEffect.tick(false)) {
							missileEffect.setAction(2);
						}
						break;
					case 2:
						missileEffect.tick(true);
						if (recoverTimer == 0) {
							missileEffect = null;
						}
						break;
					}
				}
			} else {
				// At the two last zoom indices the effects are not drawn, but their phases still
				// advance, so they end in step with the timers.
				if (mineHitEffect != null) {
					switch (mineHitEffect.getAction()) {
					case 0:
						if (mineHitEffect.tick(false)) {
							mineHitEffect.setAction(1);
						}
						break;
					case 1:
						mineHitEffect.tick(true);
						if (shockTimer == 0) {
							mineHitEffect.setAction(2);
						}
						break;
					case 2:
						if (mineHitEffect.tick(false)) {
							mineHitEffect = null;
						}
						break;
					}
				}
				if (lightningEffect != null) {
					switch (lightningEffect.getAction()) {
					case 0:
						if (lightningEffect.tick(false)) {
							lightningEffect.setAction(1);
						}
						break;
					case 1:
						lightningEffect.tick(true);
						if (!isSpun || slowTimer == 0) {
							lightningEffect = null;
						}
						break;
					}
				}
				if (missileEffect != null) {
					switch (missileEffect.getAction()) {
					case 0:
						missileEffect.tick(true);
						if (missileTimer == 0) {
							missileEffect.setAction(1);
						}
						break;
					case 1:
						if (missileEffect.tick(false)) {
							missileEffect.setAction(2);
						}
						break;
					case 2:
						missileEffect.tick(true);
						if (recoverTimer == 0) {
							missileEffect = null;
						}
						break;
					}
				}
			}
			// The target marker is shown over this car when any racer targets it and either car is
			// the player.
			for (int j = 0; j < GameCanvas.raceScene.racers.length; j++) {
				if (GameCanvas.raceScene.racers[j].targetIndex == index
						&& (isPlayer || GameCanvas.raceScene.racers[j].isPlayer)) {
					targetMarker.setPosition(sx, sy);
					targetMarker.paint(graphics);
					targetMarker.tick(true);
				}
			}
			for (int j = 0; j < pickupPopups.length; j++) {
				if (pickupPopups[j] != null) {
					pickupPopups[j].setPosition(sx, sy);
					pickupPopups[j].paint(graphics);
					if (pickupPopups[j].tick(false)) {
						pickupPopups[j] = null;
					}
				}
			}
		}
		// The driver icon is drawn even when scale is 1 or less.
		driverIcon.setPosition(sx, sy);
		driverIcon.paint(graphics);
		driverIcon.tick(true);
	}

	/**
	 * Drops the sprite and effect references; update and paint dereference sprite, so neither may
	 * run after this.
	 */
	public final void release() {
		super.release();
		aimPoint = null;
		pickupPopups = null;
		pickupFlash = null;
		dustEffect = null;
		bumpEffect = null;
		driverIcon = null;
		shieldSparks = null;
		shieldHalo = null;
		sprite = null;
		mineHitEffect = null;
		lightningEffect = null;
		shieldOutline = null;
		targetMarker = null;
		missileEffect = null;
	}
}

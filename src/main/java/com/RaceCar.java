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
	private static int[] outerOffsets = { 85, 70, 55, 40, 25, 10 };
	private static int[] innerOffsets = { 64, 53, 41, 30, 19, 8 };
	private static int[] maxSpeedByType = { 8, 8, 8 };
	private static int[] minSpeedByType = { 6, 6, 6 };
	private static int[] accelByType = { 40, 50, 60 };
	private boolean isPlayer;
	public int index;
	private int upgradeA;
	private int upgradeB;
	private int upgradeC;
	private int maxSpeed;
	private int maxDrive;
	private int handling;
	private int modelIndex;
	private int colorIndex;
	private int brakeStep;
	private int coastStep;
	private int frictionPct;
	private int minSpeed;
	public int boost;
	public int prevSegment;
	public int segment;
	public int nextSegment;
	private int nextNextSegment;
	public int lap;
	public int speed;
	private int heading;
	private boolean hitLeft;
	private boolean hitRight;
	private Vector3 position = new Vector3();
	private Clock cameraTarget = new Clock();
	private int aggression;
	private int aiMode;
	public int powerSlot0;
	public int powerSlot1;
	private int mushroomTimer;
	private int brakeFlag;
	private int invulnerableTimer;
	public int stunTimer;
	private int shockTimer;
	private int spinOutTimer;
	private int spinOutLength;
	private int recoverTimer;
	public int slowTimer;
	private boolean isSpun;
	private int spinRate;
	private int targetIndex;
	private int bombSegment;
	private Checkpoint bombNode;
	public boolean finished;
	public int rank;
	private int lastLapTick;
	public int[] lapTimes;
	public int totalTime;
	public int lastEvent;
	public int eventSign;
	public int targetRival;
	private AnimSprite sprite;
	private AnimSprite[] sparkles;
	private AnimSprite driverIcon;
	private AnimSprite skidEffect;
	private AnimSprite bumpEffect;
	private AnimSprite dustEffect;
	private AnimSprite glowA;
	private AnimSprite glowB;
	private AnimSprite puffA;
	private AnimSprite puffB;
	private AnimSprite shadowA;
	private AnimSprite targetMarker;
	private AnimSprite bombSprite;
	private int savedMaxSpeed;
	private int savedMaxDrive;
	private Vector3 scratchVector = new Vector3();
	private Clock screenPoint = new Clock();
	private Clock edgeA0 = new Clock();
	private Clock drawPoint = new Clock();
	private Clock edgeA1 = new Clock();
	private Clock edgeB0 = new Clock();
	private Clock edgeB1 = new Clock();
	private Clock edgeC0 = new Clock();
	private Clock edgeC1 = new Clock();
	private Clock edgeD0 = new Clock();
	private Clock edgeD1 = new Clock();

	public RaceCar(int index, int driverSlot, int points) {
		super(102, 100);
		this.index = index;
		setSegment(GameCanvas.activeMenu.racers.length - this.index);
		isPlayer = driverSlot == -1;
		if (isPlayer) {
			modelIndex = GameCanvas.activeMenu.racerLane[0];
			colorIndex = GameCanvas.activeMenu.racerColumn[0];
			upgradeA = GameState.upgradeLevels[GameState.selectedCar][0];
			upgradeB = GameState.upgradeLevels[GameState.selectedCar][1];
			upgradeC = GameState.upgradeLevels[GameState.selectedCar][2];
		} else {
			modelIndex = GameCanvas.activeMenu.racerLane[index];
			colorIndex = GameCanvas.activeMenu.racerColumn[index];
			int set = GameCanvas.activeMenu.racerIndex[index];
			upgradeA = GameText.upgradeBase[set][0];
			upgradeB = GameText.upgradeBase[set][1];
			upgradeC = GameText.upgradeBase[set][2];
			boolean[] canUpgrade = new boolean[3];
			// Spend the points on random affordable upgrades until none is left
			while (true) {
				canUpgrade[0] = false;
				canUpgrade[1] = false;
				canUpgrade[2] = false;
				int upgradeCount = 0;
				if (upgradeA < GameText.maxLevels[set][0]
						&& points >= GameText.upgradeCost[upgradeA
								- GameText.upgradeBase[set][0]]) {
					canUpgrade[0] = true;
					upgradeCount++;
				}
				if (upgradeB < GameText.maxLevels[set][1]
						&& points >= GameText.upgradeCost[upgradeB
								- GameText.upgradeBase[set][1]]) {
					canUpgrade[1] = true;
					upgradeCount++;
				}
				if (upgradeC < GameText.maxLevels[set][2]
						&& points >= GameText.upgradeCost[upgradeC
								- GameText.upgradeBase[set][2]]) {
					canUpgrade[2] = true;
					upgradeCount++;
				}
				if (upgradeCount == 0) {
					break;
				}
				int pick = GameMedia.randomInt(upgradeCount);
				int chosen = 0;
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
					points -= GameText.upgradeCost[upgradeA
							- GameText.upgradeBase[set][0]];
					upgradeA++;
					break;
				case 1:
					points -= GameText.upgradeCost[upgradeB
							- GameText.upgradeBase[set][1]];
					upgradeB++;
					break;
				case 2:
					points -= GameText.upgradeCost[upgradeC
							- GameText.upgradeBase[set][2]];
					upgradeC++;
					break;
				}
			}
		}
		maxSpeed = (200 + upgradeA * 6) * 1000;
		maxDrive = (12 + upgradeB * 6) * 100;
		handling = 20 + (upgradeC << 2);
		aggression = 50;
		aiMode = 0;
		minSpeed = maxSpeed >> 3;
		brakeStep = maxSpeed / 15;
		frictionPct = 50 + handling / 4;
		coastStep = 1500;
		boost = 2500;
		speed = 0;
		lap = 0;
		finished = false;
		rank = 0;
		hitLeft = false;
		hitRight = false;
		sprite = new AnimSprite(GameCanvas.archive, 0 + modelIndex
				* GameText.zoomLevels.length, false);
		sprite.setPalette(colorIndex, false);
		sprite.setAction(0, false);
		shadowA = new AnimSprite(GameCanvas.archive, 32, false);
		glowB = new AnimSprite(GameCanvas.archive, 32, false);
		glowB.setAction(2, false);
		glowA = new AnimSprite(GameCanvas.archive, 32, false);
		glowA.setAction(1, false);
		shadowA.setAction(0, false);
		targetMarker = new AnimSprite(GameCanvas.archive, 51, false);
		targetMarker.setAction(0, false);
		sparkles = new AnimSprite[10];
		driverIcon = new AnimSprite(GameCanvas.archive, isPlayer ? 52 : 53,
				false);
		driverIcon.setAction(index, false);
		powerSlot0 = -1;
		this.powerSlot1 = -1;
		mushroomTimer = 0;
		brakeFlag = 0;
		invulnerableTimer = 0;
		stunTimer = 0;
		shockTimer = 0;
		spinOutTimer = 0;
		spinOutLength = 0;
		recoverTimer = 0;
		slowTimer = 0;
		targetIndex = -1;
		if (isPlayer && GameCanvas.isAnimating) {
			invulnerableTimer = 150;
		}
		lastEvent = -1;
		eventSign = -1;
		targetRival = -1;
		lastLapTick = 0;
		lapTimes = new int[GameText.lapsByTrack[GameState.currentStage]];
		for (int j = 0; j < lapTimes.length; j++) {
			lapTimes[j] = 0;
		}
		totalTime = 0;
	}

	private void setSegment(int i) {
		if (i - 1 >= 0) {
			prevSegment = (i - 1) % GameCanvas.activeMenu.pointCount;
		} else {
			prevSegment = GameCanvas.activeMenu.pointCount
					+ (i - 1) % GameCanvas.activeMenu.pointCount;
		}
		segment = (prevSegment + 1) % GameCanvas.activeMenu.pointCount;
		nextSegment = (segment + 1) % GameCanvas.activeMenu.pointCount;
		nextNextSegment = (segment + 2) % GameCanvas.activeMenu.pointCount;
	}

	private void checkCollisions(int i) {
		Segment seg = GameCanvas.activeMenu.nodes[i];
		Checkpoint[] faces = seg.faces;
		if (faces == null)
			return;
		for (int f = 0; f < faces.length; f++) {
			if (faces[f].type >= 0)
				switch (faces[f].type) {
				case 53:
				case 54:
					if (faces[f].cooldown == 0) {
						scratchVector.copyFrom(faces[f].location
								.minus(location));
						scratchVector.rotateZ(-angle);
						if (scratchVector.z >= -halfDepth << 1
								&& scratchVector.z < speed / 1000
										+ (halfDepth << 1)
								&& Math.abs(scratchVector.x) < halfWidth << 1
								&& scratchVector.y == 0) {
							switch (faces[f].type) {
							case 53:
								faces[f].cooldown = -100;
								int slot = -1;
								int roll = GameMedia.randomInt(1000);
								for (int j = 0; j < GameCanvas.activeMenu.speedLevels; j++) {
									if (roll < GameCanvas.activeMenu.speedTable[rank][j]) {
										slot = j;
										break;
									}
								}
								if (slot == -1) {
									slot = GameMedia
											.randomInt(GameCanvas.activeMenu.speedLevels);
								}
								if (powerSlot0 == -1) {
									powerSlot0 = slot;
								} else if (powerSlot1 == -1) {
									powerSlot1 = slot;
								} else {
									slot = -1;
								}
								skidEffect = new AnimSprite(GameCanvas.archive, 46, false);
								skidEffect.setAction(0);
								if (isPlayer && slot >= 0) {
									for (int j = 0; j < sparkles.length; j++) {
										if (sparkles[j] == null) {
											sparkles[j] = new AnimSprite(GameCanvas.archive, 48, false);
											sparkles[j].setAction(slot);
											break;
										}
									}
								}
								break;
							case 54: {
								if (faces[f] != bombNode) {
									faces[f].release();
									Segment seg1 = GameCanvas.activeMenu.nodes[i];
									Checkpoint marker = faces[f];
									Segment seg3 = seg1;
									// Drop the hit item from the segment's face list
									if (seg1.faces != null) {
										Checkpoint[] kept = new Checkpoint[seg3.faces.length - 1];
										int keep = 0;
										for (int j = 0; j < seg3.faces.length; j++) {
											if (seg3.faces[j] == marker)
												keep = j;
										}
										System.arraycopy(seg3.faces, 0, kept, 0, keep);
										System.arraycopy(seg3.faces, keep + 1, kept, keep, seg3.faces.length - 1 - keep);
										seg3.faces = kept;
									}
									lastEvent = 2;
									if (invulnerableTimer == 0) {
										eventSign = -1;
										shockTimer = (130 - handling) / 5 + 8;
										if (mushroomTimer > 0) {
											mushroomTimer = 0;
											maxSpeed = savedMaxSpeed;
											maxDrive = savedMaxDrive;
										}
										boost = (boost << 2) / 5;
										puffA = new AnimSprite(GameCanvas.archive, 28, false);
										puffA.setAction(0);
									} else {
										eventSign = 1;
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

	private void applyTurnDrag() {
		if (speed > maxSpeed >> 2) {
			speed -= coastStep;
			if (speed < minSpeed)
				speed = minSpeed;
		}
	}

	private void applyFriction() {
		speed = Math.min(speed, speed * frictionPct / 100);
		if (speed < minSpeed)
			speed = minSpeed;
	}

	public final void update() {
		targetIndex = -1;
		if (powerSlot0 == 3) {
			for (int i = 0; i < GameCanvas.activeMenu.racers.length; i++) {
				if (index != i
						&& (GameCanvas.activeMenu.racers[i].rank == rank - 1 || segment == GameCanvas.activeMenu.racers[i].segment)) {
					targetIndex = i;
				}
			}
		}
		if (bombNode != null && bombSegment != segment) {
			bombNode = null;
		}
		if (mushroomTimer > 0) {
			mushroomTimer--;
			boost -= 75;
			if (boost < 0)
				boost = 0;
			if (boost == 0 || mushroomTimer == 0) {
				mushroomTimer = 0;
				maxSpeed = savedMaxSpeed;
				maxDrive = savedMaxDrive;
			}
		}
		if (isPlayer && GameCanvas.isAnimating) {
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
		if (!isSpun && slowTimer > 0)
			slowTimer--;
		if (shockTimer > 0)
			shockTimer--;
		if (recoverTimer > 0)
			recoverTimer--;
		if (spinOutTimer > 0) {
			spinOutTimer--;
			if (spinOutTimer == 0) {
				lastEvent = 1;
				if (invulnerableTimer == 0) {
					eventSign = -1;
					recoverTimer = spinOutLength;
					if (mushroomTimer > 0) {
						mushroomTimer = 0;
						maxSpeed = savedMaxSpeed;
						maxDrive = savedMaxDrive;
					}
					boost = boost * 3 / 4;
				} else {
					eventSign = 1;
					invulnerableTimer -= 100;
					if (invulnerableTimer < 0) {
						invulnerableTimer = 0;
					}
				}
			}
		}
		heading = angle;
		if (GameCanvas.colIndex == 1 && GameCanvas.level >= 50
				|| GameCanvas.colIndex == 3) {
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
				RaceCar self = this;
				int aiChoice = 0;
				// Let the preferred lane offset drift randomly across the track
				if (self.aiMode == 0) {
					if (self.aggression > 50) {
						if (GameMedia.randomInt(100) < self.aggression) {
							if (GameMedia.randomInt(100) < self.aggression) {
								self.aiMode = -1;
							}
						} else if (GameMedia.randomInt(100) > self.aggression
								&& GameMedia.randomInt(100) > self.aggression) {
							self.aiMode = 1;
						}
					} else if (GameMedia.randomInt(100) > self.aggression) {
						if (GameMedia.randomInt(100) > self.aggression) {
							self.aiMode = 1;
						}
					} else if (GameMedia.randomInt(100) < self.aggression
							&& GameMedia.randomInt(100) < self.aggression) {
						self.aiMode = -1;
					}
				} else if (self.aiMode == 1) {
					if (GameMedia.randomInt(100) < 3) {
						self.aiMode = 0;
					} else {
						self.aggression += GameMedia
								.randomInt(100 - self.aggression) / 20;
					}
				} else if (self.aiMode == -1) {
					if (GameMedia.randomInt(100) < 3) {
						self.aiMode = 0;
					} else {
						self.aggression -= GameMedia.randomInt(self.aggression) / 20;
					}
				}
				int slowThreshold = self.maxSpeed / 3;
				int minAngleGap = minSpeedByType[self.modelIndex] + 1;
				if (self.speed > slowThreshold) {
					int targetAngle = MathUtil.angleTo(
							self.cameraTarget.x - self.location.x,
							self.cameraTarget.y + self.location.z);
					if (self.heading != targetAngle) {
						int diff = MathUtil.angleDiff(self.heading, targetAngle);
						if (MathUtil.isClockwise(self.heading, targetAngle)) {
							if (diff > minAngleGap) {
								aiChoice = 4;
							}
							if (self.heading > targetAngle) {
								self.heading = targetAngle;
							}
						} else {
							if (diff > minAngleGap) {
								aiChoice = 3;
							}
							if (self.heading < targetAngle) {
								self.heading = targetAngle;
							}
						}
					}
				}
				if (self.mushroomTimer == 0) {
					int roll = GameMedia.randomInt(1000);
					if (self.boost > 8000) {
						if (self.rank == 0) {
							if (self.speed < self.maxSpeed / 2) {
								aiChoice = 1;
							}
						} else {
							aiChoice = 1;
						}
					} else if (self.boost > 6000) {
						if (self.rank <= 1) {
							if (self.speed < self.maxSpeed / 2) {
								aiChoice = 1;
							}
						} else if (self.speed < self.maxSpeed / 2) {
							aiChoice = 1;
						} else if (roll < 25) {
							aiChoice = 1;
						}
					} else if (self.boost > 4000) {
						if (self.rank <= 2) {
							if (self.speed < self.maxSpeed / 2) {
								aiChoice = 1;
							}
						} else if (self.speed < (self.maxSpeed << 1) / 5) {
							aiChoice = 1;
						} else if (roll < 15) {
							aiChoice = 1;
						}
					} else if (self.boost > 2000) {
						if (self.rank <= 3) {
							if (self.speed < (self.maxSpeed << 1) / 5) {
								aiChoice = 1;
							}
						} else if (self.speed < (self.maxSpeed << 1) / 5) {
							aiChoice = 1;
						} else if (roll < 5) {
							aiChoice = 1;
						}
					}
				} else if (self.speed >= self.maxSpeed) {
					int roll = GameMedia.randomInt(1000);
					if (self.boost <= 8000 && self.boost <= 6000) {
					if (self.boost > 4000) {
							if (self.rank <= 1) {
								if (roll < 25) {
									aiChoice = 2;
								}
							}
						} else if (self.boost > 2000) {
							if (self.rank <= 3) {
								if (roll < 20) {
									aiChoice = 2;
								}
							}
						} else if (roll < 15) {
							aiChoice = 2;
						}
					}
				}
				if (self.lap == GameText.lapsByTrack[GameState.currentStage] - 1
						&& self.segment > GameCanvas.activeMenu.pointCount - 30
						&& self.boost > 2000) {
					aiChoice = 1;
				}
				if (self.powerSlot0 >= 0) {
					int roll = GameMedia.randomInt(1000);
					switch (self.powerSlot0) {
					case 0:
						if (roll < 45) {
							aiChoice = 5;
						}
						break;
					case 1:
						if (self.rank < GameCanvas.activeMenu.racers.length / 2) {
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
						if (self.targetIndex >= 0) {
							if (roll < 95) {
								aiChoice = 5;
							}
						}
						break;
					case 4:
						if (self.boost > 4000) {
							if (roll < 200) {
								aiChoice = 5;
							}
						} else if (self.boost > 2000) {
							if (self.speed < (self.maxSpeed << 1) / 5) {
								if (roll < 100) {
									aiChoice = 5;
								}
							} else if (roll < 10) {
								aiChoice = 5;
							}
						} else if (self.speed < (self.maxSpeed << 1) / 5) {
							if (roll < 45) {
								aiChoice = 5;
							}
						}
						if (self.lap == GameText.lapsByTrack[GameState.currentStage] - 1
								&& self.segment > GameCanvas.activeMenu.pointCount - 30) {
							aiChoice = 5;
						}
						break;
					}
				}
				if (GameCanvas.level >= 50 && GameCanvas.level < 62
						&& aiChoice == 1 && GameMedia.randomInt(100) < 97) {
					aiChoice = 0;
				}
				choice = aiChoice;
			}
			int action = choice;
			RaceCar s = this;
			if (s.isSpun) {
				s.sprite.setAction(22);
			} else if (s.stunTimer > 0) {
				s.sprite.setAction(22);
				s.speed -= s.speed >> 5;
				if (s.speed < s.minSpeed)
					s.speed = s.minSpeed;
			} else if (s.shockTimer > 0) {
				s.sprite.setAction(21);
				s.speed -= s.speed >> 5;
				if (s.speed < s.minSpeed)
					s.speed = s.minSpeed;
			} else if (s.slowTimer > 0) {
				s.sprite.setAction(22);
				s.speed -= s.speed >> 4;
				if (s.speed < s.minSpeed)
					s.speed = s.minSpeed;
			} else if (s.recoverTimer > 0) {
				s.speed -= s.speed >> 4;
				if (s.speed < s.minSpeed)
					s.speed = s.minSpeed;
			} else {
				switch (action) {
				case 1:
					if (s.boost >= 2000) {
					if (s.mushroomTimer == 0) {
						s.savedMaxSpeed = s.maxSpeed;
						s.savedMaxDrive = s.maxDrive;
						s.maxSpeed = s.maxSpeed * 3 / 2;
						s.maxDrive = s.maxDrive * 5 / 2;
						if (GameCanvas.level >= 50 && GameCanvas.level < 62) {
								if (s.isPlayer) {
									GameState.tipShown[9] = true;
									GameCanvas.activeMenu.messageSprite = new AnimSprite(GameCanvas.archive, 54, true);
									GameCanvas.activeMenu.messageSprite.setAction(1, false);
									GameCanvas.activeMenu.messageSprite.setPosition(120, 160);
								}
								s.boost = s.boost * 3 / 2;
								s.speed = s.maxSpeed << 1;
							}
					}
						s.mushroomTimer = 40;
					}
					break;
				case 2:
					if (s.mushroomTimer > 0) {
						s.mushroomTimer = 0;
						s.maxSpeed = s.savedMaxSpeed;
						s.maxDrive = s.savedMaxDrive;
					}
					s.brakeFlag = 1;
					s.speed -= s.brakeStep;
					if (s.speed < 0)
						s.speed = 0;
					break;
				case 3: {
					RaceCar s1 = s;
					int turn = maxSpeedByType[s1.modelIndex]
							- (maxSpeedByType[s1.modelIndex] - minSpeedByType[s1.modelIndex])
							* s1.speed * accelByType[s1.modelIndex]
							/ (s1.maxSpeed * 100);
					s1.heading += turn;
					s1.applyTurnDrag();
					break;
				}
				case 4: {
					RaceCar s1 = s;
					int turn = maxSpeedByType[s1.modelIndex]
							- (maxSpeedByType[s1.modelIndex] - minSpeedByType[s1.modelIndex])
							* s1.speed * accelByType[s1.modelIndex]
							/ (s1.maxSpeed * 100);
					s1.heading -= turn;
					s1.applyTurnDrag();
					break;
				}
				case 5:
					if (s.powerSlot0 >= 0) {
						RaceCar s1 = s;
						Checkpoint marker;
						switch (s.powerSlot0) {
						case 0:
							(marker = new Checkpoint(101, 54)).configure(
									s1.location, 25, 25, 150, 0);
							marker.setMetrics(GameText.minePower, GameText.mineRange, GameText.mineTime);
							marker.sprites[0].owner = marker;
							marker.loadSprite(GameCanvas.archive, 44);
							GameCanvas.activeMenu.nodes[s1.segment]
									.addFace(marker);
							s1.bombSegment = s1.segment;
							s1.bombNode = marker;
							break;
						case 1:
							s1.invulnerableTimer = 150;
							break;
						case 2:
							s1.lastEvent = 3;
							s1.eventSign = -1;
							for (int j = 0; j < GameCanvas.activeMenu.racers.length; j++) {
								RaceCar rival;
								if ((rival = GameCanvas.activeMenu.racers[j]).rank < s1.rank) {
									if (rival.invulnerableTimer == 0) {
										rival.isSpun = true;
										rival.spinRate = 600000 - 4000
												* s1.handling;
										rival.slowTimer = (120 - rival.handling) / 5 + 5;
										if (rival.mushroomTimer > 0) {
											rival.mushroomTimer = 0;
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
									rival.puffB = new AnimSprite(
											GameCanvas.archive, 36, false);
									rival.puffB.setAction(0, false);
								}
							}
							break;
						case 3:
							if (s1.targetIndex >= 0) {
								RaceCar rival;
								(rival = GameCanvas.activeMenu.racers[s1.targetIndex]).targetRival = s1.index;
								rival.spinOutTimer = 16;
								rival.spinOutLength = (130 - rival.handling) / 3 + 10;
								rival.bombSprite = new AnimSprite(
										GameCanvas.archive, 40, false);
								rival.bombSprite.setAction(0, false);
							}
							break;
						case 4:
							s1.boost <<= 1;
							if (s1.boost > 10000)
								s1.boost = 10000;
							break;
						}
						s1.powerSlot0 = s1.powerSlot1;
						s1.powerSlot1 = -1;
					}
					break;
				case 6:
					if (s.powerSlot1 >= 0) {
						RaceCar s1 = s;
						int temp = s.powerSlot0;
						s1.powerSlot0 = s1.powerSlot1;
						s1.powerSlot1 = temp;
					}
					break;
				default: {
					RaceCar s1 = s;
					s.speed += s1.maxDrive;
					if (s1.speed > s1.maxSpeed)
						s1.speed = s1.maxSpeed;
					break;
				}
				}
			}
		}
		for (int i = 0; i < GameCanvas.activeMenu.racers.length; i++) {
			if (index != i) {
				RaceCar other = GameCanvas.activeMenu.racers[i];
				if (recoverTimer == 0 && slowTimer == 0
						&& shockTimer == 0 && other.recoverTimer == 0
						&& other.slowTimer == 0 && other.shockTimer == 0) {
					scratchVector.copyFrom(other.location.minus(location));
					scratchVector.rotateZ(-heading);
					if (scratchVector.z >= -halfDepth << 1
							&& scratchVector.z < speed / 1000
									+ (halfDepth << 1)
							&& Math.abs(scratchVector.x) < halfWidth << 1
							&& scratchVector.y == 0) {
						int angle1 = MathUtil.angleOf(scratchVector);
						if (MathUtil.angleDiff(0, angle1) < 90) {
							heading = other.angle;
							other.heading = angle;
							int bump = 0;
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
								if (other.mushroomTimer > 0) {
									other.mushroomTimer = 0;
									other.maxSpeed = other.savedMaxSpeed;
									other.maxDrive = other.savedMaxDrive;
								}
								other.boost = (other.boost << 2) / 5;
								int mySpeed = (other.speed << 2) / 5 + speed
										/ 5;
								int otherSpeed = other.speed / 5 + (speed << 2)
										/ 5;
								speed = mySpeed;
								other.speed = otherSpeed;
							}
							if (MathUtil.isClockwise(0, angle1)) {
								heading = MathUtil.wrapAngle(heading + 10);
							} else {
								heading = MathUtil.wrapAngle(heading - 10);
							}
							if ((isPlayer || other.isPlayer)
									&& bumpEffect == null) {
								bumpEffect = new AnimSprite(
										GameCanvas.archive, 50, false);
								bumpEffect.setAction(0, false);
								position.set(location.x + other.location.x >> 1, height,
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
		if (MathUtil.angleDiff(ahead = MathUtil.angleOf(GameCanvas.activeMenu.nodes[nextSegment].midpoint
				.minus(GameCanvas.activeMenu.nodes[segment].midpoint)),
				heading) >= 90)
			heading = ahead;
		hitLeft = false;
		hitRight = false;
		edgeA0.set(location.x, -location.z);
		edgeA1.set(location.x - (speed / 1000 * MathUtil.cosOf(heading) >> 16), -location.z + (speed / 1000 * MathUtil.sinOf(heading) >> 16));
		
		edgeB0.set(GameCanvas.activeMenu.nodes[segment].start.x, -GameCanvas.activeMenu.nodes[segment].start.z);
		edgeB1.set(GameCanvas.activeMenu.nodes[nextSegment].start.x, -GameCanvas.activeMenu.nodes[nextSegment].start.z);
		edgeC0.set(GameCanvas.activeMenu.nodes[nextNextSegment].start.x, -GameCanvas.activeMenu.nodes[nextNextSegment].start.z);
		edgeC1.set(GameCanvas.activeMenu.nodes[segment].end.x, -GameCanvas.activeMenu.nodes[segment].end.z);
		edgeD0.set(GameCanvas.activeMenu.nodes[nextSegment].end.x, -GameCanvas.activeMenu.nodes[nextSegment].end.z);
		edgeD1.set(GameCanvas.activeMenu.nodes[nextNextSegment].end.x, -GameCanvas.activeMenu.nodes[nextNextSegment].end.z);
		// Turn the car away from the track edges until its next step no longer crosses them
		if (MathUtil.linesCross(edgeA0, edgeA1, edgeB0, edgeB1)) {
			heading = MathUtil.angleOf(GameCanvas.activeMenu.nodes[nextSegment].start.minus(GameCanvas.activeMenu.nodes[segment].start)) - 1;
			edgeA1.set(location.x - (speed / 1000 * MathUtil.cosOf(heading) >> 16), -location.z + (speed / 1000 * MathUtil.sinOf(heading) >> 16));
			hitLeft = true;
			while (MathUtil.linesCross(edgeA0, edgeA1, edgeB0, edgeB1)) {
				heading--;
				edgeA1.set(location.x - (speed / 1000 * MathUtil.cosOf(heading) >> 16), -location.z + (speed / 1000 * MathUtil.sinOf(heading) >> 16));
			}
		}
		if (MathUtil.linesCross(edgeA0, edgeA1, edgeB1, edgeC0)) {
			heading = MathUtil.angleOf(GameCanvas.activeMenu.nodes[nextNextSegment].start.minus(GameCanvas.activeMenu.nodes[nextSegment].start)) - 1;
			edgeA1.set(location.x - (speed / 1000 * MathUtil.cosOf(heading) >> 16), -location.z + (speed / 1000 * MathUtil.sinOf(heading) >> 16));
			hitLeft = true;
			while (MathUtil.linesCross(edgeA0, edgeA1, edgeB1, edgeC0)) {
				heading--;
				edgeA1.set(location.x - (speed / 1000 * MathUtil.cosOf(heading) >> 16), -location.z + (speed / 1000 * MathUtil.sinOf(heading) >> 16));
			}
		}
		if (MathUtil.linesCross(edgeA0, edgeA1, edgeC1, edgeD0)) {
			heading = MathUtil.angleOf(GameCanvas.activeMenu.nodes[nextSegment].end.minus(GameCanvas.activeMenu.nodes[segment].end)) + 1;
			edgeA1.set(location.x - (speed / 1000 * MathUtil.cosOf(heading) >> 16), -location.z + (speed / 1000 * MathUtil.sinOf(heading) >> 16));
			hitRight = true;
			while (MathUtil.linesCross(edgeA0, edgeA1, edgeC1, edgeD0)) {
				heading++;
				edgeA1.set(location.x - (speed / 1000 * MathUtil.cosOf(heading) >> 16), -location.z + (speed / 1000 * MathUtil.sinOf(heading) >> 16));
			}
		}
		if (MathUtil.linesCross(edgeA0, edgeA1, edgeD0, edgeD1)) {
			heading = MathUtil.angleOf(GameCanvas.activeMenu.nodes[nextNextSegment].end.minus(GameCanvas.activeMenu.nodes[nextSegment].end)) + 1;
			edgeA1.set(location.x - (speed / 1000 * MathUtil.cosOf(heading) >> 16), -location.z + (speed / 1000 * MathUtil.sinOf(heading) >> 16));
			hitRight = true;
			while (MathUtil.linesCross(edgeA0, edgeA1, edgeD0, edgeD1)) {
				heading++;
				edgeA1.set(location.x - (speed / 1000 * MathUtil.cosOf(heading) >> 16), -location.z + (speed / 1000 * MathUtil.sinOf(heading) >> 16));
			}
		}
		angle = heading;
		checkCollisions(segment);
		checkCollisions(nextSegment);
		drawPoint.set(location.x - (speed / 1000 * MathUtil.cosOf(angle) >> 16), 
				-location.z + (speed / 1000 * MathUtil.sinOf(angle) >> 16));
		if (MathUtil.linesCross(edgeA0, drawPoint, edgeB1, edgeD0)) {
			boost += 100;
			if (boost > 10000) {
				boost = 10000;
			}
			setSegment(segment + 1);
			if (segment == 0 && !finished) {
				lapTimes[lap] = GameCanvas.activeMenu.raceTicks - lastLapTick;
				lastLapTick = GameCanvas.activeMenu.raceTicks;
				if (lap >= GameText.lapsByTrack[GameState.currentStage] - 1) {
					totalTime = lastLapTick;
					if (isPlayer && (totalTime < GameState.bestTimes[GameState.currentStage] || GameState.bestTimes[GameState.currentStage] == 0)) {
						GameState.bestTimes[GameState.currentStage] = totalTime;
					}
					finished = true;
					isPlayer = false;
				} else {
					lap++;
				}
			}
			if (!isPlayer) {
				cameraTarget.set(
						GameCanvas.activeMenu.nodes[nextSegment].start.x
								+ (GameCanvas.activeMenu.nodes[nextSegment].end.x - GameCanvas.activeMenu.nodes[nextSegment].start.x)
								* aggression / 100L,
						-(GameCanvas.activeMenu.nodes[nextSegment].start.z 
								+ (GameCanvas.activeMenu.nodes[nextSegment].end.z - GameCanvas.activeMenu.nodes[nextSegment].start.z) * aggression / 100L));
			}
		}
		long groundY = location.y;
		if (isSpun) {
			groundY = location.y + spinRate / 1000;
			spinRate -= 55000;
			if (groundY <= 0) {
				groundY = 0;
				spinRate = 0;
				isSpun = false;
			}
		}
		location.set(drawPoint.x, groundY, -drawPoint.y);
		updateBody();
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

	public final void paint(Graphics graphics) {
		int sx = screenX;
		int sy = screenY - scale / 2;
		if (scale > 1) {
			int zoom = GameText.zoomLevels.length - 1;
			for (int z = 0; z < GameText.zoomLevels.length; z++) {
				if (scale > GameText.zoomLevels[z] / 2) {
					zoom = z;
					break;
				}
			}
			int steer;
			if (MathUtil.isClockwise(angle, GameCanvas.activeMenu.camera.getAngle())) {
				if ((steer = 0 - MathUtil.angleDiff(angle, GameCanvas.activeMenu.camera.getAngle()) / 15) < -4) {
					steer = -4;
				}
			} else if ((steer = 0 + MathUtil.angleDiff(angle, GameCanvas.activeMenu.camera.getAngle()) / 15) > 4) {
				steer = 4;
			}
			sprite.setActor(zoom + modelIndex
					* GameText.zoomLevels.length, false, false, false);
			if (stunTimer == 0 && shockTimer == 0 && slowTimer == 0) {
				if (speed == 0) {
					sprite.setAction(0);
				} else if (mushroomTimer > 0) {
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
			if (zoom < 2) {
				if (dustEffect != null) {
					dustEffect.setPosition(sx, sy);
					dustEffect.paint(graphics);
					if (dustEffect.tick(false)) {
						dustEffect = null;
					}
				}
				if (bumpEffect != null) {
					screenPoint.copyFrom(GameCanvas.activeMenu.camera.project(position));
					bumpEffect.setPosition(
							(int) screenPoint.x + GameMedia.screenWidth / 2,
							GameMedia.screenHeight / 2 - (int) screenPoint.y - scale / 2);
					bumpEffect.paint(graphics);
					if (bumpEffect.tick(false)) {
						bumpEffect = null;
					}
				}
			}
			if (zoom < GameText.zoomLevels.length - 2 && invulnerableTimer > 0) {
				glowA.setActor(zoom + 32, false, false, false);
				glowA.setPosition(sx, sy);
				glowA.paint(graphics);
				glowA.tick(true);
			}
			if (shockTimer > 0) {
				sprite.setPosition(sx, sy - outerOffsets[zoom]);
			} else if (slowTimer > 0 && isSpun) {
				sprite.setPosition(sx, sy - innerOffsets[zoom]);
			} else {
				sprite.setPosition(sx, sy);
			}
			sprite.paint(graphics);
			if (zoom < GameText.zoomLevels.length - 2) {
				if (invulnerableTimer > 0) {
					shadowA.setActor(zoom + 32, false, false, false);
					shadowA.setPosition(sx, sy);
					shadowA.paint(graphics);
					shadowA.tick(true);
					glowB.setActor(zoom + 32, false, false, false);
					glowB.setPosition(sx, sy);
					glowB.paint(graphics);
					glowB.tick(true);
				}
				if (skidEffect != null) {
					int frame = skidEffect.getFrame();
					skidEffect.setAction(zoom + 0);
					skidEffect.setFrame(frame);
					skidEffect.setPosition(sx, sy);
					skidEffect.paint(graphics);
					if (skidEffect.tick(false)) {
						skidEffect = null;
					}
				}
				if (puffA != null) {
					puffA.setActor(zoom + 28, false, false, false);
					puffA.setPosition(sx, sy);
					puffA.paint(graphics);
					switch (puffA.getAction()) {
					case 0:
						if (puffA.tick(false)) {
							puffA.setAction(1);
						}
						break;
					case 1:
						puffA.tick(true);
						if (shockTimer == 0) {
							puffA.setAction(2);
						}
						break;
					case 2:
						if (puffA.tick(false)) {
							puffA = null;
						}
						break;
					}
				}
				if (puffB != null) {
					puffB.setActor(zoom + 36, false, false, false);
					puffB.setPosition(sx, sy);
					puffB.paint(graphics);
					switch (puffB.getAction()) {
					case 0:
						if (puffB.tick(false)) {
							puffB.setAction(1);
						}
						break;
					case 1:
						puffB.tick(true);
						if (!isSpun || slowTimer == 0) {
							puffB = null;
						}
						break;
					}
				}
				if (bombSprite != null) {
					bombSprite.setActor(zoom + 40, false, false, false);
					if (slowTimer > 0 && isSpun) {
						bombSprite.setPosition(sx, sy - innerOffsets[zoom]);
					} else if (shockTimer > 0) {
						bombSprite.setPosition(sx, sy - outerOffsets[zoom]);
					} else {
						bombSprite.setPosition(sx, sy);
					}
					bombSprite.paint(graphics);
					switch (bombSprite.getAction()) {
					case 0:
						bombSprite.tick(true);
						if (spinOutTimer == 0) {
							bombSprite.setAction(1);
						}
						break;
					case 1:
						if (bombSprite.tick(false)) {
							bombSprite.setAction(2);
						}
						break;
					case 2:
						bombSprite.tick(true);
						if (recoverTimer == 0) {
							bombSprite = null;
						}
						break;
					}
				}
			} else {
				if (puffA != null) {
					switch (puffA.getAction()) {
					case 0:
						if (puffA.tick(false)) {
							puffA.setAction(1);
						}
						break;
					case 1:
						puffA.tick(true);
						if (shockTimer == 0) {
							puffA.setAction(2);
						}
						break;
					case 2:
						if (puffA.tick(false)) {
							puffA = null;
						}
						break;
					}
				}
				if (puffB != null) {
					switch (puffB.getAction()) {
					case 0:
						if (puffB.tick(false)) {
							puffB.setAction(1);
						}
						break;
					case 1:
						puffB.tick(true);
						if (!isSpun || slowTimer == 0) {
							puffB = null;
						}
						break;
					}
				}
				if (bombSprite != null) {
					switch (bombSprite.getAction()) {
					case 0:
						bombSprite.tick(true);
						if (spinOutTimer == 0) {
							bombSprite.setAction(1);
						}
						break;
					case 1:
						if (bombSprite.tick(false)) {
							bombSprite.setAction(2);
						}
						break;
					case 2:
						bombSprite.tick(true);
						if (recoverTimer == 0) {
							bombSprite = null;
						}
						break;
					}
				}
			}
			for (int j = 0; j < GameCanvas.activeMenu.racers.length; j++) {
				if (GameCanvas.activeMenu.racers[j].targetIndex == index
						&& (isPlayer || GameCanvas.activeMenu.racers[j].isPlayer)) {
					targetMarker.setPosition(sx, sy);
					targetMarker.paint(graphics);
					targetMarker.tick(true);
				}
			}
			for (int j = 0; j < sparkles.length; j++) {
				if (sparkles[j] != null) {
					sparkles[j].setPosition(sx, sy);
					sparkles[j].paint(graphics);
					if (sparkles[j].tick(false)) {
						sparkles[j] = null;
					}
				}
			}
		}
		driverIcon.setPosition(sx, sy);
		driverIcon.paint(graphics);
		driverIcon.tick(true);
	}

	public final void release() {
		super.release();
		cameraTarget = null;
		sparkles = null;
		skidEffect = null;
		dustEffect = null;
		bumpEffect = null;
		driverIcon = null;
		glowB = null;
		glowA = null;
		sprite = null;
		puffA = null;
		puffB = null;
		shadowA = null;
		targetMarker = null;
		bombSprite = null;
	}
}

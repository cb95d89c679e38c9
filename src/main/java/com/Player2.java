/*
 * Builds, simulates and draws one race on a closed track. setState is called with step ids: 35
 * preloads HUD sprites, 45 parses the track file into segments with checkpoints and road and wall
 * quads, 65 places the camera, 75 renders the minimap, 10 allocates per-racer arrays, 90 builds
 * item-odds tables, 20 picks car models and 85 creates the racers. Steps 65 and 75 read segments
 * loaded by 45, and steps 20, 85 and 90 use counts or arrays set by 10. update advances one tick
 * and fills the renderer, paint draws that frame plus the HUD, and release drops the track,
 * camera, racers and sprites.
 */
package com;

import app.animation.AnimSprite;
import app.gfx.GameMedia;
import java.io.DataInputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import render.Checkpoint;
import render.MathUtil;
import render.Segment;
import render.TriangleRenderer;
import render.Vector3;

/**
 * Unqualified constants used below, such as GROUP_SIZE, boostPowerA, finishRank, lapsByTrack and
 * fontHeight, are not declared in this class and come through the two implemented interfaces.
 */
public final class Player2 implements ConfigDetail,GameText
{
	
	/**
	 * Empty; all race state is built later by the setState steps.
	 */
	public Player2()
	{
	}
	
	/**
	 * Number of track segments read from the file; indices into nodes, minimapX and minimapY wrap
	 * modulo this count.
	 */
	public int						pointCount;
	/**
	 * Track segments in driving order; step 45 joins the last one back to index 0, so the track is
	 * a closed loop.
	 */
	public Segment[]				nodes;
	
	/**
	 * Камора.
	 */
	private int						cameraHeight;
	/**
	 * Chase camera; update projects meshes into it and sorts them, and paint draws the sorted
	 * triangles.
	 */
	public TriangleRenderer			camera;
	/**
	 * Scratch point the camera aims at, rebuilt each update from the focused car's location raised
	 * by cameraHeight.
	 */
	private Vector3					lookAt				= new Vector3();
	/**
	 * Scratch vector for the camera position computed each update.
	 */
	private Vector3					cameraPosition		= new Vector3();
	
	/**
	 * Fixed at 6 by step 10; it sizes racers and the per-racer arrays and sets the row count of
	 * itemOdds.
	 */
	private int						racerCount;
	public int						itemKinds;
	/**
	 * One cumulative row per racer index, built in step 90; values climb along the row to just
	 * under 1000.
	 */
	public int[][]					itemOdds;
	public RaceCar[]				racers;
	/**
	 * Same object as racers[playerIndex], set in initRacers.
	 */
	public RaceCar					player;
	
	/**
	 * Model number per racer index; index 0 comes from the player's selection in step 20.
	 */
	public int[]					racerModel;
	public int[]					racerColor;
	
	/**
	 * Combined car id per racer, model * GROUP_SIZE + colour.
	 */
	public int[]					racerCar;
	/**
	 * Index of the human-driven car in racers, which is also its starting slot, taken from the
	 * previous finish place.
	 */
	private int						playerIndex;
	/**
	 * Copy of every racer's rank, refreshed at the end of each updateRanks call.
	 */
	private int[]					ranks;
	/**
	 * Work arrays for updateRanks: progress keys of unfinished cars, and the racer index each key
	 * came from.
	 */
	private int[]					sortKeys;
	private int[]					sortOrder;
	/**
	 * Ticks left on the current popup; paint counts it down, and update will not replace a popup
	 * about another car while it is 20 or more.
	 */
	private int						messageTimer;
	/**
	 * Shared index into cameraHeights and followDistances, cycled by the zoom key.
	 */
	private int						zoomIndex;
	
	/**
	 * Camera height above the focused car per zoom level, paired by index with followDistances.
	 */
	private int[]					cameraHeights		=
															{ 200, 340, 500 };
	/**
	 * Horizontal distance the camera keeps from the focused car per zoom level.
	 */
	private int[]					followDistances		= { 340, 560, 750 };
	private Image					minimapImage;
	/**
	 * Minimap pixel coordinates of each segment midpoint, filled in step 75 and reused by paint to
	 * place racer dots.
	 */
	private int[]					minimapX;
	private int[]					minimapY;
	/**
	 * Speedometer drums for hundreds, tens and units, each 0 to 99; value / 10 is the digit shown
	 * and value % 10 is how far it has rolled toward the next digit.
	 */
	private int[]					displayValues;
	/**
	 * Digits of the focused car's speed, recomputed each update; displayValues chase ten times
	 * these.
	 */
	private int[]					targetValues;
	/**
	 * Arrow state for the rank icon: 0 after moving up into the top three, 2 after dropping back
	 * while at rank 3 or worse, 1 otherwise.
	 */
	private int						rankTrend;
	/**
	 * Paint calls left before rankTrend is evaluated again.
	 */
	private int						trendTimer;
	/**
	 * Rank seen at the previous paint, seeded with the starting slot in initRacers.
	 */
	private int						previousRank;
	/**
	 * Number of paint calls a gain or loss arrow stays up.
	 */
	private int						trendDelay			= 30;
	/**
	 * Scratch vector shared by the track loader (checkpoint position) and the chase camera
	 * (car-minus-camera offset).
	 */
	private Vector3					trackPosition		= new Vector3();
	private AnimSprite				hudFrame;
	private AnimSprite				speedometer;
	private AnimSprite				itemIcon;
	private AnimSprite[]			itemSlots;
	private AnimSprite				rankIcon;
	private AnimSprite				countdownSprite;
	private AnimSprite				tipPanel;
	private AnimSprite				finishSprite;
	private AnimSprite				popupSprite;
	public AnimSprite				messageSprite;
	
	private AnimSprite				shieldPopup;
	private AnimSprite				nitroBar;
	private AnimSprite				lapBanner;
	/**
	 * Racer whose view, speed, items and HUD values are shown; set to playerIndex in initRacers.
	 */
	private int						focusIndex;
	/**
	 * Race clock in ticks, counted by update only in phase 1 once raceFrame reaches 50.
	 */
	public int						raceTicks;
	/**
	 * Per-digit offsets of the three speedometer digits from its anchor at 38, 262.
	 */
	private static int[]			digitOffsetX		= { -1, 10, 21 };
	private static int[]			digitOffsetY		= { 12, 12, 12 };
	/**
	 * Screen y of the held-item slot and the spare-item slot, both drawn at x 212.
	 */
	private static int[]			itemSlotY			= { 292, 252 };
	
	/**
	 * Ids not handled below match no case and do nothing.
	 */
	public final void setState(int stateId)
	{
		switch (stateId)
		{
			case 35:
				if(GROUP_SIZE == 3 || "N73".equals("N7610"))
					GameCanvas.pendingAction = 0;
				// Actor 23 + track variant is the same id step 45 passes to loadSprite for type 52
				// checkpoints, and actor 45 below is the one used for type 53.
				GameCanvas.archive.initActor(23 + GameText.trackVariant[GameState.currentStage]);
				
				// Actors 28 to 43, in four runs of four consecutive ids.
				for(int i = 0; i < 4; i++)
				{
					GameCanvas.archive.initActor(i + 28);
					GameCanvas.archive.initActor(i + 32);
					GameCanvas.archive.initActor(i + 36);
					GameCanvas.archive.initActor(i + 40);
				}
				GameCanvas.archive.initActor(44);
				GameCanvas.archive.initActor(45);
				GameCanvas.archive.initActor(46);
				GameCanvas.archive.initActor(48);
				GameCanvas.archive.initActor(47);
				GameCanvas.archive.initActor(52);
				GameCanvas.archive.initActor(53);
				GameCanvas.archive.initActor(51);
				GameCanvas.archive.initActor(49);
				GameCanvas.archive.initActor(50);
				GameCanvas.archive.initActor(93);
				
				// paint draws and advances this countdown only while raceFrame is 8 to 63, and
				// does not advance it while paused.
				countdownSprite = new AnimSprite(GameCanvas.archive, 54, true);
				countdownSprite.setAction(0, false);
				countdownSprite.setPosition(120, 160);
				
				finishSprite = new AnimSprite(GameCanvas.archive, 58, true);
				finishSprite.setAction(0);
				finishSprite.setPosition(120, 104);
				
				speedometer = new AnimSprite(GameCanvas.archive, 56, true);
				speedometer.setPosition(38, 262);
				
				nitroBar = new AnimSprite(GameCanvas.archive, 55, true);
				nitroBar.setPosition(118, 305);
				
				// One icon sprite serves both item slots; paint moves it to each slot's y before
				// drawing.
				itemIcon = new AnimSprite(GameCanvas.archive, 47, true);
				itemIcon.setAction(0);
				
				// Slot 0 shows heldItem and slot 1 shows spareItem, stacked at the heights in
				// itemSlotY.
				itemSlots = new AnimSprite[2];
				for(int i = 0; i < itemSlots.length; i++)
				{
					itemSlots[i] = new AnimSprite(GameCanvas.archive, 47, true);
					itemSlots[i].setPosition(212, itemSlotY[i]);
					itemSlots[i].setAction(5);
				}
				
				rankIcon = new AnimSprite(GameCanvas.archive, 57, true);
				rankIcon.setPosition(120, 160);
				
				// rankIcon and hudFrame share actor 57; hudFrame stays on action 0 while paint
				// switches rankIcon among actions 1 to 3.
				hudFrame = new AnimSprite(GameCanvas.archive, 57, true);
				hudFrame.setAction(0);
				hudFrame.setPosition(120, 160);
				
				tipPanel = new AnimSprite(GameCanvas.archive, 59, true);
				tipPanel.setAction(0);
				tipPanel.setPosition(120, 160);
				
				return;
			
			case 45:
				DataInputStream dis = null;
				try
				{
					// The file name comes from trackFiles for the current stage. A missing
					// resource gives a null stream, so the first read throws and the catch below
					// only prints it.
					dis =
						new DataInputStream(new Object().getClass()
						.getResourceAsStream("/res/track/" + GameText.trackFiles[GameState.currentStage] + ".bin"));
					
					// читаем количество узлов
					pointCount = dis.readShort();
					// Each segment record holds start x, start z, end x and end z as signed
					// shorts, then a checkpoint count byte and that many checkpoint records.
					nodes = new Segment[pointCount];
					
					for(int q = 0; q < pointCount; q++)
					{
						// Coordinates are stored halved and doubled on load, so a stored 150
						// becomes 300.
						long startX = dis.readShort();
						long startZ = dis.readShort();
						startX = startX << 1;
						startZ = startZ << 1;
						long endX = dis.readShort();
						long endZ = dis.readShort();
						// The Segment built next receives the end point before the start point.
						endX = endX << 1;
						endZ = endZ << 1;
						// узел
						nodes[q] = new Segment(new Vector3(endX, 0, endZ), new Vector3(startX, 0, startZ));
						
						// получаем массив колизий
						int faceCount;
						// A zero or negative count leaves this segment's faces null, which update,
						// release and the draw loop all check for.
						if((faceCount = dis.readByte()) > 0)
						{
							Checkpoint[] faces = new Checkpoint[faceCount];
							
							for(int k = 0; k < faceCount; k++)
							{
								// позици¤ колизии
								trackPosition.set(dis.readShort() << 1, 0, dis.readShort() << 1);
								// тип
								int faceType = dis.readByte();
								// Each checkpoint record starts with x and z shorts, doubled like
								// segment points, and a type byte; the fields that follow depend
								// on that type.
								int faceWidth = 0;
								int faceHeight = 0;
								int faceDepth = 0;
								int faceAngle = 0;
								
								// Type 0 carries width, height and depth bytes (doubled), an angle
								// short and a subtype byte. Subtypes 0, 1, 4 and 5 map to kinds 1,
								// 2, 5 and 6 with sprite type -1; any other subtype leaves the
								// slot null, and its bytes are already consumed.
								switch (faceType)
								{
									case 0:
										faceWidth = dis.readByte() << 1;
										faceHeight = dis.readByte() << 1;
										faceDepth = dis.readByte() << 1;
										faceAngle = dis.readShort();
										
										switch (dis.readByte())
										{
											case 0:
												faces[k] = new Checkpoint(1, -1);
												break;
											
											case 1:
												faces[k] = new Checkpoint(2, -1);
												break;
											
											case 4:
												faces[k] = new Checkpoint(5, -1);
												break;
											
											case 5:
												faces[k] = new Checkpoint(6, -1);
												break;
											
											default:
												break;
										}
										break;
									
									// Type 1 reads a depth and an angle, but each known subtype
									// replaces the size with fixed values and builds a kind 101
									// checkpoint with sprite type 51, 52 or 53.
									case 1:
										faceDepth = dis.readByte() << 1;
										faceAngle = dis.readShort();
										
										switch (dis.readByte())
										{
											case 0:
												faceWidth = 100;
												faceHeight = 100;
												faceDepth = 500;
												faces[k] = new Checkpoint(101, 51);
												break;
											
											case 1:
												faceWidth = 100;
												faceHeight = 100;
												faceDepth = 500;
												faces[k] = new Checkpoint(101, 52);
												break;
											
											case 2:
												faceWidth = 25;
												faceHeight = 25;
												faceDepth = 150;
												faces[k] = new Checkpoint(101, 53);
												break;
											
											default:
												break;
										}
										break;
									default:
										break;
								}
								
								// настраиваем колизию
								if(faces[k] != null)
								{
									// Position, size and angle are set before setMetrics picks
									// strength, range and time by kind; kind 5 takes its time from
									// oilTime indexed by track variant.
									faces[k].configure(trackPosition, faceWidth, faceHeight, faceDepth, faceAngle);
									
									switch (faces[k].kind)
									{
										case 1:
											faces[k].setMetrics(boostPowerA, boostRange, boostTimeA);
											break;
										
										case 2:
											faces[k].setMetrics(boostPowerB, boostRange, boostTimeB);
											break;
										
										case 5:
											faces[k].setMetrics(oilPower, oilRange, oilTime[trackVariant[GameState.currentStage]]);
											break;
										
										case 6:
											faces[k].setMetrics(mushPower, mushRange, mushTime);
											break;
										
										case 101:
											faces[k].setMetrics(itemPower, hitRange, itemTime);
											break;
										default:
											break;
									}
									
									if(faces[k].type >= 0)
									{
										faces[k].sprites[0].owner = faces[k];
									}
									
									// загрузка спрайтов колизий
									switch (faces[k].type)
									{
										// Types 51 and 52 load a per-variant actor, 18 or 23 plus
										// the variant; type 53 uses actor 45 on every track.
										case 51:
											faces[k].loadSprite(GameCanvas.archive, 18 + GameText.trackVariant[GameState.currentStage]);
											break;
										
										case 52:
											faces[k].loadSprite(GameCanvas.archive, 23 + GameText.trackVariant[GameState.currentStage]);
											break;
										
										case 53:
											faces[k].loadSprite(GameCanvas.archive, 45);
											break;
										default:
											break;
									}
									
								}
							}
							// Stored only when the count byte was positive; entries for unknown
							// record kinds stay null in this array.
							nodes[q].setFaces(faces);
							
						}
					}
					
					// создаЄм сегменты дороги
					for(int i = 0; i < pointCount - 1; i++)
					{
						// Segment i gets a road quad and a wall quad reaching to segment i + 1.
						// Road colour alternates with the parity of i: segments 0, 2, 4 use
						// stripeColors[variant][0] and 1, 3, 5 use [1]. Walls span 0 to 80.
						nodes[i].addRoadQuad(nodes[i + 1].start, nodes[i + 1].end, i % 2 == 0? GameText.stripeColors[GameText.trackVariant[GameState.currentStage]][0]: GameText.stripeColors[GameText.trackVariant[GameState.currentStage]][1]);
						nodes[i].addWallQuad(nodes[i + 1].start, nodes[i + 1].end, 0, 80, GameText.wallTopColors[GameText.trackVariant[GameState.currentStage]], GameText.wallSideColors[GameText.trackVariant[GameState.currentStage]]);
					}
					
					// The closing pair joins the last segment to segment 0 so the loop has no gap;
					// its road quad is white instead of a stripe colour.
					nodes[pointCount - 1].addRoadQuad(nodes[0].start, nodes[0].end,
													  0xffffff);
					nodes[pointCount - 1].addWallQuad(nodes[0].start, nodes[0].end, 0, 80, GameText.wallTopColors[GameText.trackVariant[GameState.currentStage]], GameText.wallSideColors[GameText.trackVariant[GameState.currentStage]]);
					
				}
				catch (Exception e)
				{
					// Errors are only printed, and whatever was built before the failure stays in
					// nodes and pointCount.
					e.printStackTrace();
				}
				finally
				{
					// закрываем
					try
					{
						// Closing sits in finally so it runs after success or failure; close
						// errors are printed and ignored.
						if(dis != null)
						{
							dis.close();
						}
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
				return;
			
			/*--------------------------Камора--------------------------*/
			case 65:
				// Needs at least two segments from step 45. The camera starts at segment 0's
				// midpoint at zoom level 1, which is height 340.
				camera = new TriangleRenderer(400);
				zoomIndex = 1;
				cameraHeight = cameraHeights[zoomIndex];
				camera.setPosition(nodes[0].midpoint);
				camera.moveVertical(cameraHeight);
				// Focal length is half the smaller screen side: min(240, 320) / 2 = 120.
				TriangleRenderer.setFocal(MathUtil.min(240, 320) / 2);
				
				// The camera aims at segment 1's midpoint raised by the same height, so the first
				// view looks level along the track.
				lookAt.copyFrom(nodes[1].midpoint);
				lookAt.translate(0, cameraHeight, 0);
				camera.setOrientation(lookAt.minus(camera.getPosition()));
				return;
			
			/*--------------------------миникарта--------------------------*/
			case 75:
				// приводим координаты для миникарты
				minimapX = new int[pointCount];
				minimapY = new int[pointCount];
				// Bounds start at segment 0 and widen over all midpoints; world z is used as
				// minimap y.
				int minX = (int)nodes[0].midpoint.x;
				int maxX = (int)nodes[0].midpoint.x;
				int minY = (int)nodes[0].midpoint.z;
				int maxY = (int)nodes[0].midpoint.z;
				
				for(int i = 0; i < pointCount; i++)
				{
					minimapX[i] = (int)nodes[i].midpoint.x;
					minimapY[i] = (int)nodes[i].midpoint.z;
					// определ¤ем минимум и максимум по оси X
					if(minimapX[i] < minX)
					{
						minX = minimapX[i];
					}
					if(minimapX[i] > maxX)
					{
						maxX = minimapX[i];
					}
					// и по оси Y
					if(minimapY[i] < minY)
					{
						minY = minimapY[i];
					}
					if(minimapY[i] > maxY)
					{
						maxY = minimapY[i];
					}
				}
				// мес¤ем масштаб
				for(int i = 0; i < pointCount; i++)
				{
					// World units are scaled by 1/300 with a 4 pixel margin; for an x range of
					// -3000 to 9000, x = 0 maps to 4 + 3000 / 300 = 14.
					minimapX[i] = 4 + (minimapX[i] - minX) / 300;
					minimapY[i] = 4 + (minimapY[i] - minY) / 300;
				}
				
				// Adding 8 covers both margins; for that range, (9000 - (-3000)) / 300 + 8 = 48
				// pixels wide.
				int mapWidth = (maxX - minX) / 300 + 8;
				int mapHeight = (maxY - minY) / 300 + 8;
				
				int[] argb = new int[mapWidth * mapHeight];
				
				// A mutable image from Image.createImage starts with every pixel white, and the
				// pass at the end turns that background transparent.
				Image mapImg = Image.createImage(mapWidth, mapHeight);
				Graphics g = mapImg.getGraphics();
				g.setColor(0x4f7d8e);
				
				// Dark pass: five offset copies of each line form a plus shape shifted one pixel
				// right and down, giving a thick outline.
				for(int i = 0; i < pointCount - 1; i++)
				{
					g.drawLine(1 + minimapX[i], 1 + minimapY[i], 1
																 + minimapX[i + 1], 1 + minimapY[i + 1]);
					g.drawLine(0 + minimapX[i], 1 + minimapY[i], 0
																 + minimapX[i + 1], 1 + minimapY[i + 1]);
					g.drawLine(1 + minimapX[i], 0 + minimapY[i], 1
																 + minimapX[i + 1], 0 + minimapY[i + 1]);
					g.drawLine(2 + minimapX[i], 1 + minimapY[i], 2
																 + minimapX[i + 1], 1 + minimapY[i + 1]);
					g.drawLine(1 + minimapX[i], 2 + minimapY[i], 1
																 + minimapX[i + 1], 2 + minimapY[i + 1]);
				}
				
				// The same five dark lines for the closing edge from the last midpoint back to the
				// first.
				g.drawLine(1 + minimapX[pointCount - 1], 1 + minimapY[pointCount - 1], 1 + minimapX[0], 1 + minimapY[0]);
				g.drawLine(0 + minimapX[pointCount - 1], 1 + minimapY[pointCount - 1], 0 + minimapX[0], 1 + minimapY[0]);
				g.drawLine(1 + minimapX[pointCount - 1], 0 + minimapY[pointCount - 1], 1 + minimapX[0], 0 + minimapY[0]);
				g.drawLine(2 + minimapX[pointCount - 1], 1 + minimapY[pointCount - 1], 2 + minimapX[0], 1 + minimapY[0]);
				g.drawLine(1 + minimapX[pointCount - 1], 2 + minimapY[pointCount - 1], 1 + minimapX[0], 2 + minimapY[0]);
				
				// Light pass: a plus shape centred on the exact line sits over the outline, so the
				// dark pass shows only along the lower and right edges.
				g.setColor(0xfffed0);
				
				for(int i = 0; i < pointCount - 1; i++)
				{
					g.drawLine(minimapX[i], minimapY[i], minimapX[i + 1], minimapY[i + 1]);
					g.drawLine(-1 + minimapX[i], 0 + minimapY[i], -1
																  + minimapX[i + 1], 0 + minimapY[i + 1]);
					g.drawLine(0 + minimapX[i], -1 + minimapY[i], 0
																  + minimapX[i + 1], -1 + minimapY[i + 1]);
					g.drawLine(0 + minimapX[i] + 1, 0 + minimapY[i], 0
																	 + minimapX[i + 1] + 1, 0 + minimapY[i + 1]);
					g.drawLine(0 + minimapX[i], 0 + minimapY[i] + 1, 0
																	 + minimapX[i + 1], 0 + minimapY[i + 1] + 1);
				}
				
				g.drawLine(minimapX[pointCount - 1], minimapY[pointCount - 1], minimapX[0], minimapY[0]);
				g.drawLine(-1 + minimapX[pointCount - 1], 0 + minimapY[pointCount - 1], -1
																						+ minimapX[0], 0 + minimapY[0]);
				g.drawLine(0 + minimapX[pointCount - 1], -1 + minimapY[pointCount - 1], 0
																						+ minimapX[0], -1 + minimapY[0]);
				g.drawLine(0 + minimapX[pointCount - 1] + 1, 0 + minimapY[pointCount - 1], 0
																						   + minimapX[0] + 1, 0 + minimapY[0]);
				g.drawLine(0 + minimapX[pointCount - 1], 0 + minimapY[pointCount - 1] + 1, 0
																						   + minimapX[0], 0 + minimapY[0] + 1);
				
				// закрашиваем начало трассы
				g.setColor(0x4f7d8e);
				// Start marker: a dark 6x6 square offset one pixel right and down, then a light
				// square over it, shaded like the lines.
				g.fillRoundRect(minimapX[0] - 2, minimapY[0] - 2, 6, 6, 1, 1);
				
				g.setColor(0xfffed0);
				g.fillRoundRect(minimapX[0] - 3, minimapY[0] - 3, 6, 6, 1, 1);
				
				// убираем лишнее
				mapImg.getRGB(argb, 0, mapWidth, 0, 0, mapWidth, mapHeight);
				// Every pixel whose RGB is exactly 0xFFFFFF becomes fully transparent. The light
				// colour 0xfffed0 is not pure white, so the drawn track stays visible.
				for(int i = 0; i < mapWidth * mapHeight; i++)
				{
					if((argb[i] & 0xFFFFFF) == 0xFFFFFF)
					{
						argb[i] = 0;
					}
				}
				// заносим
				minimapImage = Image.createRGBImage(argb, mapWidth, mapHeight, true);
				return;
			
			case 10:
				// Resets the race flags on GameCanvas; update later tests racePhase == 1 for the
				// clock, the finish check and the lap banner.
				GameCanvas.racePhase = 1;
				GameCanvas.raceWon = false;
				GameCanvas.shieldActive = false;
				// Six racers and five item kinds; steps 20, 85 and 90 size their work from these
				// counts.
				racerCount = 6;
				itemKinds = 5;
				racers = new RaceCar[racerCount];
				racerModel = new int[racerCount];
				racerColor = new int[racerCount];
				racerCar = new int[racerCount];
				
				// The speedometer starts at 0 0 0 with no roll.
				displayValues = new int[3];
				targetValues = new int[3];
				displayValues[0] = 0;
				displayValues[1] = 0;
				displayValues[2] = 0;
				targetValues[0] = 0;
				targetValues[1] = 0;
				targetValues[2] = 0;
				rankTrend = 1; // 0 - Ѕерерос, 2 - ѕроиграл место, 1 - ¬ерное
							   // положение
				trendTimer = 0; // таймер дл¤ отображени¤ иконки
				// Stays -1 until initRacers seeds it with the starting slot.
				previousRank = -1; // предыдущий rang
				messageTimer = 0;
				
				if(GROUP_SIZE == 3 || "N73".equals("N7610"))
					GameCanvas.pendingAction = 1;
				
				return;
			
			case 85:
				initRacers();
				return;
			
			case 90:
				// скорости машинок
				int[] originalTable = new int[itemKinds];
				int[] normalizedTable = new int[itemKinds];
				int totalSum = 0;
				
				for(int i = 0; i < itemKinds; i++)
				{
					// Weights fall with the index: with itemKinds 5 the divisors are 425, 766,
					// 1107, 1448 and 1789, giving 771, 427, 296, 226 and 183, a total of 1903.
					originalTable[i] = (itemKinds << 16) / (i * 426 + 85 * (itemKinds - i));
					totalSum += originalTable[i];
				}
				for(int i = 0; i < itemKinds; i++)
				{
					// Scales to parts per 1000 with truncation: 405, 224, 155, 118 and 96, which
					// sum to 998 rather than 1000.
					normalizedTable[i] = originalTable[i] * 1000 / totalSum;
				}
				
				// создаю массив дл¤ расчета 6 машинок
				itemOdds = new int[racerCount][];
				
				// Row y blends the table read forward (weight racerCount - 1 - y) with the same
				// table reversed (weight y), then accumulates. Row 0 is 405, 629, 784, 902, 998
				// and row 5 is 96, 214, 369, 593, 998.
				for(int y = 0; y < racerCount; y++)
				{
					itemOdds[y] = new int[itemKinds];
					itemOdds[y][0] = (normalizedTable[itemKinds - 1] * y
										+ normalizedTable[0] * (racerCount - 1 - y))
									   / (racerCount - 1);
					for(int i = 1; i < itemKinds; i++)
					{
						itemOdds[y][i] = itemOdds[y][i - 1]
										   + (normalizedTable[itemKinds - 1 - i] * y
											  + normalizedTable[i] * (racerCount - 1 - y))
											 / (racerCount - 1);
					}
				}
				return;
			
			case 20:
				// размещаю игроков на соответствующие линии
				if(GROUP_SIZE == 3)
				{
					// With GROUP_SIZE 3 the selection splits into model and colour, so selectedCar
					// 7 gives model 2 and colour 1; otherwise the selection is the model and the
					// colour is 0.
					racerModel[0] = GameState.selectedCar / GROUP_SIZE;
					racerColor[0] = GameState.selectedCar % GROUP_SIZE;
				}
				else
				{
					racerModel[0] = GameState.selectedCar;
					racerColor[0] = 0;
				}
				racerCar[0] = GameState.selectedCar;
				
				for(int i = 1; i < racerCount; i++)
				{
					// Opponents draw a model from randomInt(3) and a colour from
					// randomInt(GROUP_SIZE), and their combined id is rebuilt in the same model *
					// GROUP_SIZE + colour form.
					racerModel[i] = GameMedia.randomInt(3);
					racerColor[i] = GameMedia.randomInt(GROUP_SIZE);
					
					racerCar[i] = racerModel[i] * GROUP_SIZE + racerColor[i];
				}
				
				// For every racer, each of the model's slotIndices.length image sets is
				// initialised with colour 0, and again with the racer's colour when it is
				// non-zero; racers sharing a model repeat the same calls.
				for(int i = 0; i < racerCount; i++)
				{
					for(int j = 0; j < slotIndices.length; j++)
					{
						GameCanvas.archive.initImages(0 + racerModel[i] * slotIndices.length + j, 0);
						if(racerColor[i] != 0)
						{
							GameCanvas.archive.initImages(0 + racerModel[i] * slotIndices.length + j, racerColor[i]);
						}
					}
				}
				return;
			
			case 0:
			case 95:
				// Steps 0 and 95 only request garbage collection.
				System.gc();
				return;
		}
		
	}
	
	/**
	 * Builds the six RaceCars into the array made in step 10, sizes the rank work arrays, then
	 * ranks once.
	 */
	private void initRacers()
	{
		// With no previous finish the player starts last (index 5); otherwise at the previous
		// finish place minus one, so a 2nd place starts the next race at index 1. update stores
		// finishPlace as rank + 1.
		if(GameCanvas.finishPlace == 0)
		{
			playerIndex = racers.length - 1;
		}
		else
		{
			playerIndex = GameCanvas.finishPlace - 1;
		}
		
		previousRank = playerIndex;
		// Opponent types come from the stage's typeTable row. Upgrade points are the stage budget
		// scaled by a per-position percentage, so a budget of 200 at weight 50 gives 100.
		int[] typeList = new int[racers.length - 1];
		int[] upgradePoints = new int[racers.length - 1];
		
		for(int i = 0; i < typeList.length; i++)
		{
			typeList[i] = GameText.typeTable[GameState.currentStage][i];
			upgradePoints[i] = GameText.aiUpgradePoints[GameState.currentStage] * GameText.typeWeights[i] / 100;
		}
		
		// перемешиваю машинки(все 10 раз)
		for(int shuff = 0; shuff < 10; shuff++)
		{
			// Ten random swaps, sometimes of an index with itself, reorder types and points
			// together so each type keeps its points.
			int index1 = GameMedia.randomInt(typeList.length);
			int index2 = GameMedia.randomInt(typeList.length);
			int temp = typeList[index1];
			
			typeList[index1] = typeList[index2];
			typeList[index2] = temp;
			
			temp = upgradePoints[index1];
			upgradePoints[index1] = upgradePoints[index2];
			upgradePoints[index2] = temp;
		}
		
		// создаю машинку
		int currentIndex = 0;
		
		// Cars are indexed by slot. The player's slot gets type -1 and no upgrades, and opponents
		// take the shuffled entries in order, so currentIndex ends at 5.
		for(int i = 0; i < racers.length; i++)
		{
			if(i == playerIndex)
			{
				racers[i] = new RaceCar(i, -1, 0);
			}
			else
			{
				racers[i] = new RaceCar(i, typeList[currentIndex], upgradePoints[currentIndex]);
				currentIndex++;
			}
			
			// Each car is placed at the midpoint of the segment it reports and turned toward its
			// nextSegment's midpoint, using GameCanvas.raceScene's segments, with size 100 x 100 x
			// 120.
			racers[i].configure(GameCanvas.raceScene.nodes[racers[i].segment].midpoint, 100, 100, 120, MathUtil.angleOf(GameCanvas.raceScene.nodes[racers[i].nextSegment].midpoint.minus(GameCanvas.raceScene.nodes[racers[i].segment].midpoint)));
			racers[i].setMetrics(carPower, hitRange, carTime);
			
			// Links the car's first sprite back to the car, as the loader does for checkpoints,
			// then refreshes its body.
			racers[i].sprites[0].owner = racers[i];
			racers[i].updateBody();
		}
		
		player = racers[playerIndex];
		focusIndex = playerIndex;
		
		if(racers != null)
		{
			// The rank arrays are reallocated only when the racer count changes, so later races
			// reuse them.
			if(ranks == null || ranks.length != racers.length)
			{
				ranks = new int[racers.length];
			}
			
			if(sortKeys == null || sortKeys.length != racers.length)
			{
				sortKeys = new int[racers.length];
			}
			
			if(sortOrder == null || sortOrder.length != racers.length)
			{
				sortOrder = new int[racers.length];
			}
		}
		
		// Ranks must exist before the first paint, which compares player.rank with previousRank.
		updateRanks();
	}
	
	
	/**
	 * paint draws the triangles this method leaves sorted in camera.
	 */
	public final void update()
	{
		// счЄтчик гонки
		if(GameCanvas.racePhase ==1&&GameCanvas.raceFrame>=50)
		{
			raceTicks++;
		}
		
		// Negative cooldowns count up by one per tick. The draw loop below projects only
		// checkpoints at exactly 0, so one stays hidden until its count reaches zero.
		for(int i = 0; i < pointCount; i++)
		{
			Segment node = nodes[i];
			Checkpoint[] faces = node.faces;
			
			if(faces != null)
			{
				// обновл¤ем
				for(int fa = 0; fa < faces.length; fa++)
				{
					if(faces[fa].cooldown < 0)
					{
						faces[fa].cooldown++;
					}
				}
			}
		}
		
		// обновл¤ем ма-шинки
		for(int i = 0; i < racers.length; i++)
		{
			// A car's update can leave one event in lastEvent; it is handled here and reset to -1
			// so each event is shown once.
			racers[i].update();
			
			if(racers[i].lastEvent >= 0)
			{
				switch (racers[i].lastEvent)
				{
					// Event 1 needs a targetRival. The victim sees popup action 19 + the
					// attacker's index, and the attacker sees 25 + the victim's index. A shield
					// flag of 1 adds the action 43 popup and is set to -1 so it shows once.
					case 1:
						if(racers[i].targetRival >= 0)
						{
							if(racers[i].targetRival == playerIndex)
							{
								popupSprite = new AnimSprite(GameCanvas.archive, 48, false);// 19-24
								popupSprite.setAction(19 + racers[i].index);
								shieldPopup = null;
								if(racers[i].shieldBlocked == 1)
								{
									racers[i].shieldBlocked = -1;
									shieldPopup = new AnimSprite(GameCanvas.archive, 48, false);
									shieldPopup.setAction(43);
								}
							}
							else if(racers[i].index == playerIndex)
							{
								popupSprite = new AnimSprite(GameCanvas.archive, 48, false);// 25-30
								popupSprite.setAction(25 + racers[i].targetRival);
								shieldPopup = null;
								if(racers[i].shieldBlocked == 1)
								{
									racers[i].shieldBlocked = -1;
									shieldPopup = new AnimSprite(GameCanvas.archive, 48, false);
									shieldPopup.setAction(43);
								}
							}
							racers[i].targetRival = -1;
							messageTimer = 40;
						}
						
						break;
					
					// Event 2: the player's own event uses action 5. Another car's uses 6 + its
					// index, but only when the current popup has under 20 ticks left, so a fresh
					// one is not replaced. The timer is reset to 40 in both cases.
					case 2:
						if(racers[i].index == playerIndex)
						{
							popupSprite = new AnimSprite(GameCanvas.archive, 48, false);
							popupSprite.setAction(5);
							shieldPopup = null;
							if(racers[i].shieldBlocked == 1)
							{
								racers[i].shieldBlocked = -1;
								shieldPopup = new AnimSprite(GameCanvas.archive, 48, false);
								shieldPopup.setAction(43);
							}
						}
						else
						{
							if(messageTimer < 20)
							{
								popupSprite = new AnimSprite(GameCanvas.archive, 48, false);// 6-11
								popupSprite.setAction(6 + racers[i].index);
								shieldPopup = null;
								if(racers[i].shieldBlocked == 1)
								{
									racers[i].shieldBlocked = -1;
									shieldPopup = new AnimSprite(GameCanvas.archive, 48, false);
									shieldPopup.setAction(43);
								}
							}
						}
						messageTimer = 40;
						
						break;
					
					// Event 3 follows the same rule with action 12 for the player and 13 + index
					// for other cars, and never adds a shield popup.
					case 3:
						if(racers[i].index == playerIndex)
						{
							popupSprite = new AnimSprite(GameCanvas.archive, 48, false);
							popupSprite.setAction(12);
							shieldPopup = null;
						}
						else
						{
							if(messageTimer < 20)
							{
								popupSprite = new AnimSprite(GameCanvas.archive, 48, false);// 13-18
								popupSprite.setAction(13 + racers[i].index);
								shieldPopup = null;
							}
						}
						messageTimer = 40;
						
						break;
					
					// Event 4: when the player is the target the popup is 37 + the car's index;
					// when the player caused it the popup is 31 + targetRival. The timer becomes
					// 40 in each branch.
					case 4:
						if(racers[i].targetRival == playerIndex)
						{
							popupSprite = new AnimSprite(GameCanvas.archive, 48, false);// 37-42
							popupSprite.setAction(37 + racers[i].index);
							shieldPopup = null;
							messageTimer = 40;
							break;
							
						}
						
						if(racers[i].index == playerIndex)
						{
							popupSprite = new AnimSprite(GameCanvas.archive, 48, false);// 31-36
							popupSprite.setAction(31 + racers[i].targetRival);
							shieldPopup = null;
						}
						
						messageTimer = 40;
						
						break;
					
					default:
						break;
				}
				
				racers[i].lastEvent = -1;
			}
		}
		
		// Takes speed / 1000 as three digits, so a speed of 123456 gives 123 and the digits 1, 2,
		// 3.
		targetValues[0] = racers[focusIndex].speed
						  / 1000 / 100;
		targetValues[1] = racers[focusIndex].speed
						  / 1000 % 100 / 10;
		targetValues[2] = racers[focusIndex].speed
						  / 1000 % 10;
						  
		// обновл¤ю таблицу скорости
		for(int i = 0; i < 3; i++)
		{
			// Each drum moves 2 steps per tick toward target * 10. It goes down when above the
			// target by at most 50, otherwise up with a wrap from 99 to 0. From 30 toward 10 it
			// falls 28, 26 ... 10; from 70 toward 10 it rises 72 ... 98, wraps to 0 and climbs to
			// 10.
			if(displayValues[i] != targetValues[i] * 10)
			{
				if(displayValues[i] > targetValues[i] * 10
					&& displayValues[i] <= targetValues[i] * 10 + 50)
				{
					displayValues[i] = (displayValues[i] - 2);
					if(displayValues[i] < 0)
					{
						displayValues[i] = 99;
					}
				}
				else
				{
					displayValues[i] = (displayValues[i] + 2);
					if(displayValues[i] > 99)
					{
						displayValues[i] = 0;
					}
				}
			}
		}
		
		// обновление рейтинга
			updateRanks();
			
		// Key mask 1024 cycles zoom 0, 1, 2, 0 and applies the new height at once; the follow
		// distance follows through zoomIndex below.
		if (GameCanvas.isKeyPressed(1024))
		{
		    zoomIndex++;
		    if (zoomIndex > cameraHeights.length - 1) zoomIndex = 0;
		    cameraHeight = cameraHeights[zoomIndex];
		}
		
		// The horizontal offset from camera to car has length distance, and the camera moves along
		// it by distance - follow. It ends follow units from the car, at the car's height plus
		// cameraHeight: at distance 500 and zoom 1 (follow 560) it moves 60 away.
		Checkpoint pov = racers[focusIndex];
			
		lookAt.copyFrom(pov.location);
		lookAt.translate(0, cameraHeight, 0);
		trackPosition.copyFrom(pov.location.minus(camera.getPosition()));
		trackPosition.set(trackPosition.x, 0, trackPosition.z);
		long distance = trackPosition.length();
		long offsetDistance = distance - followDistances[zoomIndex];
		cameraPosition.copyFrom(camera.getPosition());
		cameraPosition.set(cameraPosition.x, 0, cameraPosition.z);
		cameraPosition.translate(offsetDistance * trackPosition.x
							   / distance, pov.location.y
										   + cameraHeight, offsetDistance * trackPosition.z
															 / distance);
		camera.setPosition(cameraPosition);
		// Aims at lookAt, the car raised by cameraHeight, which is also the camera's height, so
		// the view points level.
		camera.turnToward(lookAt.minus(camera.getPosition()));
		
		if(GameCanvas.racePhase ==1)
		{
			// A finish ends phase 1 once: results go to GameCanvas, and finishPlace = rank + 1
			// feeds the next initRacers. A 0-based rank below the stage's finishRank counts as a
			// win, so finishRank 3 wins for 1st to 3rd.
			if(player.finished)
			{
				GameCanvas.racePhase =3;
				GameCanvas.lapTimes = player.lapTimes;
				GameCanvas.elapsedTicks = player.totalTime;
				GameCanvas.finishPlace = player.rank + 1;
				if(player.rank < finishRank[GameState.currentStage])
				{
					GameCanvas.raceWon = true;
					finishSprite.setAction(0);
				}
				else
				{
					GameCanvas.raceWon = false;
					finishSprite.setAction(1);
					
				}
			}
		}
		
		// если игрок в гонке
		if(GameCanvas.racePhase ==1 && player.segment==0 && lapBanner == null)
		{
			// The banner appears while the player is on segment 0 on lap 1 or 2, with action 0 or
			// 1. The null check allows one at a time, and paint clears it when its animation ends.
			switch (player.lap)
			{
				case 1:
					lapBanner = new AnimSprite(GameCanvas.archive, 93, true);
					lapBanner.setAction(0, false);
					lapBanner.setPosition(120, 160);
					break;
				
				case 2:
					lapBanner = new AnimSprite(GameCanvas.archive, 93, true);
					lapBanner.setAction(1, false);
					lapBanner.setPosition(120, 160);
					break;
				default:
					break;
			}
		}
		
		// Reset before this frame's meshes are projected.
		camera.reset();
			
		// рисуем сегменты сцены
		for(int i = 0; i < 10; i++)
		{
			// Only the 10 segments from the focused car's prevSegment onward are drawn, wrapping
			// by modulo; prevSegment 38 on 40 segments covers 38, 39, 0 ... 7.
			Segment node = nodes[(racers[focusIndex].prevSegment
								  + i) % pointCount];
			Checkpoint[] faces = node.faces;
			
			if(faces != null)
			{
				for(int fb = 0; fb < faces.length; fb++)
				{
					if(faces[fb].cooldown == 0)
					{
						camera.projectMesh(faces[fb]);
					}
				}
			}
		}
		
		// рисую машинки
		for(int i = 0; i < racers.length; i++)
		{
			// Every car is projected regardless of distance, then all triangles are sorted
			// together.
			camera.projectMesh(racers[i]);
		}
		
		// сортирую изображения
		camera.sortTriangles();
	}
	
	/**
	 * рейтинг
	 */
		private void updateRanks()
		{
			// The progress key is lap * pointCount + segment, so lap 1 on segment 5 of 40 gives
			// 45. Finished cars are skipped and keep their last rank.
			int count = 0;
			
			for(int i = 0; i < racers.length; i++)
			{
				if(!racers[i].finished)
				{
					sortKeys[count] = racers[i].lap * pointCount
									  + racers[i].segment;
					sortOrder[count] = i;
					
					count++;
				}
			}
			
			// After rankDescending, each sortKeys entry is used as the position of racer
			// sortOrder[i] among unfinished cars, after the racers.length - count places held by
			// finished cars. With 2 of 6 finished, those positions start at rank 2.
			GameMedia.rankDescending(sortKeys, count);
			
			for(int i = 0; i < count; i++)
			{
				racers[sortOrder[i]].rank = racers.length - count + sortKeys[i];
			}
			
			for(int i = 0; i < racers.length; i++)
			{
				ranks[i] = racers[i].rank;
			}
		}
	
	/**
	 * Draws the frame update prepared, then the HUD, for a 240 x 320 screen with the horizon at y
	 * 160. It also counts down trendTimer and messageTimer, so those advance per paint call, not
	 * per update.
	 */
	public final void paint(Graphics canvasGraphics)
	{
		canvasGraphics.setClip(0, 0, 240, 320);
		canvasGraphics.setColor(groundColors[GameText.trackVariant[GameState.currentStage]]);
		canvasGraphics.fillRect(0, 160, 240, 160);
		
		canvasGraphics.setColor(skyColors[GameText.trackVariant[GameState.currentStage]]);
		canvasGraphics.fillRect(0, 0, 240, 160);
		
		// рисуем фон (дл¤ бесшовного эфекта, рисуем чуть больший, целочисленный фон)
		int backPosX = (720 / GameCanvas.bgStep + 1) * GameCanvas.bgStep * camera.getAngle() / 360;
		int startX = backPosX - ((1 + MathUtil.abs(backPosX)
						/ GameCanvas.bgStep) * GameCanvas.bgStep);
		
		while (true)
		{
			// The loop draws before it tests, so tiles go out until one starts at x 240 or beyond;
			// in the example that is -100 through 300.
			GameMedia.drawImageRegion(canvasGraphics, GameCanvas.background, startX, 160
													   - GameCanvas.imageHeight, 0, 0, GameCanvas.bgStep, GameCanvas.imageHeight, 0);
			if(startX >= 240)
			{
				break;
			}
			startX += GameCanvas.bgStep;
		}
		
		// рисуем  сегменты сцены
		camera.drawTriangles(canvasGraphics);
		
		hudFrame.paint(canvasGraphics);
		
		// While trendTimer runs the last arrow stays. After that the arrow falls back to 1, and a
		// gain into ranks 0 to 2, or a loss while at rank 3 or worse, holds for trendDelay calls.
		// Moving from rank 4 to 2 shows arrow 0 for 30 calls.
		if(trendTimer > 0)
		{
			trendTimer--;
		}
		else
		{
			rankTrend = 1;
			
			if(player.rank < previousRank && player.rank < 3)
			{
				rankTrend = 0;
				trendTimer = trendDelay;
			}
			
			if(player.rank > previousRank && player.rank >= 3)
			{
				rankTrend = 2;
				
				trendTimer = trendDelay;
			}
		}
		previousRank = player.rank;
		
		// Icon actions 1 to 3 follow rankTrend 0 to 2; the row drawn next shows the focused rank +
		// 1 over racers.length, such as 2 / 6.
		rankIcon.setAction(1 + rankTrend);
		rankIcon.paint(canvasGraphics);
		
		// позици¤ гонки
		GameCanvas.drawNumberRow(canvasGraphics, 65, 17, new int[] { racers[focusIndex].rank + 1, racers.length }, 1, 1, 1);
		
		// рисуем общее врем¤ гонки
		int[] timeDigits;
		// The clock shows the car's own total once it has finished, otherwise raceTicks, both
		// multiplied by frameIntervalMs; other phases show zero.
		if((GameCanvas.racePhase == 1)||(GameCanvas.racePhase == 3)||GameCanvas.racePhase==2)
		{
			if(racers[focusIndex].finished)
			{
				timeDigits = GameMedia.splitTime(GameCanvas.frameIntervalMs
												* racers[focusIndex].totalTime, 2);
			}
			else
			{
				timeDigits = GameMedia.splitTime(GameCanvas.frameIntervalMs * raceTicks, 2);
			}
		}
		else
		{
			timeDigits = GameMedia.splitTime(0L, 2);
		}
		
		GameCanvas.drawNumberRow(canvasGraphics, 192, 23, timeDigits, 2, 0, 1);
		
		// кол-во кр¤гов
		GameCanvas.drawNumberRow(canvasGraphics, 192, 63, new int[] { racers[focusIndex].lap + 1, lapsByTrack[GameState.currentStage] }, 1, 1, 1);
		
		// The speedometer is painted twice, action 1 under the digits and action 0 over them.
		speedometer.setAction(1, false);
		speedometer.paint(canvasGraphics);
		
		// спидиметр
		for(int i = 0; i < 3; i++)
		{
			// промежуточна¤ скорость, дл¤ лучшего отображени¤ скорости
			if(displayValues[i] % 10 > 2 && displayValues[i] % 10 < 8)
			{
				// Drums mid-roll (roll 3 to 7) show the digit 6 pixels up and the next digit 6
				// pixels down, so 34 shows 3 above 4 and 94 shows 9 above 0. At rolls 0 to 2 and 8
				// to 9 only value / 10 is drawn, centred.
				GameMedia.drawDigits(canvasGraphics, 38 + digitOffsetX[i], 262
																   + digitOffsetY[i] - 5 - 1, GameCanvas.digitImage, 6, new int[] { displayValues[i] / 10 }, 0, 0);
				GameMedia.drawDigits(canvasGraphics, 38 + digitOffsetX[i], 262
																   + digitOffsetY[i] + 5 + 1, GameCanvas.digitImage, 6, new int[] { (displayValues[i] / 10 + 1)
																														  % 10 }, 0, 0);
			}
			else
			{
				GameMedia.drawDigits(canvasGraphics, 38 + digitOffsetX[i], 262
																   + digitOffsetY[i], GameCanvas.digitImage, 6, new int[] { displayValues[i] / 10 }, 0, 0);
			}
		}
		
		speedometer.setAction(0, false);
		speedometer.paint(canvasGraphics);
		
		// Boost maps to a frame as boost * 20 / 10000, so 5000 gives frame 10.
		nitroBar.setFrame(racers[focusIndex].boost * 20 / 10000);
		nitroBar.paint(canvasGraphics);
		nitroBar.tick(true);
		
		// миникарта
		canvasGraphics.setClip(0, 0, 240, 320);
		canvasGraphics.drawImage(minimapImage, 5, 50, 0);
		
		// Each car's dot sits at its segment on the minimap drawn at 5, 50: an 8 pixel dot for the
		// focused car and 5 pixels for the others.
		for(int i = 0; i < racers.length; i++)
		{
			if(focusIndex == i)
			{
				canvasGraphics.setColor(0xff0054);
				canvasGraphics.fillArc(5 + minimapX[racers[i].segment] - 4, 50
																  + minimapY[racers[i].segment] - 4, 8, 8, 0, 360);
			}
			else
			{
				canvasGraphics.setColor(0x1689d9);
				canvasGraphics.fillArc(5 + minimapX[racers[i].segment] - 2, 50
																  + minimapY[racers[i].segment] - 2, 5, 5, 0, 360);
			}
		}
		
		// Slot 0 draws the heldItem icon over its animating frame, or shows frame 0 when heldItem
		// is negative. Slot 1 always draws and adds the spareItem icon when that is non-negative.
		if(racers[focusIndex].heldItem >= 0)
		{
			itemSlots[0].paint(canvasGraphics);
			
			itemSlots[0].tick(true);
			
			itemIcon.setFrame(racers[focusIndex].heldItem);
			itemIcon.setPosition(212, itemSlotY[0]);
			itemIcon.paint(canvasGraphics);
		}
		else
		{
			itemSlots[0].setFrame(0);
			itemSlots[0].paint(canvasGraphics);
		}
		
		itemSlots[1].paint(canvasGraphics);
		
		if(racers[focusIndex].spareItem >= 0)
		{
			itemIcon.setFrame(racers[focusIndex].spareItem);
			itemIcon.setPosition(212, itemSlotY[1]);
			itemIcon.paint(canvasGraphics);
		}
		
		// Popups are drawn only in phase 1, but their timer runs down in every phase; at 0 both
		// popups are dropped.
		if(popupSprite != null)
		{
			if(GameCanvas.racePhase == 1)
			{
				popupSprite.setPosition(120, 100);
				popupSprite.paint(canvasGraphics);
				if(shieldPopup != null)
				{
					shieldPopup.setPosition(120, 120);
					shieldPopup.paint(canvasGraphics);
				}
			}
			messageTimer--;
			if(messageTimer <= 0)
			{
				popupSprite = null;
				shieldPopup = null;
			}
		}
		
		// результат гонки
		if(GameCanvas.racePhase == 2)
		{
			// Phase 2 shows one page of messageLines: page p covers lines from p * tipLinesPerPage
			// up to the next page or the end, each placed by its index within the page with
			// fontHeight + 2 spacing.
			tipPanel.paint(canvasGraphics);
			
			canvasGraphics.setClip(0, 0, 240, 320);
			canvasGraphics.setColor(0x351f05);
			for(int i = GameCanvas.pageIndex * GameCanvas.tipLinesPerPage; i < Math.min((GameCanvas.pageIndex + 1) * GameCanvas.tipLinesPerPage, GameCanvas.messageLines.length); i++)
			{
				canvasGraphics.drawString(GameCanvas.messageLines[i], 20, GameCanvas.tipTextY + i
																			  % GameCanvas.tipLinesPerPage * (fontHeight + 2), 0);
			}
			
			GameCanvas.drawCursor(canvasGraphics, 220, 123);
		}
		
		if(GameCanvas.racePhase == 1)
		{			
			// обратный отсчЄт гонки
			if(GameCanvas.raceFrame>= 8 && GameCanvas.raceFrame < 64)
			{
				// The countdown runs while raceFrame is 8 to 63; the race clock in update starts
				// counting at raceFrame 50.
				countdownSprite.paint(canvasGraphics);
				if(!GameCanvas.isPaused())
				{
					countdownSprite.tick(false);
				}
			}
		}
		else if(GameCanvas.racePhase == 3)
		{
			// Phase 3 plays the finish sprite with the action update chose for a win (0) or a loss
			// (1).
			finishSprite.paint(canvasGraphics);
			finishSprite.tick(false);
		}
		
		// The lap banner and messageSprite are dropped the first time tick(false) returns true.
		if(lapBanner != null)
		{
			lapBanner.paint(canvasGraphics);
			if(lapBanner.tick(false))
			{
				lapBanner = null;
			}
		}
		
		if(messageSprite != null)
		{
			messageSprite.paint(canvasGraphics);
			if(messageSprite.tick(false))
			{
				messageSprite = null;
			}
		}
	}
	
	/**
	 * Breaks the references the race holds: segment points and checkpoints, camera, racers and HUD
	 * sprites, calling release on checkpoints, camera and racers first. After this, update and
	 * paint fail on the nulled fields until setState rebuilds them.
	 */
	public final void release()
	{
		for(int i = 0; i < nodes.length; i++)
		{
			Segment node = nodes[i];
			
			node.start = null;
			node.end = null;
			
			if(node.faces != null)
			{
				for(int j = 0; j < node.faces.length; j++)
				{
					node.faces[j].release();
					node.faces[j] = null;
				}
				
				node.faces = null;
			}
			nodes[i] = null;
		}
		
		// освобожу ссылки на гоночную трассу
		nodes = null;
		
		// освобожу ссылки на камеры
		camera.release();
		camera = null;
		lookAt = null;
		cameraPosition = null;
		
		// освобожу ссылки на спрайты
		for(int i = 0; i < racers.length; i++)
		{
			racers[i].release();
			racers[i] = null;
		}
		
		racers = null;
		
		minimapImage = null;
		hudFrame = null;
		speedometer = null;
		itemIcon = null;
		itemSlots = null;
		lapBanner = null;
		rankIcon = null;
		countdownSprite = null;
		tipPanel = null;
		finishSprite = null;
		messageSprite = null;
		popupSprite = null;
		shieldPopup = null;
		nitroBar = null;
	}
}

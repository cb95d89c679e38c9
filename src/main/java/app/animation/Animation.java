/*
 * Reads an animation resource in two stages and draws its frames. load reads the header: flags,
 * image path and name pairs, optional labels, texts, one clip rectangle row per resource, and the
 * actor count. loadActors then reads each actor's frames and actions, either from one combined
 * file or from one file per actor. Images are loaded lazily per image id and palette slot by
 * initImages or loadImages, and are dropped by the release methods. drawActor turns an action key
 * into a frame and draws each clip of that frame as an image region, a filled or outlined
 * rectangle, or a string; the order needed is load, loadActors, image loading, then drawing.
 */
package app.animation;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import app.gfx.GameMedia;
import app.gfx.TransFlags;

/**
 * Holds one loaded animation resource; instances come only from load because the constructor is
 * private.
 */
public final class Animation implements TransFlags {
	/**
	 * Shorts per clip in a packed frame array: resource row index, x offset, y offset and
	 * transform.
	 */
	private byte clipStride = 4;
	/**
	 * Shorts per key in an action array: frame index, transform, a third byte value, and one more
	 * value when hasAlpha is set, giving 3 or 4.
	 */
	private byte frameStride = 3;
	/**
	 * One row of five shorts per clip resource: resource id, two source values, width and height,
	 * indexed by the first value of each clip entry.
	 */
	private short[][] resourceInfo = null;
	private ActorData[] actors = null;
	/**
	 * One int per actor, read only in the combined-file layout.
	 */
	private int[] actorOffsets = null;
	private String[] texts = null;
	private String[] imagePaths = null;
	private String[] imageNames = null;
	public String[] labels = null;
	/**
	 * Indexed by image id, then by palette slot; a slot stays null until it is loaded.
	 */
	private SpriteImage[][] images = null;
	private boolean hasAux = false;
	public boolean hasLabels = false;
	private boolean hasAlpha = false;
	private boolean splitFiles = false;
	private boolean confused = false;
	private String resourceName = "";

	private Animation() {
	}

	/**
	 * Returns null for a null name, or when the header read fails; in that case it first clears
	 * whatever the partial read filled before dropping the instance.
	 */
	public static Animation load(String name, boolean flag) {
		if (name == null) {
			return null;
		} else {
			Animation animation;
			(animation = new Animation()).resourceName = name;
			animation.confused = false;
			// loadData returns false on any exception, so some arrays may be filled and others
			// still null here.
			if (!animation.loadData()) {
				animation.resourceInfo = null;
				int index;
				if (animation.texts != null) {
					for (index = 0; index < animation.texts.length; ++index) {
						animation.texts[index] = null;
					}

					animation.texts = null;
				}

				if (animation.imagePaths != null) {
					for (index = 0; index < animation.imagePaths.length; ++index) {
						animation.imagePaths[index] = null;
					}

					animation.imagePaths = null;
				}

				if (animation.labels != null) {
					for (index = 0; index < animation.labels.length; ++index) {
						animation.labels[index] = null;
					}

					animation.labels = null;
				}

				if (animation.actors != null) {
					for (index = 0; index < animation.actors.length; ++index) {
						animation.releaseActor(index);
					}
				}

				System.gc();
				animation.releaseImages();
				animation = null;
			}

			return animation;
		}
	}

	private boolean loadData() {
		// The resource name is appended to the fixed prefix, so a name of "hero.bin" opens
		// "/res/kshero.bin".
		String path = "/res/ks" + this.resourceName;
		DataInputStream in = null;
		boolean ok = true;

		try {
			in = GameMedia.openResource(path);
			// The reads must follow the file layout exactly: four flags, then image pairs, labels
			// (only with hasLabels), texts, clip rows, the actor count and, in the combined
			// layout, the offsets.
			this.hasAux = GameMedia.readBoolean(in);
			this.hasLabels = GameMedia.readBoolean(in);
			this.hasAlpha = GameMedia.readBoolean(in);
			this.splitFiles = GameMedia.readBoolean(in);
			// frame entries carry one extra value when alpha is present
			this.frameStride = (byte) (this.frameStride + (this.hasAlpha ? 1 : 0));
			short count;
			if ((count = GameMedia.readShort(in)) > 0) {
				this.imagePaths = new String[count];
				this.imageNames = new String[count];
				// images is created only while it is null, and its row count comes from this image
				// count.
				if (this.images == null) {
					this.images = new SpriteImage[count][];

					// one slot per palette
					for (int index = 0; index < count; ++index) {
						this.images[index] = new SpriteImage[8];
					}
				}

				for (short index = 0; index < count; ++index) {
					this.imagePaths[index] = GameMedia.readUTF(in);
					this.imageNames[index] = GameMedia.readUTF(in);
				}
			}

			// The label count is read only when hasLabels is set; the short-circuit keeps the
			// stream aligned for files that have no labels.
			if (this.hasLabels && (count = GameMedia.readShort(in)) > 0) {
				this.labels = new String[count];

				for (short index = 0; index < count; ++index) {
					this.labels[index] = GameMedia.readUTF(in);
				}
			}

			if ((count = GameMedia.readShort(in)) > 0) {
				this.texts = new String[count];

				for (short index = 0; index < count; ++index) {
					this.texts[index] = GameMedia.readUTF(in);
				}
			}

			this.resourceInfo = null;
			if ((count = GameMedia.readShort(in)) > 0) {
				this.resourceInfo = new short[count][];

				for (short index = 0; index < count; ++index) {
					this.resourceInfo[index] = new short[5];
					this.resourceInfo[index][0] = GameMedia.readShort(in);
					this.resourceInfo[index][1] = GameMedia.readShort(in);
					this.resourceInfo[index][2] = GameMedia.readShort(in);
					this.resourceInfo[index][3] = GameMedia.readShort(in);
					this.resourceInfo[index][4] = GameMedia.readShort(in);
				}
			}

			count = GameMedia.readShort(in);
			System.out.println(new StringBuffer()
					.append("nbActors:")
					.append(count)
					.toString());
			// actors is sized here but filled later by loadActors; a count of zero leaves it null,
			// which makes loadActors return at once.
			if (count > 0 && this.actors == null) {
				this.actors = new ActorData[count];
			}

			// In the combined layout the header ends with one int per actor; the split layout has
			// none.
			if (!this.splitFiles) {
				this.actorOffsets = new int[count];

				for (short index = 0; index < count; ++index) {
					this.actorOffsets[index] = GameMedia.readInt(in);
				}
			}
		} catch (Exception e) {
			ok = false;
			System.out.println(new StringBuffer()
					.append("[loadAnimation: ")
					.append(path)
					.append(" error ")
					.append(e)
					.append("]")
					.toString());
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}

		}

		return ok;
	}

	/**
	 * Reads every actor in index order, whatever ids holds. baseName drops the extension, so
	 * "hero.bin" reads "/res/kshero_all.bin", or "/res/kshero_0.bin", "/res/kshero_1.bin" and so
	 * on in split mode. An exception stops the loop and leaves the later actors null.
	 */
	public final void loadActors(int[] ids) {
		if (this.actors == null) {
			return;
		}

		DataInputStream in = null;
		String baseName = this.resourceName
				.substring(0, this.resourceName.lastIndexOf('.'));

		try {
			if (!this.splitFiles) {
				System.out.println(new StringBuffer()
						.append("try load/res/ks")
						.append(baseName)
						.append("_all.bin")
						.toString());
				in = GameMedia.openResource(new StringBuffer()
						.append("/res/ks")
						.append(baseName)
						.append("_all.bin")
						.toString());
			}

			// Scratch lists shared by all frames and cleared at the start of each frame.
			Vector clips = new Vector();
			Vector overlayClips = new Vector();

			for (int actorIndex = 0; actorIndex < this.actors.length; ++actorIndex) {
				// In split mode each actor has its own file, and the previous stream is closed
				// before the next one opens.
				if (this.splitFiles) {
					if (in != null) {
						in.close();
					}
					in = GameMedia.openResource(new StringBuffer()
							.append("/res/ks")
							.append(baseName)
							.append("_")
							.append(actorIndex)
							.append(".bin")
							.toString());
					System.out.println(new StringBuffer()
							.append("loaded /res/ks")
							.append(baseName)
							.append("_")
							.append(actorIndex)
							.append(".bin")
							.toString());
				}

				if (in == null) {
					System.out.println("error dataIn is null");
				}

				short[][] frames = null;
				short[][] overlayFrames = null;
				short[][] actions = null;
				short[] imageIds = null;
				short[][] actionAux = null;
				short[][] actionLabels = null;
				// Each actor block holds a frame count and coordinate format, the frames, the
				// actions, and then the image ids when hasAux is set.
				short frameCount = GameMedia.readShort(in);
				// 0: clip offsets are stored as shorts, otherwise as bytes
				byte coordFormat = GameMedia.readByte(in);

				if (frameCount > 0) {
					frames = new short[frameCount][];
					overlayFrames = new short[frameCount][];

					for (short frame = 0; frame < frameCount; ++frame) {
						short clipCount;
						// A negative clip count leaves that frame's main and overlay arrays null.
						if ((clipCount = GameMedia.readShort(in)) >= 0) {
							clips.removeAllElements();
							overlayClips.removeAllElements();

							for (short clip = 0; clip < clipCount; ++clip) {
								short[] entry;
								(entry = new short[this.clipStride])[0] = GameMedia.readShort(in);
								if (coordFormat == 0) {
									entry[1] = GameMedia.readShort(in);
									entry[2] = GameMedia.readShort(in);
								} else {
									// Byte offsets are sign-extended, so they range from -128 to
									// 127.
									entry[1] = (short) GameMedia.readByte(in);
									entry[2] = (short) GameMedia.readByte(in);
								}

								// The transform byte is masked to 0..255 so it does not go
								// negative.
								entry[3] = (short) (GameMedia.readByte(in) & 255);
								clips.addElement(entry);
							}

							// clips whose resource id lies in 6410..6665 are moved to the overlay list
							for (short clip = 0; clip < clipCount && clip < clips.size(); ++clip) {
								short[] entry = (short[]) clips.elementAt(clip);
								short resId;
								if ((resId = this.resourceInfo[entry[0]][0]) >= 6410
										&& resId <= 6665) {
									overlayClips.addElement(entry);
									clips.removeElementAt(clip);
									// Stepping back keeps the loop on the element that moved into
									// the removed slot, so no clip is skipped.
									--clip;
								}
							}

							// Flattens the remaining clips at clipStride shorts each; three clips
							// give an array of 12.
							frames[frame] = new short[clips.size()
									* this.clipStride];

							for (short clip = 0; clip < clips.size(); ++clip) {
								short[] entry = (short[]) clips.elementAt(clip);
								frames[frame][clip * this.clipStride] = entry[0];
								frames[frame][clip * this.clipStride + 1] = entry[1];
								frames[frame][clip * this.clipStride + 2] = entry[2];
								frames[frame][clip * this.clipStride + 3] = entry[3];
							}

							overlayFrames[frame] = new short[overlayClips.size()
									* this.clipStride];

							for (short clip = 0; clip < overlayClips.size(); ++clip) {
								short[] entry = (short[]) overlayClips.elementAt(clip);
								overlayFrames[frame][clip * this.clipStride] = entry[0];
								overlayFrames[frame][clip * this.clipStride + 1] = entry[1];
								overlayFrames[frame][clip * this.clipStride + 2] = entry[2];
								overlayFrames[frame][clip * this.clipStride + 3] = entry[3];
							}
						}
					}
				}

				short actionCount;
				// An action is a list of keys, followed by an aux list when hasAux is set and a
				// label list when hasLabels is set.
				if ((actionCount = GameMedia.readShort(in)) > 0) {
					actions = new short[actionCount][];
					if (this.hasAux) {
						actionAux = new short[actionCount][];
					}

					if (this.hasLabels) {
						actionLabels = new short[actionCount][];
					}

					for (short action = 0; action < actionCount; ++action) {
						short keyCount;
						// A key count of zero or less leaves that action's key array null.
						if ((keyCount = GameMedia.readShort(in)) > 0) {
							actions[action] = new short[keyCount
									* this.frameStride];

							for (short key = 0; key < keyCount; ++key) {
								actions[action][key * this.frameStride] = GameMedia.readShort(in);
								// The transform and third value are stored as unsigned bytes,
								// 0..255.
								actions[action][key * this.frameStride + 1] = (short) (GameMedia
										.readByte(in) & 255);
								actions[action][key * this.frameStride + 2] = (short) (GameMedia
										.readByte(in) & 255);
								if (this.hasAlpha) {
									actions[action][key * this.frameStride + 3] = (short) (GameMedia
											.readByte(in) & 255);
								}
							}
						}

						if (this.hasAux) {
							short auxCount = GameMedia.readShort(in);
							// The aux count is read even when the key count was zero, so the
							// stream stays aligned.
							actionAux[action] = new short[auxCount];

							for (int index = 0; index < auxCount; ++index) {
								actionAux[action][index] = GameMedia.readShort(in);
							}
						}

						if (this.hasLabels) {
							// Each label entry is three shorts, so the stored count is multiplied
							// by three; a count of 2 reads 6 shorts.
							actionLabels[action] = new short[GameMedia.readShort(in) * 3];

							for (int index = 0; index < actionLabels[action].length; ++index) {
								actionLabels[action][index] = GameMedia.readShort(in);
							}
						}
					}
				}

				if (this.hasAux) {
					short idCount;
					// Without hasAux, imageIds stays null and initImages has nothing to load for
					// this actor.
					imageIds = new short[idCount = GameMedia.readShort(in)];

					for (int index = 0; index < idCount; ++index) {
						imageIds[index] = GameMedia.readShort(in);
					}
				}

				// An actor already present is kept, and an actor with no frames or no actions
				// stays null.
				if (frames != null && actions != null
						&& this.actors[actorIndex] == null) {
					this.actors[actorIndex] = ActorData.create(frames, actions, imageIds, actionAux,
							actionLabels, overlayFrames);
				}
			}

			clips.removeAllElements();
			overlayClips.removeAllElements();
			if (this.splitFiles) {
				in.close();
				in = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}

		}

	}

	/**
	 * Loads the actor's images into palette slot 0.
	 */
	public final void initActor(int actorId) {
		this.initImages(actorId, 0);
	}

	/**
	 * Loads each image the actor uses into the given palette slot, skipping ids out of range and
	 * slots already filled, so a repeated call loads nothing again. Paths are the header strings
	 * with "/" in front.
	 */
	public final void initImages(int actorId, int paletteId) {
		if (this.actors != null && actorId >= 0 && actorId < this.actors.length
				&& this.actors[actorId] != null) {
			short[] ids = this.actors[actorId].imageIds;

			for (int index = 0; ids != null && index < ids.length; ++index) {
				short imageId;
				if ((imageId = ids[index]) >= 0 && imageId < this.images.length
						&& paletteId >= 0 && paletteId < this.images[imageId].length
						&& this.images[imageId][paletteId] == null) {
					this.images[imageId][paletteId] = SpriteImage.load(new StringBuffer()
							.append("/")
							.append(this.imagePaths[imageId])
							.toString(), new StringBuffer()
							.append("/")
							.append(this.imageNames[imageId])
							.toString(), this.confused, paletteId);
				}
			}

		} else {
			System.out.println("error in initImages");
		}
	}

	/**
	 * Same as initImages but with an explicit id list; ids and images must be non-null, because
	 * neither is checked before use.
	 */
	public final void loadImages(short[] ids, int paletteId) {
		for (int index = 0; index < ids.length; ++index) {
			short imageId;
			if ((imageId = ids[index]) >= 0 && imageId < this.images.length
					&& paletteId >= 0 && paletteId < this.images[imageId].length
					&& this.images[imageId][paletteId] == null) {
				this.images[imageId][paletteId] = SpriteImage.load(new StringBuffer()
						.append("/")
						.append(this.imagePaths[imageId])
						.toString(), new StringBuffer()
						.append("/")
						.append(this.imageNames[imageId])
						.toString(), this.confused, paletteId);
			}
		}

	}

	/**
	 * Clears the actor's arrays and its slot, so getActor then returns null for it; loaded images
	 * are kept.
	 */
	public final void releaseActor(int actorId) {
		if (this.actors != null && actorId >= 0 && actorId < this.actors.length
				&& this.actors[actorId] != null) {
			ActorData actor;
			(actor = this.actors[actorId]).frames = null;
			actor.actions = null;
			actor.imageIds = null;
			actor.actionAux = null;
			actor.actionLabels = null;
			this.actors[actorId] = null;
			System.gc();
		}

	}

	/**
	 * Releases every loaded image in every palette slot and leaves the table empty for reloading.
	 */
	public final void releaseImages() {
		if (this.images == null) {
			return;
		}

		for (int imageId = 0; imageId < this.images.length; ++imageId) {
			for (int palette = 0; palette < this.images[imageId].length; ++palette) {
				if (this.images[imageId][palette] != null) {
					this.images[imageId][palette].release();
					this.images[imageId][palette] = null;
				}
			}
		}

		System.gc();
	}

	/**
	 * Releases all palette slots of each listed image, whatever paletteId is; ids out of range are
	 * skipped.
	 */
	public final void releaseImagesOf(short[] ids, int paletteId, boolean flag) {
		if (this.images != null && ids != null) {
			for (int index = 0; index < ids.length; ++index) {
				short imageId;
				if ((imageId = ids[index]) < this.images.length && imageId >= 0) {
					for (int palette = 0; palette < this.images[imageId].length; ++palette) {
						if (this.images[imageId][palette] != null) {
							this.images[imageId][palette].release();
							this.images[imageId][palette] = null;
						}
					}
				}
			}

			System.gc();
		}
	}

	/**
	 * Returns null both for an index out of range and for an actor not yet loaded.
	 */
	public final ActorData getActor(int actorId) {
		return this.actors != null && actorId >= 0 && actorId < this.actors.length ? this.actors[actorId]
				: null;
	}

	public final int getFrameStride() {
		return this.frameStride;
	}

	/**
	 * Checks the actor index, and checks the palette against the first image row's length, before
	 * delegating; a failed check only prints. x and y are the point each clip is centred on, plus
	 * the clip's offset.
	 */
	public final void drawActor(Graphics graphics, int actorId, int actionId, int frameId,
			int x, int y,
			boolean mirrored, int paletteId) {
		if (this.actors != null && actorId < this.actors.length && actorId >= 0
				&& paletteId >= 0 && (this.images == null || paletteId < this.images[0].length)) {
			this.drawKeyFrame(graphics, this.images, this.resourceInfo, this
					.actors[actorId], actionId, frameId, x, y, mirrored, paletteId);
		} else {
			System.out.println(new StringBuffer()
					.append("null pointer or Array index out of bounds. drawActorKeyFrame actorId=")
					.append(actorId)
					.append(" actionId=")
					.append(actionId)
					.append(" frameId=")
					.append(frameId)
					.toString());
		}

	}

	private void drawKeyFrame(Graphics graphics, SpriteImage[][] imageTable,
			short[][] resources, ActorData actor, int actionId, int frameId, int x,
			int y, boolean mirrored, int paletteId) {
		if (actor != null && resources != null) {
			// frameId counts keys, so the bound is the action length divided by frameStride; 12
			// shorts with stride 3 allow keys 0 to 3.
			if (actionId < actor.actions.length
					&& frameId < actor.actions[actionId].length / this.frameStride) {
				short frameIndex = actor.actions[actionId][frameId * this.frameStride];
				byte frameTrans = (byte) actor.actions[actionId][frameId * this.frameStride + 1];
				if (mirrored) {
					// Mirroring is merged into the key transform, so it flips both the clip
					// offsets and the drawn images.
					frameTrans = GameMedia.getTransFlag(frameTrans, (byte) Sprite.TRANS_MIRROR);
				}

				short[] clipData = actor.frames[frameIndex];
				SpriteImage sprite = null;

				for (int clip = 0; clip < clipData.length / this.clipStride; ++clip) {
					short clipId = clipData[clip * this.clipStride];
					int offsetX = clipData[clip * this.clipStride + 1];
					int offsetY = clipData[clip * this.clipStride + 2];
					byte clipTrans = (byte) clipData[clip * this.clipStride + 3];
					if (clipId >= resources.length) {
						System.out.println("clipID - Array index out of bounds");
					} else {
						short resId = resources[clipId][0];
						short srcX = resources[clipId][1];
						short srcY = resources[clipId][2];
						int width = resources[clipId][3];
						int height = resources[clipId][4];
						int color = 0;
						short dataType;
						// types 1, 2 and 3 are drawn as shapes or text, the others need an image
						if ((dataType = GameMedia.getDataType(resId)) != 1
								&& dataType != 2 && dataType != 3) {
							// Falls back to palette slot 0 when the requested slot is out of range
							// or empty.
							if (paletteId >= 0 && paletteId < imageTable[resId].length
									&& imageTable[resId][paletteId] != null) {
								sprite = imageTable[resId][paletteId];
							} else {
								sprite = imageTable[resId][0];
							}

							if (sprite == null) {
								System.out.println(new StringBuffer()
										.append("image is null in drawKeyFrame! res_ID=")
										.append(resId)
										.append(" paletteID=")
										.append(paletteId)
										.toString());
								// A missing image ends the whole frame, not just this clip.
								return;
							}
						} else {
							// the two source values hold the packed color for shapes and text
							color = (srcX << 16 & -65536) + (srcY & 0xffff);
							if (dataType == 2) {
								// Text is never transformed, and its size comes from the font
								// instead of the clip row.
								clipTrans = Sprite.TRANS_NONE;
								// text resources are numbered from 6667
								width = GameMedia.font
										.stringWidth(this.texts[resId - 6667]);
								height = GameMedia.fontHeight;
							}
						}

						// The key transform also moves the offsets: bit 2 negates x, bit 1 negates
						// y, and bit 4 swaps them; an offset of (5, -3) with bit 2 becomes (-5,
						// -3).
						if ((frameTrans & 2) != 0) {
							offsetX = -offsetX;
						}

						if ((frameTrans & 1) != 0) {
							offsetY = -offsetY;
						}

						if ((frameTrans & 4) != 0) {
							int swap = offsetX;
							offsetX = offsetY;
							offsetY = swap;
						}

						byte trans = GameMedia.getTransFlag(clipTrans, frameTrans);
						int drawWidth = width;
						int drawHeight = height;
						// When the combined transform has bit 4 set, width and height swap for
						// placement and culling.
						if ((trans & 4) != 0) {
							drawWidth = height;
							drawHeight = width;
						}

						// Centres the clip on its offset point; x 100, offsetX 10 and a width of
						// 20 give drawX 100.
						int drawX = x + (offsetX - drawWidth / 2);
						int drawY = y + (offsetY - drawHeight / 2);
						// Clips wholly off screen are skipped; a clip that only touches an edge is
						// still drawn.
						if (drawX + drawWidth >= 0
								&& drawX <= GameMedia.screenWidth
								&& drawY + drawHeight >= 0
								&& drawY <= GameMedia.screenHeight) {
							if (dataType == 0) {
								GameMedia.drawImageRegion(graphics, sprite
										.getImage(), drawX, drawY, srcX,
										srcY, width, height, trans);
							} else if (dataType == 1) {
								GameMedia.fillRect(graphics, drawX, drawY, drawWidth,
										drawHeight, color);
							} else if (dataType == 3) {
								GameMedia.drawRect(graphics, drawX, drawY, drawWidth,
										drawHeight, color);
							} else if (dataType == 2) {
								GameMedia.drawString(graphics, this.texts[resId
										- 6667], drawX, drawY, color, 0);
							}
						}
					}
				}

			} else {
				System.out.println(new StringBuffer()
						.append("actionId or frameId - Array index out of bounds. drawKeyFrame actionId=")
						.append(actionId)
						.append(" frameId=")
						.append(frameId)
						.toString());
			}
		} else {
			System.out.println(new StringBuffer()
					.append("null pointer in drawKeyFrame. actionId=")
					.append(actionId)
					.append(" frameId=")
					.append(frameId)
					.append(" x=")
					.append(x)
					.append(" y=")
					.append(y)
					.toString());
		}
	}
}

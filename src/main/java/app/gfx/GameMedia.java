/*
 * Static helpers for a MIDP game. They read typed values and byte blobs from bundled resources,
 * and build images that are plain, bit-rotated, palette-swapped or given alpha from a second mask
 * image. They play one clip at a time through a single shared Player, and draw clipped text,
 * rectangles, image regions and numbers cut from an image strip. Sound state lives in static
 * fields: setSound records the wanted clip, playPendingSound starts it, pauseSound and resumeSound
 * gate playback, and stopSound forgets the clip. Drawing helpers replace the Graphics clip with
 * the area they paint and leave it that way. splitTime, drawNumber and rankDescending keep their
 * arrays in static fields, and splitTime returns its array directly, so the next call overwrites
 * an earlier result.
 */
package app.gfx;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Outside code uses only static members; the private constructor and the single instance give
 * playerUpdate, the PlayerListener callback, an object to run on, and TRANS_TABLE comes from
 * TransFlags.
 */
public final class GameMedia implements TransFlags, PlayerListener
{
	

	/**
	 * 用调色板文件的数据替换PNG中PLTE块的数据和CRC
	 */
	private static void applyPalette(byte[] imgData, byte[] palData)
    {

        // Looks for the ASCII bytes P, L, T, E (the PNG PLTE chunk type) and keeps the first
        // match; an index of 0 counts as not found, so data without the chunk is left untouched.
        int dataLength = imgData.length;
        int i;
        int plteIndex = 0;
        for (i = 0; i < dataLength; i++) {
            if (imgData[i] == 80 && imgData[(i + 1)] == 76 && imgData[(i + 2)] == 84 && imgData[(i + 3)] == 69) {
                plteIndex = i;
                break;
            }
        }
        if (plteIndex == 0) {
            return;
        }

        // The four bytes before the chunk type hold its big-endian data length, and the extra 4
        // covers the CRC that follows the data. So 16 entries (48 bytes) copy 52 bytes, and
        // palData must supply the new entries plus a matching CRC.
        int palLen = (imgData[(plteIndex - 4)] & 0xFF) << 24 | (imgData[(plteIndex - 3)] & 0xFF) << 16 | (imgData[(plteIndex - 2)] & 0xFF) << 8 | imgData[(plteIndex - 1)] & 0xFF;
        palLen += 4;
        // Copying starts just after the 4-byte type and overwrites the entries and CRC in place;
        // no chunk size changes, so the palette must have the same size as the original.
        int p = plteIndex + 4;

        for (int j = 0; j < palLen; j++)
            imgData[(p + j)] = palData[j];
    }

	/**
	 * Shared small system font that drawString uses for both measuring and drawing; fontHeight
	 * caches its line height.
	 */
	public static final Font font;

	public static int fontHeight;
 static
    {

        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        GameMedia.font.stringWidth("测");
        GameMedia.font.stringWidth("9");
        fontHeight = GameMedia.font.getHeight();
    }
	public static int screenWidth = 240;

	public static int screenHeight = 320;

	/**
	 * The one GameMedia object, and with the private constructor the only one that can act as a
	 * listener.
	 */
	private static GameMedia instance = new GameMedia();

	/**
	 * Name the current player was built for; null makes the next playPendingSound or playSound
	 * treat the request as a new clip.
	 */
	private static String lastSoundName = null;

	/**
	 * Requested clip, set by setSound and cleared by stopSound.
	 */
	private static String soundName = null;

	/**
	 * Plays still wanted: positive values drop by one at each start, negative values make
	 * playerUpdate repeat without end, and 0 blocks playback.
	 */
	private static int loopCount = 0;

	/**
	 * A volume of 0 also blocks playback; setVolume clamps it to 0..100 only when applying it.
	 */
	public static int volume = 50;

	public static boolean soundEnabled = true;

	/**
	 * Set by pauseSound; while true, neither playPendingSound nor playSound starts anything.
	 */
	private static boolean soundPaused = false;

	private static Player player = null;

	private static int spare=0;

	public static boolean pending = false;

	/**
	 * Stream the current player reads from, opened by createPlayer.
	 */
	private static InputStream soundStream = null;

	private static Random random = new Random();

	/**
	 * Holds minutes, seconds and hundredths from splitTime.
	 */
	private static int[] timeFields = new int[3];

	/**
	 * Reused by drawNumber and reallocated only when the digit count changes.
	 */
	private static int[] digitBuffer = null;

	/**
	 * Original-position table for rankDescending, reallocated only when the list length changes.
	 */
	private static int[] sortIndex = null;

	private GameMedia()
	{
	}

	/**
	 * Classifies a resource number by range: below 6409 gives 0, 6409 to 6665 gives 3, exactly
	 * 6666 gives 1, and 6667 or more gives 2; for example 6500 returns 3.
	 */
	public static short getDataType(int res)
	{
		if (res < 6409)
		{
			return 0;
		} else if (res <= 6665)
		{
			return 3;
		} else if (res == 6666)
		{
			return 1;
		} else if (res >= 6667)
		{
			return 2;
		} else
		{
			System.out.println("[ERROE: data type error!]");
		}
		return -1;
	}

	/**
	 * 打开资源文件
	 */
	public static DataInputStream openResource(String resourceFileName)
	{
		DataInputStream dis = null;
		try
		{
			// The path resolves through the class of the Runtime object, so callers pass names
			// absolute from the archive root, such as "/res/...".
			InputStream fis = Runtime.getRuntime().getClass().getResourceAsStream(resourceFileName);
			dis = new DataInputStream(fis);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// Exceptions are printed and swallowed; closing the stream is the caller's job.
		return dis;

	}

	/**
	 * 从文件中读取byte数组
	 * 
	 * @param resource_file_name
	 *            数据文件
	 * @param offset
	 *            读取的起始位置
	 * @param length
	 *            未使用
	 * @return 读取得到的byte数组
	 */
	private static byte[] readResourceBytes(String resource_file_name, int offset, int length)
	{
		DataInputStream dis = null;
		byte[] data = null;
		try
		{
			dis = GameMedia.openResource(resource_file_name);
			if (dis == null)
				return null;
			// After skipping offset bytes the stream is drained in 1 KB chunks, so the array holds
			// the whole rest of the resource.
			dis.skip(offset);

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int read;
			while ((read = dis.read(buffer)) != -1)
				bos.write(buffer, 0, read);
			// Reached only when reading finished; any earlier exception leaves data null, which
			// callers treat as a missing file.
			data = bos.toByteArray();
		} catch (Exception e)
		{
		} finally
		{
			try
			{
				// The stream is closed whether or not reading succeeded.
				if (dis != null)
				{
					dis.close();
					dis=null;
				}
				System.gc();
			} catch (Exception e)
			{
			}
		}
		return data;
	}
	public static byte readByte(DataInputStream dis)
	{
		try
		{
			return dis.readByte();
		} catch (Exception e)
		{
			// The original exception, such as EOFException at the end of data, leaves unchanged
			// without a throws clause; the throw keyword only tells the compiler the method cannot
			// fall through.
			throw rethrowUnchecked(e);
		}
	}

	public static short readShort(DataInputStream dis)
	{
		try
		{
			return dis.readShort();
		} 
		catch (Exception e)
		{
			throw rethrowUnchecked(e);
		}
	}

	public static int readInt(DataInputStream dis)
	{
		try
		{
			return dis.readInt();
		} catch (Exception e)
		{
			throw rethrowUnchecked(e);
		}
	}

	/**
	 * 从资源文件开头依次读取int填满intArray, offset未使用
	 */
	public static void readIntArray(String resource_file_name, int offset, int[] intArray)
	{

		// Reads exactly intArray.length big-endian ints from the start of the resource. If the
		// file ends early, the caught exception leaves the earlier entries filled and the rest
		// unchanged.
		int intArrayLen = intArray.length;
		DataInputStream inputStream = null;
		try
		{
			inputStream = GameMedia.openResource(resource_file_name);
			int count=0;
			for (count = 0; count < intArrayLen; count++)
			{
				intArray[count] = inputStream.readInt();
			}
		}
		catch (Exception e)
		{
			System.out.println("readRes_Bytes error" + e.getMessage());
			e.printStackTrace();
		} 
		finally
		{
			try
			{
				if (inputStream != null)
				{
					inputStream.close();
					inputStream=null;
				}
				System.gc();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public static boolean readBoolean(DataInputStream dis)
	{
		try
		{
			 // Any nonzero byte counts as true.
			 if(dis.readByte() != 0)
				 return true ;
			 else
				 return false ;
		} catch (Exception e)
		{
			throw rethrowUnchecked(e);
		}
	}

	/**
	 * Unlike the other readers, a failure prints and returns null instead of throwing.
	 */
	public static String readUTF(DataInputStream dis)
	{
		String obj = null;
		try
		{
			obj = dis.readUTF();
		} catch (Exception e)
		{
			e.printStackTrace();
			System.out.println(e.getMessage());
		}
		return obj;
	}

	public static Image loadImage(String fileName, boolean confused)
	{
		
		
		if (confused) {//处理加密图片

			return loadConfusedImage(fileName);
		}

		Image img = null;
		// fileName is appended with no separator, so "/hero" becomes "/res/imgs/hero.png"; on
		// failure the message is printed and null returned.
		String imageName = "/res/imgs" + fileName + ".png";

		try {
			img = Image.createImage(imageName);
			System.out.println("success to creat Image " + fileName);
		} catch (Exception e) {

			System.out.println(e.getMessage()) ;
			System.out.println("[==fail to creat Image " + imageName + "==]");

		}
		return img;
	
	}
	
	/**
	 * 每个字节循环右移一位以还原图片数据
	 */
	private static void unscrambleImageBytes(byte[] bs) {
		int z;
		for (int i = 0; i < bs.length; i++) {
			// Rotates right by one bit, moving the low bit to bit 7. The shift is arithmetic and
			// copies the sign bit in, so the else branch must clear bit 7; for example 0x03
			// becomes 0x81 and 0x82 becomes 0x41.
			z = bs[i] & 0x01;
			bs[i] = (byte) (bs[i] >> 1);
			if (z == 1)
				bs[i] = (byte) (bs[i] | 0x80);
			else
				bs[i] = (byte) (bs[i] & 0x7f);
		}
	}

	private static Image loadConfusedImage(String fileName) {
		Image img = null;

		try {
			// The whole file is read, unscrambled in place and decoded from memory; a missing file
			// or bad data yields null.
			byte[] confused_img = readResourceBytes("/res/imgs" + fileName + ".png", 0, -1);
			if (confused_img != null) {
				unscrambleImageBytes(confused_img);
				img = Image.createImage(confused_img, 0, confused_img.length);
				System.out.println("success to creat confused Image " + fileName);
			}
		} catch (Exception e) {
			System.out.println(e.getMessage()) ;
			System.out.println("[==fail to create confused Image " + fileName + "==]");
		}
		return img;
	}

	public static Image loadPaletteImage(String fileName, boolean confused,
			int palId)
	{
		Image img = null;
		
		// Only a nonzero palId or a scrambled file needs the raw bytes; otherwise the plain loader
		// does the work.
		if (palId != 0 || confused) {
			
			try {
				byte imageData[] = readResourceBytes("/res/imgs" + fileName
						+ ".png", 0, -1); // 得到图片的数据
				// Unscrambling must come first, because applyPalette searches the decoded bytes
				// for the chunk.
				if (confused) {//处理加密图片
					unscrambleImageBytes(imageData);
				}
				byte[] paletteData = null; // 得到调色板的数据
				// A positive palId reads "<name>_<palId>.pal", so "/hero" with 2 reads
				// "/res/imgs/hero_2.pal", and a missing palette makes the whole load return null.
				// A negative palId skips the palette step.
				if (palId > 0) {
					paletteData = GameMedia.readResourceBytes("/res/imgs"
							+ fileName + "_" + palId + ".pal", 0, -1);
					if (paletteData == null)
						return null;
					applyPalette(imageData, paletteData);
				}
				img = Image.createImage(imageData, 0, imageData.length);
				System.out.println("success to creat pallete Image:" + fileName
						+ "," + palId);
				System.gc();
			} catch (Exception e) {
				System.out.println(e.getMessage()) ;
				System.out.println("[==fail to creat the Image:" + fileName
						+ ",palId:" + palId + "==]");
			}

			return img;
		} else {
			System.out.println("createPalleteImage = " + fileName);
			return loadImage(fileName, false);
		}
		
	}

	/**
	 * 加载带透明度的图片：第二张图片每个像素的低8位作为第一张图片对应像素的alpha值,
	 * 两张图片尺寸不一致时返回null
	 * @param imgWithColorFileName 颜色图片
	 * @param transparencyFileName 透明度图片
	 * @param confused 是否为加密图片
	 * @param paletteId 调色板编号
	 * @return
	 */
	public static Image loadMaskedImage(String imgWithColorFileName,	
			String transparencyFileName, boolean confused, int paletteId)
	{
		Image img = loadPaletteImage(imgWithColorFileName, confused, paletteId);
		if (img != null)
		{
			int imgW = img.getWidth();
			int imgH = img.getHeight();
			// Both images are read with scan length imgW, so index i in each array is the same
			// pixel.
			int[] imgRGB = new int[imgW * imgH];
			img.getRGB(imgRGB, 0, imgW, 0, 0, imgW, imgH);
			System.gc();
			// The mask is loaded with the same scrambling flag as the color image but never with a
			// palette.
			Image imgWithTransparency = GameMedia.loadImage(transparencyFileName, confused);
			if (imgWithTransparency == null)
				return null;
			if (imgWithTransparency.getWidth() != imgW || imgWithTransparency.getHeight() != imgH)
			{
				System.gc();
				return null;
			}
			int[] transparencyRGB = new int[imgW * imgH];
			imgWithTransparency.getRGB(transparencyRGB, 0, imgW, 0, 0, imgW, imgH);
			System.gc();
			for (int i = 0; i < imgRGB.length; i++)
			{
				// Keeps the RGB of the color image and takes the mask's lowest (blue) byte as
				// alpha; a mask pixel 0xFF808080 gives alpha 0x80, half transparent.
				imgRGB[i] = 0xFFFFFF & imgRGB[i] | ((transparencyRGB[i] & 0xFF) << 24);
			}
			img = null;
			// processAlpha true makes the new image use the computed alpha bytes.
			img = Image.createRGBImage(imgRGB, imgW, imgH, true);
			System.gc();
		} else
		{
			img = null ;
			return null;
		}
		return img;
	}

	/* 处理声音 */
	   public final void playerUpdate(Player player, String event, Object eventData)

	    {
	        // At end of media, a loopCount above 1 rewinds, restarts and uses up one count, and a
	        // negative loopCount rewinds every time. A count of 1 or 0 lets playback stop; STARTED
	        // and STOPPED need no action.
	        if (event.equals(PlayerListener.END_OF_MEDIA))
	        {
	            try
	            {
	                if (GameMedia.loopCount > 1)//要播放这么多遍数
	                {
	                    //set time at zero
	                    GameMedia.player.setMediaTime(0) ;
	                    //set to run
	                    player.start() ;
	                    if(GameMedia.loopCount > 0)
	                    	GameMedia.loopCount--;
	                    return;
	                }
	                if (GameMedia.loopCount < 0)
	                {
	                	 //set time at zero
	                	player.setMediaTime(0) ;
	                	 //set to run
	                	 player.start() ;
	                }
	            } catch (Exception e)
	            {
	                
	            }
	            
	            
	        }
	        else if (event.equals(PlayerListener.STARTED))
	        {
	        }
	        else if (event.equals(PlayerListener.STOPPED))
	        {
	        }
	    }

		 public static void setSound(String soundFile, int loopCount)
	    {
	        // Only records the request. Clearing lastSoundName makes the next playPendingSound
	        // treat it as a new clip even when the name is unchanged, and nothing plays before
	        // that call.
	        GameMedia.soundName = soundFile;
	        GameMedia.lastSoundName = null;
	        GameMedia.loopCount = loopCount;
	        System.out.println("setSound:" + soundFile);
	    }

	    public static void playPendingSound()
	    {
	        // Starts playback when sound is on, loops and volume are nonzero and playback is not
	        // paused, and either the requested name differs from the player's or the player is not
	        // running.
	        if (GameMedia.soundEnabled && GameMedia.loopCount != 0 && GameMedia.volume != 0 && !soundPaused)
	        {
	            if ((GameMedia.soundName != null && !GameMedia.soundName.equals(GameMedia.lastSoundName)) || (GameMedia.player != null && GameMedia.player.getState() != Player.STARTED))
	            {
	                GameMedia.playSound(GameMedia.soundName, GameMedia.loopCount, GameMedia.volume);
	            }
	        }
	    }

	    public static void pauseSound()
	    {
	    	if (!soundPaused)
	    	{
	    		// Closes the player instead of pausing it, and clears lastSoundName so that after
	    		// resumeSound the next playPendingSound rebuilds the clip from the start.
	    		soundPaused = true;
	    		releasePlayer(false);
	    		lastSoundName = null;
	    	}
	    }

	    public static void resumeSound()
	    {
	    	// Only lifts the gate; playback returns on the next playPendingSound call.
	    	if (soundPaused)
	    		soundPaused = false;
	    }

	    /**
	     * 播放某声音
	     * @param sound_file 声音文件名
	     * @param loopCount 循环次数
	     * @param volume 音量
	     */
	    private static void  playSound(String sound_file, int loopCount , int volume){
	    	 // Overwrites the shared values, so later restarts in playerUpdate use this count and
	    	 // volume.
	    	 GameMedia.loopCount = loopCount;
	         GameMedia.volume = volume;
	         if (GameMedia.soundEnabled && GameMedia.loopCount != 0 && GameMedia.volume != 0 && !soundPaused)
	         {
	             // A new player is built when none exists or the name it was made for is unknown
	             // or differs; otherwise the existing player is resumed.
	             if (GameMedia.player == null || GameMedia.lastSoundName == null || GameMedia.soundName == null || !GameMedia.lastSoundName.equals(GameMedia.soundName))
	             {
	                 releasePlayer(false);
	                 GameMedia.player = GameMedia.createPlayer("/res/sounds/" + sound_file);
	                 if (GameMedia.player == null)
	                     return;
	                 try
	                 {
	                      // The player gets the full count first, then the shared counter drops by
	                      // one for the play now starting, so 3 becomes 2.
	                      player.setLoopCount(GameMedia.loopCount);
	                      if(GameMedia.loopCount > 0)
	                    	  GameMedia.loopCount--;
	                     // realize and prefetch must come before start; since the MMAPI states
	                     // rise from UNREALIZED to PREFETCHED, each step runs only when the player
	                     // has not reached it yet.
	                     if (player.getState() < Player.REALIZED)
	                     {
	                         player.realize();
	                     }
	                     if (player.getState() < Player.PREFETCHED)
	                     {
	                         player.prefetch();
	                     }
	                     setVolume(player, GameMedia.volume);
	                     player.start();
	                 } catch (Exception e)
	                 {
	                 }
	             }
	             else
	             {
	                 try
	                 {
	                     if (GameMedia.player.getState() != Player.PREFETCHED)
	                     {
	                         GameMedia.player.prefetch();
	                     }
	                    
	                     if (GameMedia.player.getState() != Player.STARTED)
	                     {
	                         GameMedia.player.start();
	                         setVolume(GameMedia.player, GameMedia.volume);
	                         if (GameMedia.loopCount > 0)
	                             GameMedia.loopCount--;
	                     }
	                 } catch (Exception e)
	                 {
	                 }
	             }
	             // Both names now match, so later playPendingSound calls leave this clip alone
	             // while it runs.
	             GameMedia.lastSoundName = sound_file;
	             GameMedia.soundName = sound_file;
	         }
	    }
	   
	    
	   
	    /**
	     * 停止播放声音
	     */
	    public static void stopSound()
	    {
	        releasePlayer(true);
	    }

	    /**
	     * 释放播放器
	     * @param allReleased 是否同时清除声音文件名
	     */
	    private static void releasePlayer(boolean allReleased)
	    {
	    	// When true, the names are forgotten too, so playPendingSound has nothing to restart.
	    	if (allReleased)
	    	{
	    		GameMedia.lastSoundName = null;
	    		GameMedia.soundName = null;
	    	}
	        if (GameMedia.player != null && GameMedia.player.getState() != Player.CLOSED)
	            try
	            {
	                GameMedia.player.close();//释放资源
	                
	            } catch (Exception e)
	            {
	            	e.printStackTrace();
	            }
	        // player is cleared even if close failed, so the next playSound builds a fresh one.
	        GameMedia.player = null;
	        System.gc();
	    }

	    private static Player createPlayer(String soundFile)
	    {
	        Player p = null;
	        try
	        {
	            soundStream = Runtime.getRuntime().getClass().getResourceAsStream(soundFile);
	            String s = soundFile.toLowerCase();
	            // The MIME type comes from the lowercased ending: mid or dot as MIDI, then wav,
	            // amr and mp3. Any other ending leaves p null, which playSound treats as nothing
	            // to play.
	            if (s.endsWith("mid") || s.endsWith("dot"))
	                p = Manager.createPlayer(soundStream, "audio/midi");
	            else if (s.endsWith("wav"))
	                p = Manager.createPlayer(soundStream, "audio/x-wav");
	            else if (s.endsWith("amr"))
	                p = Manager.createPlayer(soundStream, "audio/amr");
	            else if(s.endsWith("mp3"))
	            	p = Manager.createPlayer(soundStream, "audio/mpeg");
	        } catch (Exception e)
	        {
	        	System.out.println("[load sound error:" + soundFile + "]");

	            e.printStackTrace();
	        }
	        return p;
	    }
	    private static void setVolume(Player soundPlayer, int volume)
	    {
	        try
	        {
	            // Negative levels are mirrored and levels over 100 capped, so -30 plays at 30 and
	            // 150 at 100, within VolumeControl's 0..100 range.
	            if (volume < 0)
	                volume = -volume;
	            if (volume > 100)
	                volume = 100;
	            VolumeControl vc = (VolumeControl) soundPlayer.getControl("VolumeControl");
	            if (vc != null)
	                vc.setLevel(volume);
	        } catch (Exception e)
	        {
	        }
	    }

	
	
	public static byte getTransFlag(byte first, byte then)
    {
        // Valid only for 0..7, the range of the Sprite transform constants; other values print an
        // error and return -1.
        if (first >= 0 && first <= 7 && then >= 0 && then <= 7)
        {
            return TRANS_TABLE[first][then];
        }
        System.out.println("error in getTransFlag");
        return -1;
    }
    public static void fillRect(Graphics gra, int x, int y, int width, int height, int color)
    {
        // The clip is set to the rectangle first, so the fill cannot spill outside it.
        gra.setClip(x, y, width, height);
        gra.setColor(color);
        gra.fillRect(x, y, width, height);
    }
    
    public static void drawRect(Graphics gra, int x, int y, int width, int height, int color)
    {
        if (width > 0 && height > 0)
        {
            gra.setClip(x, y, width, height);
            gra.setColor(color);
            // A MIDP outline covers width+1 by height+1 pixels, so the -1 keeps it inside the
            // clip; a zero or negative size draws nothing.
            gra.drawRect(x, y, width - 1, height - 1);
        }
    }

	public static void drawImageRegion(Graphics gra, Image img, int x, int y, int _x, int _y, int _w, int _h, int transFlag)
    {

        if (img == null)
        {
            return;
        }
        int w, h;
        // Transforms with bit 4 set are the 90 and 270 degree rotations, which swap the region's
        // sides, so the clip is sized to the rotated result.
        if ((transFlag & 0x4) != 0)//旋转
        {
            w = _h;
            h = _w;
        }
        else
        {
            w = _w;
            h = _h;
        }
        try
        {

            gra.setClip(x, y, w, h);
            if (transFlag == Sprite.TRANS_NONE)
            {
                // Without a transform the whole image is shifted by (-_x, -_y) and the clip cuts
                // out the region; a region at _x 32 drawn at x 100 places the image at 68.
                gra.drawImage(img, x - _x, y - _y, 0);

            } else
            {
            	 gra.drawRegion(img, _x, _y, _w, _h, transFlag, x, y, 0);
            }
        } catch (Exception e)
        {
        	e.printStackTrace();
            System.out.println(e.getMessage()) ;
            System.out.println("draw excetion****imgW:" + img.getWidth() + "imgH:" + img.getHeight() + "    x:" + x + ",y:" + y + ",_x:" + _x + ",_y:" + _y + ",_w:" + _w + ",_h:" + _h + ",transFlag:" + transFlag);
        }
    }

    public static void drawImage(Graphics gra, Image img, int x, int y, int transFlag)
    {
        // img must be non-null here, because its size is read before drawImageRegion checks for
        // null.
        int w = img.getWidth();
        int h = img.getHeight();
        drawImageRegion(gra, img, x, y, 0, 0, w, h, transFlag);
    }

    public static int randomInt(int stop)
    {
        if (stop <= 0)
            return 0;
        int rnd = random.nextInt();
        // The remainder lies strictly between -stop and stop, so the result is in 0..stop-1; for
        // example -7 % 5 is -2, which gives 2.
        return Math.abs(rnd % stop);
    }

    /**
     * 描边文字的位置和颜色是固定的, 参数中只使用gra和string
     */
    public static void drawOutlinedString(Graphics gra, String string, int x, int y, int color, int anchor, int dis)
    {
        // Eight copies in the dark color, one pixel away from (120, 260) in every direction, then
        // the yellow text on top form the outline.
        int outlineColor = 0x022441;
        drawString(gra, string, 119, 259, outlineColor, Graphics.TOP | Graphics.HCENTER);
        drawString(gra, string, 120, 259, outlineColor, Graphics.TOP | Graphics.HCENTER);
        drawString(gra, string, 121, 259, outlineColor, Graphics.TOP | Graphics.HCENTER);
        drawString(gra, string, 119, 260, outlineColor, Graphics.TOP | Graphics.HCENTER);
        drawString(gra, string, 121, 260, outlineColor, Graphics.TOP | Graphics.HCENTER);
        drawString(gra, string, 119, 261, outlineColor, Graphics.TOP | Graphics.HCENTER);
        drawString(gra, string, 120, 261, outlineColor, Graphics.TOP | Graphics.HCENTER);
        drawString(gra, string, 121, 261, outlineColor, Graphics.TOP | Graphics.HCENTER);

        drawString(gra, string, 120, 260, 0xFFFF00, Graphics.TOP | Graphics.HCENTER);
    }


	/**
	 * 画文字,可自动定位,使用setClip()方法
	 * 
	 */
	public static void drawString(Graphics gra,
                                  String string, int x, int y, int color, int anchor)
	{
		gra.setFont(font);
		gra.setColor(color);
		// Offsets come from the anchor here and the text is drawn with anchor 0 (top-left); a
		// 40-pixel string with HCENTER at x 120 starts at 100.
		int dx = 0, dy = 0, w = font.stringWidth(string), h = font
		.getHeight();
		if ((Graphics.LEFT & anchor) != 0)
		{
			dx = 0;
		} else if ((Graphics.HCENTER & anchor) != 0)
		{
			dx = -w / 2;
		} else if ((Graphics.RIGHT & anchor) != 0)
		{
			dx = -w;
		}
		if ((Graphics.TOP & anchor) != 0)
		{
			dy = 0;
		} else if ((Graphics.VCENTER & anchor) != 0)
		{
			dy = -h / 2;
		} else if ((Graphics.BOTTOM & anchor) != 0)
		{
			dy = -h;
		}
		// The clip is replaced with the text's box and not restored.
		gra.setClip(x + dx, y + dy, w, h);
		gra.drawString(string, x + dx, y + dy, 0);
	}


	/**
	 * 分割时间(毫秒)
	 * 
	 * 
	 */
	public static int[] splitTime(long time_millis, int format)
	{
		// Zero or negative input gives all zeros.
		if (time_millis <= 0)
		{
			timeFields[2] = timeFields[1] = timeFields[0] = 0;
			return timeFields;
		}
		// Splits into minutes, seconds and hundredths: 125340 ms gives {2, 5, 34}. Minutes are
		// never wrapped into hours.
		timeFields[2] = (int) (time_millis % 1000);
		time_millis = (time_millis - timeFields[2]) / 1000 ;

		timeFields[1] = (int) (time_millis % 60);
		timeFields[0] = (int) ((time_millis - timeFields[1]) / 60);
		timeFields[2] /= 10;
		return timeFields;
	}

	/**
	 * 使用图片画数字, 位数不足minDigits时用0补齐, 位数超过时原样显示
	 * 
	 * 
	 */
	public static void drawNumber(Graphics gra,
                                  int x, int y, Image img, int nw, int num, int minDigits, int step,
                                  int align)
	{
		int digitCount = 1;
		int power = 10;
		// Counts digits by dividing by growing powers of ten; num 7 with minDigits 3 ends as the
		// buffer {0, 0, 7}.
		while (num / power > 0)
		{
			digitCount++;
			power *= 10;
		}
		if (digitCount < minDigits)
		{
			digitCount = minDigits;
		}
		if (digitBuffer == null || digitCount != digitBuffer.length)
		{
			digitBuffer = new int[digitCount];
		}
		for (int k = 0; k < digitBuffer.length; k++)
		{
			// Fills from the right, so slots beyond the real digits get 0 as padding.
			digitBuffer[digitBuffer.length - k - 1] = num % 10;
			num /= 10;
		}
		drawDigits(gra, x, y, img, nw, digitBuffer, step, align);
	}

	/**
	 * 使用图片画一组数字, nw为单个数字的宽度, step为数字之间的间距, align为对齐方式(同文字)
	 * 
	 * 
	 */
	public static void drawDigits(Graphics gra,
                                  int x, int y, Image img, int nw, int[] digits, int step,
                                  int align)
	{
		if (img == null)
		{
			return;
		}
		try {

			// Width is nw per digit plus step between neighbours; 3 digits 8 wide with step 2 give
			// 28, so HCENTER shifts left by 14.
			int rw = nw * digits.length;

			int h = img.getHeight();
			if (digits.length > 1)
			{
				rw += (digits.length - 1) * step;
			}

			int dx = 0, dy = 0;
			if ((Graphics.LEFT & align) != 0)
			{
				dx = 0;
			} else if ((Graphics.HCENTER & align) != 0)
			{
				dx = -rw / 2;
			} else if ((Graphics.RIGHT & align) != 0)
			{
				dx = -rw;
			}
			if ((Graphics.TOP & align) != 0)
			{
				dy = 0;
			} else if ((Graphics.VCENTER & align) != 0)
			{
				dy = -h / 2;
			} else if ((Graphics.BOTTOM & align) != 0)
			{
				dy = -h;
			}
			x += dx;
			y += dy;

			for (int i = 0; i < digits.length; i++)
			{
				// Digit d is cut from the strip at x = nw*d, so img must hold the glyphs 0 to 9
				// side by side, each nw wide.
				drawImageRegion(gra, img, x, y, nw * digits[i], 0, nw, h, Sprite.TRANS_NONE);
				x += nw + step;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces each of the first listLen values with its rank, 0 for the largest. The values are
	 * sorted descending while sortIndex tracks where each came from, then ranks are written back
	 * to the original positions; {5, 9, 1} becomes {1, 0, 2}.
	 */
	public static void rankDescending(int[] list, int listLen)
	{
		if(sortIndex == null || sortIndex.length != list.length)
			sortIndex = new int[list.length];
		for(int i = 0; i < listLen; i++)
			sortIndex[i] = i;

		for(int i = 0; i < listLen - 1; i++)
		{
			for(int j = i + 1; j < listLen; j++)
			{
				if(list[j] > list[i])
				{
					int temp = list[j];
					list[j] = list[i];
					list[i] = temp;

					temp = sortIndex[j];
					sortIndex[j] = sortIndex[i];
					sortIndex[i] = temp;
				}
			}

		}

		for(int i = 0; i < listLen; i++)
			list[sortIndex[i]] = i;
	}

	/**
	 * 原样抛出异常, 不需要在方法上声明受检异常
	 */
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
	{
		// T is inferred as RuntimeException at each call, so no throws clause is needed, and the
		// erased cast lets the original checked exception leave unchanged; the method never
		// returns normally.
		throw (T) thrown;
	}
}

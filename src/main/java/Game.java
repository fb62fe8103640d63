/*
 * Holds the game's shared static services: packed resource files loaded into memory, a sequential
 * pack reader, save and load through the record store, key-code mapping, geometry and random
 * helpers, bitmap text drawing and array disposal. pakPreload fills four Hashtables keyed by PATH
 * plus the pack name, and pakBeginPassing and pakGetStream only read those tables, so a pack must
 * be preloaded before either is used. pakUnload clears the four entries. The constructor stores
 * the instance in m_game, which pakPreload uses to reach resources and quitApp uses to shut down.
 * Raw key codes go through getVirtualKey first, then through getGameKey or getMenuKey.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Main Game MIDlet
 */
public class Game extends MIDlet
{
	/**
	 * Screen size in pixels. The progress bar below starts at x 2 and is 128 wide, which leaves a
	 * 2 pixel margin on each side of the 132 pixel width.
	 */
	static final int SCREEN_WIDTH = 132;
	static final int SCREEN_HEIGHT = 176;
	static final boolean IS_LEFTSOFT_FOR_SELECT = false;
	static final boolean HAS_CLEAR = false;
	static final String PATH = "/";
	// Extent
	static final boolean SMALL_EXTENT = false;
	
	// Device Size
	static final int DEVICE_SMALL = 0;
	static final int DEVICE_MEDIUM = 1;
	static final int DEVICE_LARGE = 2;
	static final int DEVICE_SIZE = DEVICE_MEDIUM;
	static final int FLIP_IMAGE_ID = 10000;

    
    // Loading progess bar
    static final int PROGRESS_COLOR = 0xFFFF00;
    static final int PROGRESS_BORDER_COLOR = 0xFFFFFF;
    static final int PROGRESS_HEIGHT = 8;
    static final int PROGRESS_WIDTH = 128;
    static final int PROGRESS_X = 2;
    /**
     * The bar spans y 166 to 174, two pixels above the 176 pixel bottom edge.
     */
    static final int PROGRESS_Y = 166;
	// Compilation    
    static final boolean IS_DEBUG = false;
    /**
     * getGameKey and getMenuKey read this flag to turn the pound and star keys into KEY_UNKNOWN.
     */
    static final boolean IS_EMULATOR = false;  
    static final boolean ENABLE_FREE_MOVE = false;
    /**
     * These lifecycle methods are empty: setup runs in the constructor and shutdown runs in
     * quitApp.
     */
    public void startApp(){}
    public void pauseApp(){}
	public void destroyApp(boolean unconditional){}
	// -------------- PACKING INTERFACE --------------
    static DataInputStream m_disCurrentPack;
    static short m_shCurrentFileName;
    static int m_nCurrentFileIndex;
    static short[] m_shObjNames;
    static int[] m_shObjSize;
    static String m_sCurrentPakName;
    static boolean m_bLastFile;
    
    static void pakBeginPassing(String sPakName) throws Exception{
        // An unpreloaded name makes both lookups return null, and indexing then throws
        // NullPointerException. A pack with zero entries throws ArrayIndexOutOfBoundsException at
        // index 0. The stream covers the whole data array, so it starts at the first file's bytes.
        // m_sCurrentPakName keeps the name without the PATH prefix, and pakSkipCurentFile compares
        // against that form.
        m_bLastFile = false;
       m_sCurrentPakName = sPakName;
        sPakName = PATH + sPakName;
        
        m_shObjNames = (short[])m_objNames.get(sPakName);
        m_shObjSize = (int[])m_objSize.get(sPakName);

        m_nCurrentFileIndex = 0;
        m_shCurrentFileName = m_shObjNames[m_nCurrentFileIndex];
        m_disCurrentPack = new DataInputStream(new ByteArrayInputStream((byte[])m_objFileData.get(sPakName)));
    }
    
    static void pakEndPassing() throws Exception{
        // Drops the stream and tables, then collects garbage and pauses briefly. m_sCurrentPakName
        // and m_bLastFile are left as they are.
        m_disCurrentPack.close();
        m_disCurrentPack = null;
        m_shObjNames = null;
        m_shObjSize = null;
        System.gc();
		Thread.currentThread().sleep(20);
    }
    /**
     * Skip current file
     * @throw Exception if error
     */
    static void pakSkipCurentFile() throws Exception{
        try{
            // The skip comes before the index moves, so it uses the size of the file being left.
            // Once the index runs past the last entry, the array access throws and the catch ends
            // the pass. From there, gr0.pak chains to gr1.pak and gr1.pak to gr2.pak, and each of
            // those must already be preloaded. Any other pack just ends, leaving the stream null.
            m_disCurrentPack.skip(m_shObjSize[m_nCurrentFileIndex]);
            m_nCurrentFileIndex++;
            m_shCurrentFileName = m_shObjNames[m_nCurrentFileIndex];
        }
        catch (ArrayIndexOutOfBoundsException e){
        	pakEndPassing();
        	if (m_sCurrentPakName.equals("gr0.pak"))
        		pakBeginPassing("gr1.pak");
        	else if (m_sCurrentPakName.equals("gr1.pak"))
        		pakBeginPassing("gr2.pak");
        }
    }

    /**
     * Get stream on current file and move to next file
     * @return stream on file
     * @throw Exeption if error
     */
    static DataInputStream pakGetCurrentStream() throws Exception{
        // Returns the same shared stream, left at the current file's first byte. The index moves
        // on before the caller reads, so m_shCurrentFileName already names the next file. The
        // caller must consume the whole file for that next file to line up. After the last file,
        // m_bLastFile becomes true and the name stays unchanged.
        m_nCurrentFileIndex++;
        if (m_nCurrentFileIndex < m_shObjNames.length)
            m_shCurrentFileName = m_shObjNames[m_nCurrentFileIndex];
        else m_bLastFile = true;
        return m_disCurrentPack;
    }
    
    static void pakPreload(String sPakName) throws Exception{
        sPakName = PATH + sPakName;
        // Pack layout: an int count, then 12 bytes per entry (int name, int size, int offset),
        // then the data. Names are narrowed to short, so their upper 16 bits are lost. The data
        // length is the sum of the sizes, so the file data must follow the header with no gaps.
        DataInputStream dis = new DataInputStream(m_game.getClass().getResourceAsStream(sPakName));

        // Read header
        int nCount = dis.readInt();
        short[] objNames    = new short[nCount];
        int[] objOffset ;
		int[] objSize   = new int[nCount];

        objOffset = new int[nCount];
        // Example: with 3 entries the header is 4 + 36 = 40 bytes, so a stored offset of 40
        // becomes index 0 of byData once this value is subtracted below.
        int nPakHdrSize = 4 + (nCount * 12);
        int nPakDataSize = 0;
        int i;

        // No error. Read header
        for (i = 0; i < nCount; i++){
            objNames[i] = (short)dis.readInt();
            objSize[i] = dis.readInt();
            nPakDataSize += objSize[i];
            objOffset[i] = dis.readInt();
        }

        // Read data
        byte[] byData = new byte[nPakDataSize];
        // readFully throws EOFException if the resource holds fewer bytes than the sizes add up
        // to.
        read(dis,byData, 0, nPakDataSize);
        
        // We need to change offset in list
        // OffsN = OffsN - HdrSize
        for (i = 0; i < nCount; i++)
            objOffset[i] = objOffset[i] - nPakHdrSize;

        // Emplace this pack to list of preloaded packs
        m_objFileData.put(sPakName, byData);
        // Preloading the same name again replaces all four entries.
        m_objNames.put(sPakName, objNames);
        m_objOffset.put(sPakName, objOffset);
        m_objSize.put(sPakName, objSize);

        dis.close();        
        dis = null;
        
    }
    
    /**
     * Scratch values from the last pakGetStream call, kept in statics instead of locals.
     */
    static short[] l_objNames;
    static byte[] l_byData;
    static int l_nLoadObject;
    static int l_nI;
    /**
    * Load file from package by name of file
    */
    static DataInputStream pakGetStream(String sPakName, int nFileID) throws Exception{
        // Looks up the file by a linear search of the name table, independent of the passing
        // cursor. The stream runs from the file's offset to the end of all pack data, so reading
        // past the file continues into later files. An unknown ID leaves l_nLoadObject at -1, and
        // the offset lookup then throws ArrayIndexOutOfBoundsException.
        DataInputStream dis = null;
            sPakName = PATH + sPakName;
            l_objNames = (short[])m_objNames.get(sPakName);
            // Find index of the file in pack
            l_nLoadObject = -1;
            for (l_nI = 0; l_nI < l_objNames.length; l_nI++)
                if (nFileID == l_objNames[l_nI]){
                    l_nLoadObject = l_nI;
                    break;
                }
            l_nI = ((int[])m_objOffset.get(sPakName))[l_nLoadObject];

            l_byData = (byte[])m_objFileData.get(sPakName);
            dis = new DataInputStream(new ByteArrayInputStream(l_byData, l_nI, l_byData.length - l_nI));
        return dis;
    }
    
    /**
     * All four tables share one key format and are filled together by pakPreload and cleared
     * together by pakUnload.
     */
    static Hashtable m_objNames =  new Hashtable();
    static Hashtable m_objOffset =  new Hashtable();
    static Hashtable m_objSize =  new Hashtable();
    static Hashtable m_objFileData =  new Hashtable();
    
    static void pakUnload(String sPakName) throws Exception{
        sPakName = PATH + sPakName;

        // Removing a key that is absent does nothing, so unloading twice is harmless.
        m_objNames.remove(sPakName);
        m_objOffset.remove(sPakName);
        m_objSize.remove(sPakName);
        m_objFileData.remove(sPakName);
        
        System.gc();
		Thread.currentThread().sleep(50);
    }

    // --------------- COMMANDS ---------------
    static final int KEY_UNKNOWN 	   = 0;
    /**
     * Virtual key codes. Digits reuse their character codes ('0' is 48), so getVirtualKey can pass
     * them through unchanged. Every other code here is 38 or lower, so none collides with a digit.
     */
    static final int KEY_UP     	   = 1;
    static final int KEY_DOWN     	   = 2;
    static final int KEY_LEFT     	   = 3;
    static final int KEY_RIGHT  	   = 4;
    static final int KEY_UP_LEFT   	   = 10;
    static final int KEY_UP_RIGHT      = 11;
    static final int KEY_DOWN_LEFT     = 12;
    static final int KEY_DOWN_RIGHT    = 13;
    static final int KEY_ACTION     = 14;
    static final int KEY_FUNCTION     = 15;
    static final int KEY_FUNCTION2     = 16;
    static final int KEY_MENU     = 17;
    // For Soft keys
    static final int KEY_SOFT = 18;

    static final int KEY_SELECT     = 20;
    static final int KEY_BACK     = 21;
    static final int KEY_CHAR_CASE     = 22;
    static final int KEY_CHAR_TABLE     = 23;

    
    static final int KEY_LEFT_SOFT     = 30;
    static final int KEY_RIGHT_SOFT     = 31;
    static final int KEY_MIDDLE_SOFT     = 32;

    static final int KEY_GREEN     = 33;
    static final int KEY_RED     = 34;
    static final int KEY_STAR     = 35;
    static final int KEY_POUND     = 36;
    static final int KEY_CLEAR =  37;
    
    static final int KEY_PEN = 38;
    
    static final int KEY_0 = '0';
    static final int KEY_1 = '1';
    static final int KEY_2 = '2';
    static final int KEY_3 = '3';
    static final int KEY_4 = '4';
    static final int KEY_5 = '5';
    static final int KEY_6 = '6';
    static final int KEY_7 = '7';
    static final int KEY_8 = '8';
    static final int KEY_9 = '9';
    
    // Additional command keys
    static final int KEY_COMMAND_SELECT = -1000;
    /**
     * Negative command codes far from the raw codes that getVirtualKey maps, so commands can be
     * fed through it like keys. Select becomes the right soft key and back becomes the left soft
     * key.
     */
    static final int KEY_COMMAND_BACK   = -1001;
    static final int KEY_COMMAND_RED    = -1002;
    static final int KEY_COMMAND_CLEAR  = -1003;


    // -------------- PACK STRINGS ---------------
    static String[] readStrings(DataInputStream dis) throws Exception{
        // Reads a short count, then that many readUTF strings. A count of zero gives an empty
        // array, and a negative count throws NegativeArraySizeException.
        String strings[] = null;
        short shCount;
        shCount = dis.readShort();
        strings = new String[shCount];
        
        for (short i = 0; i < shCount; i++){
            strings[i] = dis.readUTF();
        }
        return strings;
    }
    
    static int[] readInts(DataInputStream dis) throws Exception{
        // A count of zero or less returns null rather than an empty array, so callers must check
        // for null.
        int[] resCoords = null;
        short shCount = dis.readShort();
        if (shCount > 0){
            resCoords = new int[shCount];
            for (int i = 0; i < shCount; i++)
                resCoords[i] = dis.readInt();
        }
        return resCoords;
    }

    static void read(DataInputStream dis,byte[] arr,int nOffs, int nLen) throws Exception{ 
        // Fills exactly nLen bytes or throws EOFException.
        dis.readFully(arr,nOffs,nLen);
    }
    
    
    // -------------- SAVING RECORDS -------------
    /**
     * Save save game record
     */
    static void rsSave(String sRecordStoreName, ByteArrayOutputStream baos) throws Exception{
        // Opens the store, creating it if missing, and overwrites the first enumerated record so
        // the store keeps a single save. On an empty store nextRecordId throws, and the catch adds
        // the first record instead. Any other exception in the try also leads to addRecord. The
        // finally destroys the enumeration and closes the store even if addRecord fails.
        RecordStore rs = RecordStore.openRecordStore(sRecordStoreName, true);

        RecordEnumeration re = null;
		
        try{
            re = rs.enumerateRecords(null, null, false);
            rs.setRecord(re.nextRecordId(), baos.toByteArray(), 0, baos.size());
        }
        catch (Exception e){
            rs.addRecord(baos.toByteArray(), 0, baos.size());
        }
        finally{
            if (re != null)
                re.destroy();
            rs.closeRecordStore();
        }
    }

    /**
     * Get data input stream on record
     */
    static DataInputStream rsGetStream(String sRecordStoreName) throws Exception{
        // The store must already exist, and an empty store makes nextRecord throw; the store is
        // closed either way. The returned stream reads from the record's byte array, so closing
        // the store afterwards leaves it readable.
        RecordStore rs = RecordStore.openRecordStore(sRecordStoreName, false);
        // Enumerate records. Just get first record
        RecordEnumeration re = rs.enumerateRecords(null, null, false);

        try{
            ByteArrayInputStream bais = new ByteArrayInputStream(re.nextRecord());
            DataInputStream dis = new DataInputStream(bais);
            return dis;
        }
        finally{
            re.destroy();
            rs.closeRecordStore();
        }
    }
    
    // --------------- INPUT PROCESSING ---------------    
    static int getVirtualKey(int nKeyCode){
        // Digit characters return at once, so the digit cases further down are never reached.
        // Example: raw -60 maps to KEY_DOWN (2), raw 42 ('*') maps to KEY_STAR and raw 35 ('#')
        // maps to KEY_POUND. Any code not listed becomes KEY_UNKNOWN (0).
        if (nKeyCode >= KEY_0 && nKeyCode <= KEY_9)
            return nKeyCode;
        
        switch (nKeyCode){
            case -60:
                nKeyCode = KEY_DOWN;
                break;
            case -59:
                nKeyCode = KEY_UP;
                break;
            case -61:
                nKeyCode = KEY_LEFT;
                break;
            case -62:
                nKeyCode = KEY_RIGHT;
                break;
            case -1:
                nKeyCode = KEY_LEFT_SOFT;
                break;
            case -4:
                nKeyCode = KEY_RIGHT_SOFT;            
                break;
			case -26:
				nKeyCode = KEY_MIDDLE_SOFT;
				break;            	
            case KEY_COMMAND_SELECT:
                nKeyCode = KEY_RIGHT_SOFT;
                break;
            case KEY_COMMAND_BACK:
                nKeyCode = KEY_LEFT_SOFT;
                break;
            case KEY_COMMAND_RED:
                nKeyCode = KEY_RED;
                break;
            case KEY_COMMAND_CLEAR:
                nKeyCode = KEY_CLEAR;
                break;

            case 35:
                nKeyCode = KEY_POUND;
                break;
            case 42:
                nKeyCode = KEY_STAR;
                break;
            case -12:
                nKeyCode = KEY_RED;
                break;
            case -11:
                nKeyCode = KEY_GREEN;
                break;
            case KEY_0:
            case KEY_1:
            case KEY_2:
            case KEY_3:
            case KEY_4:
            case KEY_5:
            case KEY_6:
            case KEY_7:
            case KEY_8:
            case KEY_9:
                nKeyCode = nKeyCode - '0' + KEY_0;
                break;
            default:
                nKeyCode = KEY_UNKNOWN;
                break;
        }
        
        return nKeyCode;
    }	
    
    static int getGameKey(int nKeyCode){
    	// Game mapping. 2, 8, 4 and 6 move straight, 1, 3, 7 and 9 move diagonally, and 5 or the
    	// middle soft key act. 0 is the function key, clear is the second function key, the right
    	// soft key opens the menu and the left soft key gives KEY_SOFT. Example: raw '7' (55)
    	// becomes KEY_7, then KEY_DOWN_LEFT (12). Star passes through, pound passes through unless
    	// IS_EMULATOR is set, and green and red become KEY_UNKNOWN.
    	nKeyCode = getVirtualKey(nKeyCode);
    	
        switch (nKeyCode){
            case KEY_UP:
            case KEY_2:
                nKeyCode = KEY_UP;
                break;
            case KEY_DOWN:
            case KEY_8:
                nKeyCode = KEY_DOWN;
                break;
            case KEY_LEFT:
            case KEY_4:
                nKeyCode = KEY_LEFT;
                break;
            case KEY_RIGHT:
            case KEY_6:
                nKeyCode = KEY_RIGHT;
                break;
            case KEY_MIDDLE_SOFT:
            case KEY_5:
                nKeyCode = KEY_ACTION;
                break;
            case KEY_1:
                nKeyCode = KEY_UP_LEFT;
                break;
            case KEY_3:
                nKeyCode = KEY_UP_RIGHT;
                break;
            case KEY_7:
                nKeyCode = KEY_DOWN_LEFT;
                break;
            case KEY_9:
                nKeyCode = KEY_DOWN_RIGHT;
                break;
            case KEY_0:
                nKeyCode = KEY_FUNCTION;
                break;
            case KEY_CLEAR:
                nKeyCode = KEY_FUNCTION2;
                break;
            case KEY_RIGHT_SOFT:
                nKeyCode = KEY_MENU;
                break;
            case KEY_LEFT_SOFT:
                nKeyCode = KEY_SOFT;
                break;
            case KEY_POUND:
            case KEY_STAR:
                if (nKeyCode == KEY_POUND && IS_EMULATOR)
                    nKeyCode = KEY_UNKNOWN;
            	break;
            default:
                nKeyCode = KEY_UNKNOWN;
                break;
        }
        
        return nKeyCode;
    }

    static int getMenuKey(int nKeyCode){
    	// Menu mapping. Select comes from 5, the right soft key, the middle soft key or green.
    	// Back comes from the left soft key or red. Clear passes through unchanged. Example:
    	// KEY_COMMAND_BACK becomes KEY_LEFT_SOFT in getVirtualKey, then KEY_BACK here. Digits
    	// other than 2, 4, 5, 6 and 8 become KEY_UNKNOWN.
    	nKeyCode = getVirtualKey(nKeyCode);

        switch (nKeyCode){
            case KEY_UP:
            case KEY_2:
                nKeyCode = KEY_UP;
                break;
            case KEY_DOWN:
            case KEY_8:
                nKeyCode = KEY_DOWN;
                break;
            case KEY_LEFT:
            case KEY_4:
                nKeyCode = KEY_LEFT;
                break;
            case KEY_RIGHT:
            case KEY_6:
                nKeyCode = KEY_RIGHT;
                break;
            case KEY_5:
                nKeyCode = KEY_SELECT;
                break;
            case KEY_LEFT_SOFT:
            	nKeyCode = KEY_BACK;
            	break;
            case KEY_RIGHT_SOFT:
            	nKeyCode = KEY_SELECT;
                break;
    		case KEY_MIDDLE_SOFT:
    		case KEY_GREEN:
            	nKeyCode = KEY_SELECT;
                break;
			case KEY_STAR:
				if (!IS_EMULATOR)
		        	nKeyCode = KEY_CHAR_TABLE;
				else
		        	nKeyCode = KEY_UNKNOWN;
				break;
			case KEY_POUND:
				if (!IS_EMULATOR)
		        	nKeyCode = KEY_CHAR_CASE;
				else
		        	nKeyCode = KEY_UNKNOWN;
				break;
			case KEY_RED:
				nKeyCode = KEY_BACK;
				break;
			case KEY_CLEAR:
				break;
            default:
                nKeyCode = KEY_UNKNOWN;
                break;
        }
        
        return nKeyCode;
    }

    // --------------- SOME INLINE FUNCTIONS ---------------
    
    /**
     * Intersects two rectangles
     */
    static boolean intersectRect(int r1x1, int r1y1, int r1x2, int r1y2,
            int r2x1, int r2y1, int r2x2, int r2y2){
        // Corner form with x1 < x2 and y1 < y2 assumed. The comparisons are strict, so rectangles
        // that only touch do not intersect: (0,0,10,10) and (10,0,20,10) fail on 10 < 10.
        return (r2x1 < r1x2) && (r2y1 < r1y2) && 
                (r2x2 > r1x1) && (r2y2 > r1y1);
    }

    /**
     * Intersects two rectangles (by width/height)
     */
    static boolean intersectRectWH(int r1x1, int r1y1, int r1w, int r1h,
            int r2x1, int r2y1, int r2w, int r2h){
        // Same strict test with the far corners derived. Example: (0,0,10,10) and (5,5,10,10) give
        // 5 < 10, 5 < 10, 15 > 0 and 15 > 0, so they intersect.
        return (r2x1 < r1x1 + r1w) && (r2y1 < r1y1 + r1h) && 
                ((r2x1 + r2w) > r1x1) && ((r2y1 + r2h) > r1y1);
    }

    // --------------- RANDOM FUNCTIONS ---------------    
    /**
     * Random generator function
     * @param val max value of random number [0, val)
     */
    public static int random(int val){
        int r, rnd;
	  
    	do{
           // The unsigned shift gives a non-negative 31-bit r. The loop rejects r when the block
           // of val values holding it would pass Integer.MAX_VALUE, which the sum detects by
           // overflowing negative. This keeps every result in [0, val) equally likely. A val of 0
           // throws ArithmeticException at the modulo.
           r = l_random.nextInt() >>> 1;
           rnd = r % val;
        }while (r - rnd + (val - 1) < 0);
       
        return rnd;
    }
    
    /**
     * A single generator shared by random and chooseNumber.
     */
    protected static Random l_random = new Random();

    /**
     * Get random value around nValue (spread is nValue >> nPrecision)
     */
    static int chooseNumber(int nValue, int nPrecision){
        // The spread is nValue >> nPrecision, and the result is centred on nValue. Example: 100
        // with precision 2 gives a spread of 25 and random 0..24 minus 12, so 88..112. A spread of
        // 0, from a small nValue, makes random throw ArithmeticException.
        nPrecision = nValue >> nPrecision;
        return nValue + random(nPrecision) - (nPrecision >> 1);
    }

    /**
     * Outputs of moveBy, which the caller reads after each call.
     */
    static int m_nMoveByX, m_nMoveByY;
    
    /**
     * Moving by offset keeping direction
     * @return true if the offset is not zero
     */
    static boolean moveBy(int posX, int posY, int targetX, int targetY, int step){
        // The axis with the larger distance moves by step, clamped to the remaining distance. The
        // other axis is scaled in proportion using integer division, which truncates toward zero.
        // Example: (0,0) to (10,4) with step 3 moves x by 3 and y by 4*3/10 = 1. Equal distances
        // use the x branch. At the target both offsets stay 0 and the result is false.
        m_nMoveByX = 0;
        m_nMoveByY = 0;
        // Select axis of moving
        if (Math.abs(targetX - posX) < Math.abs(targetY - posY)){
            if (targetY != posY){
                if (Math.abs(targetY - posY) < step)
                    step = Math.abs(targetY - posY);
                m_nMoveByY = (targetY > posY)? step: -step;
                m_nMoveByX = ((targetX - posX) * m_nMoveByY) / (targetY - posY);
            }
        }
        else if (targetX != posX){
            if (Math.abs(targetX - posX) < step)
                step = Math.abs(targetX - posX);
            m_nMoveByX = (targetX > posX)? step: -step;
            m_nMoveByY = ((targetY - posY) * m_nMoveByX) / (targetX - posX);
        }
        
        return (m_nMoveByX != 0 || m_nMoveByY != 0);
    }

    // --------------- BITMAP TYPE TEXT OUTPUTING ---------------
    static void drawStringBmp(Graphics g, String text, int x, int y, int anchor,
            Image bmpFont, String fontChars){
        // Print line!
        int len = text.length();
        // Fixed-width font: every character takes one frame width. RIGHT and HCENTER move the
        // start left by the full or half text width, and BOTTOM and VCENTER move y up by the full
        // or half frame height. Example: 5 characters 6 wide, centred at x 66, start at 66 - 15 =
        // 51.
        int x1 = x;  
        int w = bmpFont.m_nFrameWidth;
        int h = bmpFont.m_nFrameHeight;

        // Horizontal align
        if ((anchor & Graphics.RIGHT) != 0)
            x1 -= len * w;
        else if ((anchor & Graphics.HCENTER) != 0)
            x1 -= (len * w) >> 1;
        // Vertical align
        if ((anchor & Graphics.BOTTOM) != 0)
            y -= h;
        else if ((anchor & Graphics.VCENTER) != 0)
            y -= h >> 1;

        // Step back one char, the loop advances before each paint
        x1 -= w;
        for (int i = 0; i < len; i++)
            bmpFont.paint(g, fontChars.indexOf(text.charAt(i)), x1 += w, y);        
    }
       
    /**
     * Selectors that tell disposeArray which element type to cast to.
     */
    static final int ARRAY_STRING = 0;
    static final int ARRAY_SPRITE = 1;    
    static final int ARRAY_MONSTER = 2;   
    static final int ARRAY_CONTROL = 3;   
    // --------------- MEMORY CONTROLLING ---------------
    static void disposeArray(Object obArray, int type){
        // Walks from the last slot to the first, calling dispose on each non-null sprite, monster
        // or control before clearing the slot. The array itself stays allocated, holding nulls. An
        // unknown type does nothing, and a type that does not match the array throws
        // ClassCastException.
        if (obArray == null) return;

        int i;
        switch (type){
            case ARRAY_STRING:
                String[] arrStr = (String[])obArray;
                for (i = arrStr.length; --i >= 0; )
                    arrStr[i] = null;
                break;
            case ARRAY_SPRITE:
                Sprite[] arrSpr = (Sprite[])obArray;
                for (i = arrSpr.length; --i >= 0; ){
                    if (arrSpr[i] != null) arrSpr[i].dispose();
                    arrSpr[i] = null;
                }
                break;                
            case ARRAY_MONSTER:
                Monster[] arrMst = (Monster[])obArray;
                for (i = arrMst.length; --i >= 0; ){
                    if (arrMst[i] != null) arrMst[i].dispose();
                    arrMst[i] = null;
                }
                break;                
            case ARRAY_CONTROL:
                Control[] arrCtrl = (Control[])obArray;
                for (i = arrCtrl.length; --i >= 0; ){
                    if (arrCtrl[i] != null) arrCtrl[i].dispose();
                    arrCtrl[i] = null;
                }
                break;                
        }
    }

    // --------------- INITIALIZATION ---------------    
	static GameProcess m_gameProcess;
    /**
     * Create new game instance
     */
    public Game() throws Exception{
        // pakPreload reaches resources through m_game, so m_game is assigned before GameProcess is
        // created, shown and started.
        m_game = this;
        m_gameProcess = new GameProcess();
        Display.getDisplay(this).setCurrent(m_gameProcess);
        m_gameProcess.start();
    }

    static void quitApp(){
        // Saves and stops sound before destroying the MIDlet. After m_game is cleared, a later
        // pakPreload call would throw NullPointerException.
        GameProcess.save();
        GameProcess.stopSound();
		
		m_game.destroyApp(true);
		m_game.notifyDestroyed();
		
		m_game = null;
    }
	
	static Game m_game;
}

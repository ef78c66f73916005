/*
 * Event scene that plays an animated credit sequence. resetState allocates four record tables and
 * a sprite set and advances a static variant counter. waitForTurn loads the variant's tables and
 * texture once, lays out four sprites once, and then steps a frame counter, applying each table's
 * record for that frame to one sprite's alpha and, for two sprites, to its x offset. Playback ends
 * when no table has later records, when a slot value asks for it, or when a stop is requested, and
 * waitForStop then releases everything. resetState must run before waitForTurn, because
 * waitForTurn dereferences the tables and sprites.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.event.EventScene;
import jp.co.sellenix.advsys.records.Record;
import jp.co.sellenix.advsys.records.RecordTable;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.graphics.BlendMode;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.io.FileLoader;

public final class CreditScene extends EventScene
{
  final int IDLE;
  final int PLAY;
  final int END;
  
  /**
   * Per-variant start position (x, y) of textB, indexed by variant id; rows 6 and 7 are zero.
   * During playback each record's valueC shifts the x.
   */
  static final int[][] positions = { { -300, 53 }, { 810, 235 }, { -300, 53 }, { 810, 255 }, { -300, 53 }, { -300, 133 }, new int[2], new int[2] };
  
  /**
   * Per-variant position (x, y) of textD, used with setPosition and as the base x for playback
   * offsets.
   */
  static final short[][] sizesA = { { 268, 13 }, { 477, 196 }, { 268, 13 }, { 477, 216 }, { 263, 13 }, { 263, 93 }, new short[2], new short[2] };
  
  /**
   * Per-variant position (x, y) of textA.
   */
  static final short[][] sizesB = { { 23, 15 }, { 480, 196 }, { 23, 15 }, { 480, 216 }, { 23, 15 }, { 23, 95 }, new short[2], new short[2] };
  
  /**
   * Per-variant position (x, y) of textC.
   */
  static final short[][] sizesC = { { 44, 57 }, { 495, 241 }, { 44, 57 }, { 495, 261 }, { 44, 57 }, { 44, 137 }, new short[2], new short[2] };
  
  /**
   * Set once the tables and texture have loaded, so later waitForTurn calls skip loading; cleared
   * by resetState.
   */
  boolean loaded;
  /**
   * Set once the sprites have been laid out; cleared by resetState, so layout runs once per reset.
   */
  boolean layoutDone;
  SpriteSet textures = null;
  /**
   * Four animation tables: 0 drives textB, 1 drives textD, 2 drives textA and 3 drives textC.
   */
  RecordTable[] scripts;
  
  /**
   * Static variant counter shared by all instances. It starts at -1, so the first resetState
   * yields 0, and it then cycles through 0 to 5.
   */
  static int index = -1;
  
  public CreditScene()
  {
    this.IDLE = 0;
    this.PLAY = 1;
    this.END = 2;
    this.scripts = null;
  }
  
  @Override
  public final int parseData(byte[] data)
  {
    return 0;
  }
  
  @Override
  public final boolean resetState()
  {
    // Releases anything left from a previous run before fresh tables and sprites are allocated.
    waitForStop();
    this.scripts = new RecordTable[4];
    this.textures = new SpriteSet(5, 1);
    this.textures.createObjects();
    
    AppState.viewport.setClearColor(0, 0, 0);
    this.loaded = false;
    this.layoutDone = false;
    
    index += 1;
    // Example: 5 becomes 6, which is above 5, so it wraps back to 0.
    if (index > 5) {
      index = 0;
    }
    return true;
  }
  
  @Override
  public final void waitForStop()
  {
    if (this.scripts != null)
    {
      int n = this.scripts.length;
      for (int i = 0; i < n; i++) {
        if (this.scripts[i] != null) {
          this.scripts[i] = null;
        }
      }
    }
    if (this.textures != null) {
      this.textures.clear();
    }
    this.textures = null;
    this.scripts = null;
  }
  
  @Override
  public final boolean restoreData(byte[] data)
  {
    return true;
  }
  
  @Override
  public final void waitForTurn()
  {
    // Texture frames come from scene parameter 1: textB, textA and textC use mode - 1, and textD
    // uses mode - 2, so mode 3 gives frames 2 and 1. This local index shadows the static one,
    // which is read below as CreditScene.index.
    int mode = getParam(1);
    int index = mode - 1;
    int index2 = mode - 2;
    
    Texture texture = this.textures.textures[0];
    Sprite textA = this.textures.sprites[0];
    Sprite textB = this.textures.sprites[1];
    Sprite textC = this.textures.sprites[2];
    Sprite textD = this.textures.sprites[3];
    
    setReady(true);
    int i = 0;
    int id = CreditScene.index;
    if (!this.loaded)
    {
      // When a slot exists, element 0 is marked with 1, and element 16 replaces the variant chosen
      // by the static counter.
      int[] slotData = getSlotData();
      if (slotData != null)
      {
        slotData[0] = 1;
        id = slotData[16];
      }
      // Variants 1 and 3 use the 01 tables for textB and textD, and every other variant uses the
      // 00 tables; tables 2 and 3 are the same for all variants.
      if ((id == 1) || (id == 3))
      {
        this.scripts[0] = new RecordTable(FileLoader.loadBytes("sys/gan/SPSCLN01.bin"));
        this.scripts[1] = new RecordTable(FileLoader.loadBytes("sys/gan/SPSCLT01.bin"));
      }
      else
      {
        this.scripts[0] = new RecordTable(FileLoader.loadBytes("sys/gan/SPSCLN00.bin"));
        this.scripts[1] = new RecordTable(FileLoader.loadBytes("sys/gan/SPSCLT00.bin"));
      }
      this.scripts[2] = new RecordTable(FileLoader.loadBytes("sys/gan/SPSCJOB00.bin"));
      
      this.scripts[3] = new RecordTable(FileLoader.loadBytes("sys/gan/SPSCNM00.bin"));
      
      boolean result;
      // A failed texture load returns before loaded is set, so the next waitForTurn reloads all
      // four tables and retries. An id outside 0 to 5 loads no texture but still marks the scene
      // loaded.
      switch (id)
      {
      case 0: 
        result = loadTexture(texture, "sys/event/02cre0.png");
        if (!result) {
          return;
        }
        break;
      case 1: 
        result = loadTexture(texture, "sys/event/03cre1.png");
        if (!result) {
          return;
        }
        break;
      case 2: 
        result = loadTexture(texture, "sys/event/04cre2.png");
        if (!result) {
          return;
        }
        break;
      case 3: 
        result = loadTexture(texture, "sys/event/05cre3.png");
        if (!result) {
          return;
        }
        break;
      case 4: 
        result = loadTexture(texture, "sys/event/06cre4.png");
        if (!result) {
          return;
        }
        break;
      case 5: 
        result = loadTexture(texture, "sys/event/07cre5.png");
        if (!result) {
          return;
        }
        break;
      }
      this.loaded = true;
    }
    // Every sprite starts fully transparent at its variant position; playback raises alpha from
    // the records.
    if (!this.layoutDone)
    {
      textB.setTexture(texture, index);
      textB.setPosition(positions[id][0], positions[id][1]);
      textB.setPivot(0, 0);
      textB.setScale(100.0F);
      textB.setAlpha(0);
      textB.setEnabled(true);
      
      textD.setTexture(texture, index2);
      textD.setPosition(sizesA[id][0], sizesA[id][1]);
      textD.setAlpha(0);
      textD.setPivot(0, 0);
      textD.setScale(125.0F);
      textD.setBlendMode(BlendMode.Add);
      
      textD.setEnabled(true);
      
      textA.setTexture(texture, index);
      textA.setPosition(sizesB[id][0], sizesB[id][1]);
      textA.setClip(0, 128, 237, 42);
      textA.setAlpha(0);
      
      textA.setEnabled(true);
      
      textC.setTexture(texture, index);
      textC.setPosition(sizesC[id][0], sizesC[id][1]);
      textC.setSize(237, 42);
      textC.setAlpha(0);
      
      textC.setEnabled(true);
      
      // The clip rectangles and sizes in effect at playback are: textB 363x5, textD a 20x20 source
      // drawn at 61x61, textA 237x42, and textC 315x114, which replaces its earlier 237x42 size.
      textB.setClip(0, 0, 363, 5);
      textD.setClip(20, 36, 20, 20);
      textA.setClip(0, 128, 237, 42);
      textC.setClip(0, 180, 315, 114);
      
      textB.setSize(363, 5);
      textD.setSize(61, 61);
      textA.setSize(237, 42);
      textC.setSize(315, 114);
      
      this.layoutDone = true;
    }
    setReady(false);
    
    boolean isContinuous = false;
    while (canRun())
    {
      // more records whether any of the four tables still has a later record; if none does, the
      // loop ends.
      boolean more = false;
      
      isContinuous = isStalled();
      
      int[] slotData = getSlotData();
      // A value above 1 in element 1 of the slot is copied to element 2 and ends playback at once.
      if ((slotData != null) && 
        (slotData[1] > 1))
      {
        slotData[2] = slotData[1];
        break;
      }
      // findRecord(i, 0, 0) fetches table 0's record for frame i; a missing record or id -1 leaves
      // textB as it was for this frame.
      Record r = this.scripts[0].findRecord(i, 0, 0);
      if ((r != null) && (r.id != -1))
      {
        if (r.id < this.scripts[0].getRecordCount() - 1) {
          more = true;
        }
        // A negative valueB hides the sprite for this frame. Otherwise valueC offsets x from the
        // variant base and valueF sets alpha; for example, variant 0 has base x -300, so valueC 50
        // places textB at -250.
        if (r.valueB < 0) {
          textB.setAlpha(0);
        } else {
          textB.setX((short)positions[id][0] + r.valueC);
          textB.setAlpha(r.valueF);
        }
      }
      r = this.scripts[1].findRecord(i, 0, 0);
      if ((r != null) && (r.id != -1))
      {
        if (r.id < this.scripts[1].getRecordCount() - 1) {
          more = true;
        }
        if (r.valueB < 0) {
          textD.setAlpha(0);
        } else {
          textD.setX(sizesA[id][0] + r.valueC);
          textD.setAlpha(r.valueF);
        }
      }
      r = this.scripts[2].findRecord(i, 0, 0);
      if ((r != null) && (r.id != -1))
      {
        if (r.id < this.scripts[2].getRecordCount() - 1) {
          more = true;
        }
        // Tables 2 and 3 drive only alpha; textA and textC keep their layout positions.
        if (r.valueB < 0) {
          textA.setAlpha(0);
        } else {
          textA.setAlpha(r.valueF);
        }
      }
      r = this.scripts[3].findRecord(i, 0, 0);
      if ((r != null) && (r.id != -1))
      {
        if (r.id < this.scripts[3].getRecordCount() - 1) {
          more = true;
        }
        if (r.valueB < 0) {
          textC.setAlpha(0);
        } else {
          textC.setAlpha(r.valueF);
        }
      }
      if (!more) {
        break;
      }
      yieldNow();
      // While stalled, the frame counter i is not advanced, so the same records are applied again
      // on the next pass and no frame is skipped.
      if (!isContinuous) {
        i++;
      }
      if (isStopRequested()) {
        break;
      }
    }
    // Releases the tables and textures whether playback ran out of records, was cut off by the
    // slot value, or was stopped.
    waitForStop();
  }
}

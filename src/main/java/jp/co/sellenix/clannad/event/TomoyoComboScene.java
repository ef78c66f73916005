/*
 * Shows the combo hit count from flag F 1116 as two 42×50 digit sprites next to a bar sprite, and
 * drives them through a set of modes. Mode 0 slides the bar in from stmcmb02.bin, 1 rests, 2
 * shakes the digits on a hit, and 3 slides everything out and ends. Modes 4 and 5 show a left or
 * right banner animated from stmcmb03.bin before sliding out. Signals arrive in slot data index 1
 * (1 ends the combo, 2 is a hit), and the current mode is written back to index 16 on every frame.
 * resetState must come before waitForTurn, and parseData and restoreData carry the mode, positions
 * and banner progress.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.event.EventScene;
import jp.co.sellenix.advsys.event.FlagType;
import jp.co.sellenix.advsys.records.Record;
import jp.co.sellenix.advsys.records.RecordTable;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.io.FileLoader;
import jp.co.sellenix.androidlib.util.ByteUtils;
import jp.co.sellenix.androidlib.util.Logger;

public final class TomoyoComboScene extends EventScene {

    boolean loaded;
    boolean drawn;
    int phase;
    RecordTable[] animations;
    static final int[][] frameRanges = {
        {0, 0, 146, 26},
        {147, 0, 146, 26},};
    SpriteSet targets = null;
    int counter;
    /**
     * Copy of F 1116, read on every frame to pick the two digit clips.
     */
    int hitNum;
    int mode;
    /**
     * baseX is the slide-out offset, m_MoveXBar the bar slide-in and m_MoveX the hit shake; leftX
     * and rightX are the banner positions for modes 4 and 5.
     */
    float baseX, m_MoveXBar, m_MoveX, leftX, rightX;

	/**
	 * Banner frame taken from stmcmb03 valueB, which selects the clip column of whichever banner
	 * is shown.
	 */
	int m_nHit;
    int[] m_abRect;
    int[] m_abRectt;
	/**
	 * Position in hitVal during the mode 2 shake.
	 */
	int m_nHitIndex;
	/**
	 * Right banner (mode 5) state: 1 means animating, 2 means finished but still shown, and 0
	 * means hidden.
	 */
	int m_MoveMode2;
    int m_nFrame2;
	/**
	 * Left banner (mode 4) state, with the same values as m_MoveMode2, advanced by m_nFrame4.
	 */
	int m_MoveMode4;
	int m_nFrame4;


    @Override
    public final int parseData(byte[] buffer) {
        // Offset 0 holds the pending signal from slot index 1, or 99 once mode reaches 3. Offsets
        // 4–12 save flags F 1116, G 72 and G 23, and offsets 16–60 save the mode, positions and
        // banner state. Returns 64 whether or not buffer is null.
        if (buffer != null) {
        	int[] eventData = getSlotData();
        	ByteUtils.writeInt(eventData[1], buffer, 0);
            if(mode>=3)	ByteUtils.writeInt(99, buffer, 0);
            ByteUtils.writeInt(getFlagValue(FlagType.FLAG_F, 1116), buffer, 4); // ヒット数保存

            ByteUtils.writeInt(getFlagValue(FlagType.FLAG_G, 72), buffer, 8);
            ByteUtils.writeInt(getFlagValue(FlagType.FLAG_G, 23), buffer, 12);

            ByteUtils.writeInt(mode, buffer, 16);
            ByteUtils.writeFloat(baseX, buffer, 20);
            ByteUtils.writeFloat(m_MoveXBar, buffer, 24);
            ByteUtils.writeFloat(m_MoveX, buffer, 28);
            ByteUtils.writeFloat(leftX, buffer, 32);
            ByteUtils.writeFloat(rightX, buffer, 36);
            ByteUtils.writeInt(m_nHitIndex, buffer, 40);

            ByteUtils.writeInt(m_MoveMode4, buffer, 44);
            ByteUtils.writeInt(m_nFrame4, buffer, 48);

            ByteUtils.writeInt(m_MoveMode2, buffer, 52);
            ByteUtils.writeInt(m_nFrame2, buffer, 56);
            ByteUtils.writeInt(m_nHit, buffer, 60);
        }
        return 64;
    }

    @Override
    public final boolean resetState() {
        // Drops old sprites and records before allocating five sprites and three record slots.
        this.waitForStop();
        this.targets = new SpriteSet(5, 1);
        this.targets.createObjects();
        this.loaded = false;
        this.drawn = false;
        this.phase = 0;
        this.animations = new RecordTable[3];

        m_abRect = new int[4];
        m_abRectt = new int[4];
        this.counter = 0;

        baseX = 0.0f;
		// The bar starts 196 units out and slides in during mode 0.
		m_MoveXBar = 196.0f;
        m_nHit = 0;
        m_MoveMode4 = 0;
        m_MoveMode2 = 0;
		mode = 0;
        hitNum = 0;
        // Both banners start at x 225.
        rightX = 255f-30f;
        leftX = 255f-30f;
        m_abRect[0]=0; m_abRect[1]=0; m_abRect[3]=0;
        m_abRectt[0]=0; m_abRectt[1]=0; m_abRectt[3]=0;
        m_abRect[2]=42;
        m_abRectt[2]=42;

        int[] eventData = getSlotData();
        if (eventData != null) {
            eventData[0] = 3;
            // A nonzero slot index 16 is added to the hit flag F 1116, then cleared along with
            // index 17; for example, 12 stored hits plus 3 in index 16 gives 15.
            if (eventData[16] != 0) {
            	int nWk = 0;
            	nWk = getFlagValue(FlagType.FLAG_F, 1116); // ヒット数
            	setFlagValue(FlagType.FLAG_F, 1116, nWk + eventData[16]);
            }
            eventData[16] = 0;
            eventData[17] = 0;
        }
        return true;
    }

    @Override
    public final void waitForStop() {
        if (this.targets != null) {
            this.targets.clear();
        }
        this.targets = null;
        if (this.animations != null) {
            int index = this.animations.length;
            for (int i = 0; i < index; i++) {
                this.animations[i] = null;
            }
            this.animations = null;
        }
    }

    @Override
    public final boolean restoreData(byte[] buffer) {
        // Offset 0 goes into counter rather than mode: waitForTurn re-posts a nonzero value as the
        // pending signal and stops at once on 99. The buffer must hold the 64 bytes that parseData
        // wrote.
        counter = ByteUtils.readInt(buffer, 0);
        setFlagValue(FlagType.FLAG_F, 1116, ByteUtils.readInt(buffer, 4)); // ヒット数復旧
        setFlagValue(FlagType.FLAG_G, 72, ByteUtils.readInt(buffer, 8));
        setFlagValue(FlagType.FLAG_G, 23, ByteUtils.readInt(buffer, 12));

        mode = ByteUtils.readInt(buffer, 16);
        baseX = ByteUtils.readFloat(buffer, 20);
        m_MoveXBar = ByteUtils.readFloat(buffer, 24);
	    m_MoveX= ByteUtils.readFloat(buffer,28);
	    leftX= ByteUtils.readFloat(buffer,32);
	    rightX= ByteUtils.readFloat(buffer,36);
	    m_nHitIndex= ByteUtils.readInt(buffer,40);

	    m_MoveMode4= ByteUtils.readInt(buffer,44);
	    m_nFrame4= ByteUtils.readInt(buffer,48);

        m_MoveMode2= ByteUtils.readInt(buffer,52);
        m_nFrame2= ByteUtils.readInt(buffer,56);
        m_nHit= ByteUtils.readInt(buffer,60);

        return true;
    }

    @Override
    public final void waitForTurn() {
        int timer = 0;
        Sprite sprite;
        Sprite hitSprite200;
        Sprite hitSprite201;
        Sprite bgPatternL11_8;
        Sprite bgPatternR10_8;
        // Digit sprites draw on the zero-based param 1 layer, and the bar and both banners draw
        // one layer below.
        int layer = this.getParam(1) - 1;
        // Shake offsets applied one per frame in mode 2; the final 0 returns the scene to mode 1.
        float[] hitVal = {-36.0f, -28.0f, -21.0f, -15.0f, -10.0f, -6.0f, -3.0f, -1.0f, 0.0f};
        Texture gameTex = this.targets.textures[0];
        sprite = this.targets.sprites[0];
        hitSprite200 = this.targets.sprites[1];
        hitSprite201 = this.targets.sprites[2];
        bgPatternL11_8 = this.targets.sprites[3];
        bgPatternR10_8 = this.targets.sprites[4];

        boolean busy = false;
        setReady(true);
        // Records and texture load only once; if the texture fails, the call returns before loaded
        // is set, so the next call loads everything again.
        if (!this.loaded) { //はじめ１かいだけ
            animations[0] = new RecordTable(FileLoader.loadBytes("sys/gan/stmcmb02.bin"));
            animations[1] = new RecordTable(FileLoader.loadBytes("sys/gan/stmcmb03.bin"));
            if (!this.loadTexture(gameTex, "sys/event/tomoyo_combo.png")) {
                return;
            }
            this.loaded = true;
        }

        if (!this.isStopRequested()) {
            // A restored signal is put back into slot index 1 so that the loop below handles it.
            if(counter!=0){
                int[] eventData = getSlotData();
                if (eventData != null){
                    eventData[1] = counter;
                }
            }
            // On the first draw, the digits, the bar and the two hidden banners get their texture,
            // clip and size; later frames only move and reclip them.
            if (!this.drawn) {
				sprite.setTexture(gameTex, layer);
				sprite.setPosition((int) (baseX+m_MoveX+642), 34);	//Xpos, Ypos
				sprite.setClip(m_abRect[0]+42,m_abRect[1],m_abRect[2]+42,m_abRect[3]);
				sprite.setSize(42, 50);
				sprite.setAlpha(255);
				sprite.setEnabled(true);
				hitSprite200.setTexture(gameTex, layer);
				hitSprite200.setPosition((int) (baseX+m_MoveX+642+42), 34);	//Xpos, Ypos
				hitSprite200.setClip(m_abRect[0]+42,0,m_abRect[2]+42,50);
				hitSprite200.setSize(42, 50);
				hitSprite200.setAlpha(255);
				hitSprite200.setEnabled(true);

				hitSprite201.setTexture(gameTex, layer-1);
				hitSprite201.setPosition(600, 71);	//Xpos, Ypos
				hitSprite201.setSize(145+40, 20+40+11);
				hitSprite201.setClip(0,74,145+40,38);
				hitSprite201.setAlpha(255);
				hitSprite201.setEnabled(true);

				bgPatternL11_8.setTexture(gameTex, layer-1);
				bgPatternL11_8.setPosition((int) (baseX+leftX+514+500), 191);	//Xpos, Ypos
				bgPatternL11_8.setClip(0,50,146,27);
				bgPatternL11_8.setSize(146, 27);
				bgPatternL11_8.setEnabled(false); //はじめは見せない
				bgPatternL11_8.setPosition(0,0);

				layer--;
				bgPatternR10_8.setTexture(gameTex, layer);
				bgPatternR10_8.setPosition((int) (baseX+leftX+514+500), 191);	//Xpos, Ypos
				bgPatternR10_8.setClip(295,50,104,27);
				bgPatternR10_8.setSize(104, 27);
				bgPatternR10_8.setEnabled(false); //はじめは見せない
				bgPatternR10_8.setPosition(0,0);

                this.drawn = true;
            }
            this.setReady(false);

			// Sets slot index 0 to 1 before the loop; slot data must be present at this point.
			getSlotData()[0] = 1;
            while (this.canRun()) {
	            // Ends once mode 3 has slid everything out, or immediately when a restored counter
	            // is 99.
	            if(busy || counter ==99) break;
	            int[] eventData = getSlotData();
				if (eventData != null) {
	            	// End-of-combo signal: 63 or more hits selects mode 5 and sets G 23. A count
	            	// above the best in G 72 selects mode 4 and stores the new best. Otherwise
	            	// mode 3 slides out directly. For example, 40 hits with G 72 = 35 gives mode 4
	            	// and sets G 72 to 40.
	            	if (eventData[1] == 1) {
		            	int hits = getFlagValue(FlagType.FLAG_F, 1116); // ヒット数読み込み
			            if(hits >=63 ) {
			                mode = 5;
			                m_nFrame2=0;
			                m_MoveMode2 = 1;
			                setFlagValue(FlagType.FLAG_G, 23, 1);
				        }else if(getFlagValue(FlagType.FLAG_G, 72) < hits){
			                mode = 4;
               				m_nFrame4 = 0;
               				m_MoveMode4 = 1;
			                setFlagValue(FlagType.FLAG_G, 72, hits);
			        	}else{
			                mode = 3;
			        	}

				        eventData[2] = eventData[1];
		                eventData[1] = 0; // シグナルクリア
            			Logger.debug("EV60:Signal 1 mode:"+mode+" HitNum:"+hits);
		            }
	            	// A hit signal restarts the shake from the first offset.
	            	if (eventData[1] == 2) {
				        Logger.debug("EV60:hit "+hitNum);
		                mode = 2;
		                m_nHitIndex = 0;
		                eventData[2] = eventData[1];
		                eventData[1] = 0; // シグナルクリア
		            }
	            }
            hitNum = getFlagValue(FlagType.FLAG_F, 1116); // ヒット数読み込み
			// The tens and ones digits select 42-pixel-wide columns: 37 hits clips at x 126 and x
			// 294.
			sprite.setClip((hitNum/10)*42,0,42,50);
			hitSprite200.setClip((hitNum%10)*42,0,42,50);

			switch(mode)
				{
				case 0: {
					// Bar x follows stmcmb02 scaled by 1.5 until the records run out or timer
					// passes the record count; after that, the rest state takes over.
					int nTopRec =this.animations[0].getRecordCount();
					Record record = this.animations[0].findRecord(timer, 0, nTopRec);
					if (record != null && record.id != -1) {
						m_MoveXBar = record.valueC*1.5f;
					}else{
						mode = 1;
					}
					if (nTopRec<timer){
						mode = 1;
					}
					hitSprite201.setPosition((int) (m_MoveXBar+600), 71);
					sprite.setPosition((int) (m_MoveXBar+baseX+m_MoveX+642), 34);
					hitSprite200.setPosition((int) (m_MoveXBar+baseX+m_MoveX+642+42), 34);

					m_nFrame2=0;
					m_MoveMode2 = 0;
					m_nFrame4=0;
					m_MoveMode4 = 0;
	                break;
				}
				case 1:
					// At rest all offsets are 0 and the banner state is cleared.
					m_MoveX = 0.0f;
					m_MoveXBar = 0.0f;
					m_nFrame2=0;
					m_MoveMode2 = 0;
					m_nFrame4=0;
					m_MoveMode4 = 0;
					break;
				case 2:
					// The bar is pulled in by 20 per frame and clamped at 0, so a hit during the
					// slide-in brings it in quickly.
					if(m_MoveXBar >0.0f){
						m_MoveXBar -= 20;
						if(m_MoveXBar < 0.0f){
                            m_MoveXBar = 0.0f;
                        }
					}
					// m_nHitIndex runs from 0 to 8, giving -36, -28 and so on; the ninth frame
					// gives 0 and switches to mode 1, so another hit signal is needed to shake
					// again.
					m_MoveX = hitVal[m_nHitIndex];
					if (m_MoveX >= 0){
						mode = 1;
					}
					hitSprite201.setPosition((int) (m_MoveXBar+600), 71);
					sprite.setPosition((int) (m_MoveXBar+baseX+m_MoveX+642), 34);
					hitSprite200.setPosition((int) (m_MoveXBar+baseX+m_MoveX+642+42), 34);
					sprite.setEnabled(true);
					hitSprite200.setEnabled(true);

					m_nHitIndex++;
					m_nFrame2=0;
					m_MoveMode2 = 0;
					m_nFrame4=0;
					m_MoveMode4 = 0;
					break;
				case 3:
	                // Slides out by 27 per frame when isBusy and by 9 otherwise; at 9 the total
	                // first exceeds 234 after 27 frames (243), and at 27 after 9 frames.
	                if(this.isBusy())
					{
		                baseX = baseX + 27;
	                }else
					{
		                baseX = baseX + 9;
	                }
					if(baseX > 234){
						busy = true;
					}
					hitSprite201.setPosition((int) (baseX+m_MoveXBar+600), 71);
					sprite.setPosition((int) (baseX+m_MoveX+642), 34);
					hitSprite200.setPosition((int) (baseX+m_MoveX+642+42), 34);
					sprite.setEnabled(true);
					hitSprite200.setEnabled(true);
	                break;
				case 4:
					// Each record sets the banner frame (valueB) and x (valueC × 1.5); when the
					// records end, the state becomes 2, which keeps the banner visible, and mode 3
					// slides everything out.
					if(m_MoveMode4==1){
						int nTopRec =this.animations[1].getRecordCount();
						Record record2 = this.animations[1].findRecord(m_nFrame4, 0, nTopRec);
						if (record2 != null && record2.id != -1) {
							if(record2.valueB >= 0){
								m_nHit = record2.valueB;
								leftX = record2.valueC*1.5f;
							}
					    }
						else{
							m_MoveMode4 = 2;
							mode = 3;
						}
						if (m_nFrame4>nTopRec){
							m_MoveMode4 = 2;
							mode = 3;
						}
						m_nFrame4+=update(3);
					}
					break;
				case 5:
					// Same as mode 4, but for the right banner, driven by m_nFrame2 and rightX.
					if(m_MoveMode2==1){
						int nTopRec =this.animations[1].getRecordCount();
						Record record2 = this.animations[1].findRecord(m_nFrame2, 0, nTopRec);
						if (record2 != null && record2.id != -1) {
							if(record2.valueB >= 0){
								m_nHit = record2.valueB;
								rightX = record2.valueC*1.5f;
							}
					    }
						else{
							m_MoveMode2 = 2;
							mode = 3;
						}
						if (m_nFrame2>nTopRec){
							m_MoveMode2 = 2;
							mode = 3;
						}
						m_nFrame2+=update(3);
					}
	                break;
	            default:
	                break;
	            }

			// A banner is shown while its state is nonzero; its clip column is m_nHit times the
			// banner width, with the right banner starting at x 295.
			if (m_MoveMode4>0){
				bgPatternL11_8.setPosition((int) (leftX+600+185-148), 109);	//Xpos, Ypos
				bgPatternL11_8.setClip(m_nHit*146+0,50,148,27);
				bgPatternL11_8.setEnabled(true);
			}else{
				bgPatternL11_8.setEnabled(false);
			}
			if (m_MoveMode2>0){
				bgPatternR10_8.setPosition((int) (rightX+600+185-105), 109);	//Xpos, Ypos
				bgPatternR10_8.setClip(m_nHit*104+295,50,105,27);
				bgPatternR10_8.setEnabled(true);
			}else{
				bgPatternR10_8.setEnabled(false);
			}
            // Publishes the current mode in slot index 16.
            eventData[16] = this.mode;
            // timer drives only mode 0 and advances by update(1), while banner frames use
            // update(3).
            timer+=update(1);
            // Wraps timer before the next addition can overflow.
            if (timer > 2147483644) {
                timer = 0;
            }
            this.yieldNow();
            if (this.isStopRequested()) {
                busy = true;
            }
        }
    }
    }
}

/*
 * Tracks which mapped keys are pressed and turns that into per-frame held, newly-pressed and pulse
 * queries. onKeyDown and onKeyUp set and clear bits of the held mask for key codes found in the
 * bindings built by init. update, called once per frame, feeds held and the previous frame's mask
 * into each binding's KeyState and copies the results into states, which the query methods read.
 * init must run before any query method, since states stays null until then.
 */
package jp.co.sellenix.androidlib.d;

import android.view.KeyEvent;

import java.util.ArrayList;

import jp.co.sellenix.androidlib.util.Logger;

/**
 * トリガやリピートといった状態をkeyに持ちフレームごとに更新を行う
 */
public final class FrameScheduler
{
    private final char marker = '\u25CB';

    private ArrayList bindings = new ArrayList();   // キー定義 KeyStateのリスト

    private KeyState[] states = null;   // KeyStateの配列

    public boolean enabled = true;		// アップデートの有効無効設定フラグ

    public boolean changed = false; // キーステートの状態が更新されたか否か

    private boolean resetRequested = false;     // 入力リセット

    private int held = 0; // 現在の押下状態
    private int lastHeld = 0; // 前フレームにおける押下状態

    private static FrameScheduler instance = new FrameScheduler();

    // #コンストラクタ
    private FrameScheduler()
    {
    }

    /**
     * @return KeyPadInputManagerのインスタンス
     */
    public static final FrameScheduler instance()
    {
        return instance;
    }

    /**
     * 点灯状態を返します。
     */
    public final boolean isHeld(int code)
    {
        boolean result = false;
        // Query methods OR across all entries whose mask shares a bit with code, so code may
        // combine masks: 0x0041 is true if either of those two keys is held.
        for (KeyState k : states)
            if ((k.mask & code) != 0)
                result |= k.isHeld();
        
        return result;
    }


    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // DOWN以外の場合
        if (event.getAction() != KeyEvent.ACTION_DOWN)
        {
            Logger.info("KeyPadInputManager む？");
            return false;
        }
        
        // Back without Alt returns false so the event is left for the system; the Back binding in
        // KeyTables therefore registers only while Alt is held.
        if (keyCode == KeyEvent.KEYCODE_BACK && !event.isAltPressed())
        {
            // 戻るキーはイベントを通さない
            Logger.info("KeyPadInputManager KEY Backボタンは対象外");
            return false;
        }

        // The first binding with this key code wins; true tells the caller the event was consumed.
        for (int i = 0, isend = bindings.size(); i < isend; i++)
        {
            KeyState k = (KeyState) (bindings.get(i));
            if ( k.code == keyCode )
            {
                held |= k.mask;
                return true; // DONE
            }
        }

        return false;
    }

    public final boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if ( event.getAction() != KeyEvent.ACTION_UP )
        {
            Logger.info("KeyPadInputManager む？？");
            return false;
        }

        if ( keyCode == KeyEvent.KEYCODE_BACK && !event.isAltPressed() )
        {
        	Logger.info("KeyPadInputManager KEY Backボタンは対象外");
        	return false;
        }

        for (int i = 0, isend = bindings.size(); i < isend; i++)
        {
            KeyState k = (KeyState) (bindings.get(i));
            if ( k.code == keyCode )
            {
                // Clears the bit; the test keeps the XOR from setting a bit that was not held.
                if ( (held & k.mask) != 0 )
                {
                    held ^= k.mask;
                }
                return true; // DONE
            };
        }

        return false;
    }

    public final void init()
    {
        // キーアサインテーブルをバインド
        bindings.clear();
        for ( int i = 0, isend = KeyTables.codes.length; i < isend; ++i )
        {
            int[] a = KeyTables.codes[i];
            bindings.add( new KeyState(a[0], a[1]) );
        }

        // states holds separate copies, so queries see values as of the last update rather than
        // the live bindings.
        states = new KeyState[bindings.size()];
        for ( int i = 0, isend = states.length; i < isend; ++i )
        {
            states[i] = new KeyState( (KeyState)(bindings.get( i )) );
        }

        changed = false;
    }

    public final void requestReset()
    {
        resetRequested = true;
    }

    public final boolean isPulsed( int code )
    {
        boolean result = false;
        for (KeyState k : states)
            if ((k.mask & code) != 0)
                result |= k.trigger.pending;
        return result;
    }

	/**
	 * 押下エッジを返します。
	 */
    public final boolean isNewlyHeld(int code)
    {
        boolean result = false;
        for (KeyState k : states)
            if ((k.mask & code) != 0)
                result |= k.isNewlyHeld();
        
        return result;
    }

    public final boolean isChanged()
    {
        return changed;
    }
    
    /**
     * 更新処理(1フレーム経過)
     */
    public final synchronized boolean update()
    {
        boolean result = false;

        if( bindings != null )
        {
            changed = false;    // チェンジステータスを初期化

            for ( int i = 0, e = bindings.size(); i < e; ++i )
            {
                KeyState key = (KeyState)( bindings.get( i ));

                // A pending reset returns every binding to its initial state for one frame and
                // then clears held and lastHeld, so a key still down counts as released until
                // another key-down event arrives.
                if ( ! resetRequested )
                {
                    if ( key.update( held, lastHeld ) )
                        changed = true;
                }
                else key.reset();

                states[i].copyFrom( key );
            }

            // プライマリ情報を更新
            if ( ! resetRequested )
            {
                // lastHeld is taken after the loop so every KeyState compares against the same
                // previous frame.
                lastHeld = held;
            }
            else
            {
                held = 0; lastHeld = 0;
                resetRequested = false; // リセット完了
            }

            result = true;
        }

        return result;
    }
}

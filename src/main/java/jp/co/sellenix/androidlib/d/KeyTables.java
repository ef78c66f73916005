/*
 * Defines the key bindings: codes pairs a one-bit mask with an Android key code and is read in
 * order by FrameScheduler.init, and labels maps the same masks to display strings.
 */
package jp.co.sellenix.androidlib.d;

import android.view.KeyEvent;

import java.util.HashMap;

public final class KeyTables
{
    /**
     * キーマスクから文字列
     */
    public static HashMap labels = null;

    /**
     * キーテーブル定義 {キーマスク, キーコード}
     */
    public static int codes[][] =
    {
        {0x0001, KeyEvent.KEYCODE_DPAD_CENTER },    // 0 ○
        {0x0002, KeyEvent.KEYCODE_BACK        },    // 1 ×
        {0x0004, KeyEvent.KEYCODE_BUTTON_Y    },    // 2 △
        {0x0008, KeyEvent.KEYCODE_BUTTON_X    },    // 3 □
        {0x0040, KeyEvent.KEYCODE_DPAD_UP     },    // 6 ↑
        {0x0080, KeyEvent.KEYCODE_DPAD_DOWN   },    // 7 ↓
        {0x0100, KeyEvent.KEYCODE_DPAD_LEFT   },    // 8 ←
        {0x0200, KeyEvent.KEYCODE_DPAD_RIGHT  },    // 9 →
        {0x0400, KeyEvent.KEYCODE_BUTTON_L1   },    // 10L1
        {0x0800, KeyEvent.KEYCODE_BUTTON_R1   },    // 11R1
        {0x0010, KeyEvent.KEYCODE_BUTTON_SELECT}, // 4 SELECT
        {0x0020, KeyEvent.KEYCODE_BUTTON_START},    // 5 START
    };

    static
    {
        //
        // label\u3092\u4F5C\u6210
        //
        labels = new HashMap();
        labels.put(0x0001, "\u25CB");
        labels.put(0x0002, "\u00D7");
        labels.put(0x0004, "\u25B3");
        labels.put(0x0008, "\u25A1");
        labels.put(0x0040, "\u2191");
        labels.put(0x0080, "\u2193");
        labels.put(0x0100, "\u2190");
        labels.put(0x0200, "\u2192");
        labels.put(0x0400, "L1");
        labels.put(0x0800, "R1");
        labels.put(0x0010, "Select");
        labels.put(0x0020, "Start");
    }
}

/*
 * Holds a fixed table of vibration patterns, each built once at class load from an array of
 * VibrationSegment key points and kept in a static field, and hands them out by numeric curve id.
 * getCurveById is the only lookup, and it returns the same shared pattern object on every call for
 * a given id, or null for an id with no entry. A single CurveTable object is also exposed through
 * getInstance; the class extends VibrationEffect, but the tables are read without it.
 */
package jp.co.sellenix.clannad.curve;

import jp.co.sellenix.androidlib.vibration.VibrationEffect;
import jp.co.sellenix.androidlib.vibration.VibrationPattern;
import jp.co.sellenix.androidlib.vibration.VibrationSegment;

public final class CurveTable extends VibrationEffect {
  /**
   * Created before the key point arrays below are initialised, which works only because the
   * constructor is empty and never reads them.
   */
  public static CurveTable instance = new CurveTable();
  /**
   * In every array the integer argument never decreases from its first point at 0, the float stays
   * between 0.0 and 1.0, and the last point is 0.0, except in keyPoints20.
   */
  static final VibrationSegment[] keyPoints1 = {
    new VibrationSegment(0, 0.38f),
    new VibrationSegment(6, 0.48f),
    new VibrationSegment(8, 0.58f),
    new VibrationSegment(11, 0.0f)
  };
  /**
   * The count passed to each VibrationPattern equals the length of its array, here 4 for four
   * points, so adding or removing a point means changing that count as well.
   */
  static final VibrationPattern curve1 = new VibrationPattern(4, keyPoints1);
  static final VibrationSegment[] keyPoints2 = {
    new VibrationSegment(0, 0.5f),
    new VibrationSegment(3, 0.55f),
    new VibrationSegment(11, 0.3f),
    new VibrationSegment(13, 0.1f),
    new VibrationSegment(14, 0.0f)
  };
  static final VibrationPattern curve2 = new VibrationPattern(5, keyPoints2);
  static final VibrationSegment[] keyPoints3 = {
    new VibrationSegment(0, 0.3f),
    new VibrationSegment(10, 0.26f),
    new VibrationSegment(15, 0.13f),
    new VibrationSegment(18, 0.0f)
  };
  static final VibrationPattern curve3 = new VibrationPattern(4, keyPoints3);
  static final VibrationSegment[] keyPoints4 = {
    new VibrationSegment(0, 0.45f),
    new VibrationSegment(7, 0.3f),
    new VibrationSegment(8, 0.0f)
  };
  static final VibrationPattern curve4 = new VibrationPattern(3, keyPoints4);
  static final VibrationSegment[] keyPoints5 = {
    new VibrationSegment(0, 0.46f),
    new VibrationSegment(4, 0.35f),
    new VibrationSegment(6, 0.25f),
    new VibrationSegment(11, 0.0f)
  };
  static final VibrationPattern curve5 = new VibrationPattern(4, keyPoints5);
  /**
   * Zero values in the middle split this curve in two: a first peak at 0.37 falling to 0.0 at 6, a
   * stretch held at 0.0 from 6 to 11, then a second peak that reaches 0.36 at 26 and returns to
   * 0.0 at 32.
   */
  static final VibrationSegment[] keyPoints6 = {
    new VibrationSegment(0, 0.37f),
    new VibrationSegment(5, 0.3f),
    new VibrationSegment(6, 0.0f),
    new VibrationSegment(11, 0.0f),
    new VibrationSegment(26, 0.36f),
    new VibrationSegment(31, 0.25f),
    new VibrationSegment(32, 0.0f)
  };
  static final VibrationPattern curve6 = new VibrationPattern(7, keyPoints6);
  static final VibrationSegment[] keyPoints7 = {
    new VibrationSegment(0, 0.6f),
    new VibrationSegment(6, 0.3f),
    new VibrationSegment(7, 0.0f)
  };
  static final VibrationPattern curve7 = new VibrationPattern(3, keyPoints7);
  static final VibrationSegment[] keyPoints8 = {
    new VibrationSegment(0, 0.6f),
    new VibrationSegment(7, 0.3f),
    new VibrationSegment(11, 0.0f)
  };
  static final VibrationPattern curve8 = new VibrationPattern(3, keyPoints8);
  static final VibrationSegment[] keyPoints9 = {
    new VibrationSegment(0, 0.32f),
    new VibrationSegment(6, 0.35f),
    new VibrationSegment(22, 0.15f),
    new VibrationSegment(30, 0.0f)
  };
  static final VibrationPattern curve9 = new VibrationPattern(4, keyPoints9);
  static final VibrationSegment[] keyPoints10 = {
    new VibrationSegment(0, 0.25f),
    new VibrationSegment(2, 0.28f),
    new VibrationSegment(15, 0.15f),
    new VibrationSegment(22, 0.1f),
    new VibrationSegment(25, 0.0f)
  };
  static final VibrationPattern curve10 = new VibrationPattern(5, keyPoints10);
  /**
   * Four bursts, each rising and then dropping straight to 0.0: 0.3 to 0.5 over 0 to 7, then about
   * 0.45 to 0.6 near 44, 84 and 110, with the last ending at 118.
   */
  static final VibrationSegment[] keyPoints11 = {
    new VibrationSegment(0, 0.3f),
    new VibrationSegment(6, 0.5f),
    new VibrationSegment(7, 0.0f),
    new VibrationSegment(44, 0.45f),
    new VibrationSegment(51, 0.6f),
    new VibrationSegment(52, 0.0f),
    new VibrationSegment(84, 0.45f),
    new VibrationSegment(91, 0.6f),
    new VibrationSegment(93, 0.0f),
    new VibrationSegment(110, 0.45f),
    new VibrationSegment(116, 0.55f),
    new VibrationSegment(118, 0.0f)
  };
  static final VibrationPattern curve11 = new VibrationPattern(12, keyPoints11);
  static final VibrationSegment[] keyPoints12 = {
    new VibrationSegment(0, 0.31f),
    new VibrationSegment(4, 0.4f),
    new VibrationSegment(6, 0.0f)
  };
  static final VibrationPattern curve12 = new VibrationPattern(3, keyPoints12);
  public static final VibrationSegment[] keyPoints13 = {
    new VibrationSegment(0, 0.75f),
    new VibrationSegment(6, 0.6),
    new VibrationSegment(10, 0.0f)
  };
  public static final VibrationPattern curve13 = new VibrationPattern(3, keyPoints13);
  static final VibrationSegment[] keyPoints14 = {
    new VibrationSegment(0, 0.7f),
    new VibrationSegment(8, 0.5f),
    new VibrationSegment(16, 0.1f),
    new VibrationSegment(18, 0.0f)
  };
  static final VibrationPattern curve14 = new VibrationPattern(4, keyPoints14);
  static final VibrationSegment[] keyPoints15 = {
    new VibrationSegment(0, 1.0f),
    new VibrationSegment(16, 0.78f),
    new VibrationSegment(20, 0.0f)
  };
  static final VibrationPattern curve15 = new VibrationPattern(3, keyPoints15);
  static final VibrationSegment[] keyPoints16 = {
    new VibrationSegment(0, 0.9f),
    new VibrationSegment(6, 0.0f)
  };
  static final VibrationPattern curve16 = new VibrationPattern(2, keyPoints16);
  static final VibrationSegment[] keyPoints17 = {
    new VibrationSegment(0, 1.0f),
    new VibrationSegment(14, 0.7f),
    new VibrationSegment(20, 0.0f)
  };
  static final VibrationPattern curve17 = new VibrationPattern(3, keyPoints17);
  /**
   * Peaks that fall each time, 0.7, 0.6, 0.3, 0.2, each fading to 0.0 before the next one starts.
   */
  static final VibrationSegment[] keyPoints18 = {
    new VibrationSegment(0, 0.7f),
    new VibrationSegment(12, 0.0f),
    new VibrationSegment(20, 0.6f),
    new VibrationSegment(30, 0.0f),
    new VibrationSegment(38, 0.3f),
    new VibrationSegment(50, 0.0f),
    new VibrationSegment(58, 0.2f),
    new VibrationSegment(70, 0.0f)
  };
  static final VibrationPattern curve18 = new VibrationPattern(8, keyPoints18);
  static final VibrationSegment[] keyPoints19 = {
    new VibrationSegment(0, 1.0f),
    new VibrationSegment(14, 0.7f),
    new VibrationSegment(20, 0.0f)
  };
  static final VibrationPattern curve19 = new VibrationPattern(3, keyPoints19);
  /**
   * The only array whose last point is not 0.0: it holds 0.6 from 0 to 580.
   */
  static final VibrationSegment[] keyPoints20 = {
    new VibrationSegment(0, 0.6f),
    new VibrationSegment(580, 0.6f)
  };
  static final VibrationPattern curve20 = new VibrationPattern(2, keyPoints20);

  /**
   * Protected, so the class can still be subclassed while the instance field holds the shared
   * object.
   */
  protected CurveTable() {
    // empty
  }

  /**
   * Maps an id to a prebuilt pattern with a switch, creates nothing and copies nothing; for
   * example getCurveById(12) returns curve13, whose three points start at 0.75.
   */
  public static VibrationPattern getCurveById(int pCurveId) {
    VibrationPattern curve;

    // Ids 100 to 109 map in order to curve1 through curve10, then 117 to 120 and the low ids 1,
    // 12, 22, 42 and 52 each map to one more curve, so the ids have gaps.
    switch (pCurveId) {
    case 100:
      curve = curve1;
      break;
    case 101:
      curve = curve2;
      break;
    case 102:
      curve = curve3;
      break;
    case 103:
      curve = curve4;
      break;
    case 104:
      curve = curve5;
      break;
    case 105:
      curve = curve6;
      break;
    case 106:
      curve = curve7;
      break;
    case 107:
      curve = curve8;
      break;
    case 108:
      curve = curve9;
      break;
    case 109:
      curve = curve10;
      break;
    case 119:
      curve = curve11;
      break;
    case 120:
      curve = curve12;
      break;
    case 12:
      curve = curve13;
      break;
    case 22:
      curve = curve14;
      break;
    case 52:
      curve = curve15;
      break;
    case 1:
      curve = curve16;
      break;
    case 42:
      curve = curve17;
      break;
    case 118:
      curve = curve18;
      break;
    case 117:
      curve = curve20;
      break;
    // Callers must check for null, because any id not listed above, such as 0 or 110, gets no
    // pattern.
    default:
      curve = null;
      break;
    }

    return curve;
  }

  /**
   * CurveTableのインスタンスを取得します。
   */
  public static CurveTable getInstance() {
    // Returns the object made when the class was loaded, the same one on every call.
    return instance;
  }
}

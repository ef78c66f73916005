/*
 * Turns a marked-up string into positioned CharInfo glyphs without drawing anything. layout scans
 * the string once, reading [..] as tags (center, /center, enter, color=, size=, /size, scale=),
 * the full-width bar with 《》 as ruby over base text, and everything else as glyphs sized by
 * half-width detection, font size and scale. Lines wrap against contentWidth with a deferred break
 * that respects a line-start character list. Each call clears and rebuilds glyphs and text, which
 * stay public on the instance, and returns an array built from glyphs.
 */
package jp.co.sellenix.androidlib.util;

import android.graphics.Color;

import java.util.Vector;

/**
 * Ruby文字対応の複数行対応のテキストレイアウターです。
 * このクラスはデータの構造なので実描画は行いません。
 */
public final class TextLayout {
	/** デフォルトのフォントサイズ */
	public int defaultSize = 0;
	/** 文字間の余白 */
	public int leftMargin = 0;
	/** 改行時の上下オフセット */
	private int lineGap = 0;
	/** コンテンツ幅 */
	public int contentWidth;
	/** パディング */
	public int padding = 0;
	/** 自身が保持しているレイアウト済み文字情報 */
	public Vector glyphs = null;
	/** 自身が保持している文字列（ルビ文字を除く） */
	public String text = null;
	/** デフォルトカラー */
	private int color;

	/** コンストラクタ */
	public TextLayout(int w /*ビュー幅*/, int fontSize /*デフォルトのフォントサイズ*/, boolean canScaleCursor){
		// contentWidth keeps one default font width back from the view width, e.g. w 480 and
		// fontSize 24 give 456; wrapping and centering measure against it.
		defaultSize = fontSize;
		contentWidth = w - defaultSize;
		glyphs = new Vector();
		text = new String();
		// Color.WHITE is opaque, so the else branch runs and color ends up opaque white; the first
		// branch forces alpha 255 for a transparent base.
		if(Color.alpha(Color.WHITE) == 0){
			color = Color.argb(255, Color.red(Color.WHITE),
				Color.green(Color.WHITE), Color.blue(Color.WHITE));
		} else {
			color = Color.argb(Color.alpha(Color.WHITE), Color.red(Color.WHITE),
				Color.green(Color.WHITE), Color.blue(Color.WHITE));
		}
		// With fontSize 24, lineGap is 24 / 2 + 2 = 14 when canScaleCursor is set, otherwise 24 *
		// 0.42 truncated to 10.
		if(canScaleCursor){
			lineGap = defaultSize / 2 + 2;
		} else {
			lineGap = (int)(defaultSize * 0.42f);
		}
		padding = 1;
	}
	/** 改行時の上下オフセットを取得 */
	public final int getLineGap(){
		return lineGap;
	}
	public final void setLineGap(int value){
		lineGap = value;
	}
	
	/**
	 * Adds the widths of num consecutive glyphs from start; num 0 gives 0, and an index past the
	 * end makes Vector.elementAt throw ArrayIndexOutOfBoundsException. Ruby placement uses it to
	 * measure base and ruby runs.
	 */
	private int sumWidth(int start, int num){
		int sum = 0;
		for(int i = 0 ; i < num ; ++i){
			CharInfo info = (CharInfo)glyphs.elementAt(start + i);
			sum += info.width;
		}
		return sum;
	}
	/** 文字列より改めてレイアウト(繰り返して呼べるはず) */
	public final CharInfo[] layout(String txt){
		// Null input returns null and leaves glyphs and text as they were.
		if(txt == null){
			return null;
		}
		// currRubyMode spans from the bar to the closing bracket, currRubyDivide covers the ruby
		// text itself, and currBracketMode covers a [tag]; nextLineFlag arms a wrap and needLine
		// commits it at the end of the step.
		boolean currRubyMode = false;
		boolean currRubyDivide = false;
		boolean currBracketMode = false;
		boolean nextLineFlag = false;
		int ruby_num = 0;
		boolean needLine = false;
		boolean kinsoku = false;
		int fontSize = defaultSize;		//現在のフォントサイズ(文字幅)
		int currLine = defaultSize;		//フォントサイズ全体の中での現在の高さ
		int currOffsetY = 0;
		float fontScaleW = 1.0f;
		float fontScaleH = 1.0f;

		int oldSize = glyphs.size();
		for(int j = 0 ; j < oldSize ; ++j){
			glyphs.elementAt(j);
		}
		// glyphs is rebuilt from scratch on every call, so layout can be repeated on the same
		// instance.
		glyphs.removeAllElements();
		
		int len = txt.length();
		int lineChars = 0;
		int i = 0;
		int target = 0;
		int tag_top = 0;
		int ruby_target = 0;
		int tag_center_top = 0;
		// hasnsibou, backwardNum and backwardWidth carry base glyphs that a ruby group pushed past
		// contentWidth, so the next line starts after them.
		int hasnsibou = 0;
		int backwardNum = 0;
		int backwardWidth = 0;
		// currDepth is the line index stored in each glyph's depth; target is the index the next
		// glyph will get in glyphs.
		int currDepth = 0;
		int wideCharNum = 0;
		int currFlag = 0;
		int currColor = color;
		int divide_ruby = 0;
		int pre_height = defaultSize; 

		//テキスト更新する場合初期化
		if(text != null){
			// text collects only non-ruby characters; if a caller set it to null it stays null and
			// nothing is appended.
			text = "";
		}
		// ci is a scratch record: each glyph is appended as a new CharInfo built from it, and it
		// is cleared for the next one.
		CharInfo ci = new CharInfo(this);
		int currWidth = padding;
		while(i < len){
			char c = txt.charAt(i);
			// タグ処理
			if(currBracketMode && (c == ']')){
				// tag is the text between '[' and this ']'. A tag matching no branch below leaves
				// bracket mode on, so later characters keep being read as tag text until a later
				// ']' closes a recognized tag.
				String tag = txt.substring(tag_top, i);
				if(tag.compareTo("center") == 0){
					// Index of the first glyph to be centered.
					tag_center_top = target;
					currBracketMode = false;
				} else if(tag.compareTo("/center") == 0){
					//------ Center処理
					int tmpTarget = target - tag_center_top;
					if(tmpTarget != 0){
						int width = 0;
						for(int j = 0 ; j < tmpTarget ; ++j){
							CharInfo tmp = (CharInfo)glyphs.elementAt(tag_center_top + j);
							if((tmp.flags & 2) == 0){
								width += tmp.width;
							}
						}
						int top = ((CharInfo)glyphs.elementAt(tag_center_top)).x;
						int basew = contentWidth / 2;
						String info = "center tag:" + top + " " + basew + " " + (basew-width/2);
						int offsetX = (basew-width/2);
						for(int j = 0 ; j < tmpTarget ; ++j){
							CharInfo tmp = (CharInfo)glyphs.elementAt(tag_center_top + j);
							tmp.x += offsetX;
						}
					}
					currBracketMode = false;
				} else if(tag.compareTo("enter") == 0){
					currBracketMode = false;
					// [enter] breaks only a line that already holds characters, so it cannot make
					// an empty line.
					if(lineChars != 0){
						needLine = true;
					}
				} else if(tag.indexOf("color=") != -1){
					// The value is read as eight hex digits AARRGGBB: [color=0xFF00FF00] gives a
					// 255, r 0, g 255, b 0. Fewer digits or non-hex text throw from substring or
					// Integer.parseInt.
					int index = tag.indexOf("=");
					if(index != -1){
						int offset = tag.indexOf("0x", index);
						if(offset != -1){
							// With 0x present, index ends at offset + 2, just past the x; without
							// it, just past '='.
							index = offset + 1;
						}
						index += 1;
						String tag_color = tag.substring(index, tag.length());
						int a = Integer.parseInt(tag_color.substring(0, 2), 16);
						int r = Integer.parseInt(tag_color.substring(2, 4), 16);
						int g = Integer.parseInt(tag_color.substring(4, 6), 16);
						int b = Integer.parseInt(tag_color.substring(6, 8), 16);
						String info = "color tag:" + a + " R" + r + " G" + g + " B" + b;
						currColor = Color.argb(a, r, g, b);
					}
					currBracketMode = false;
				} else if(tag.indexOf("size=") != -1){
					int index = tag.indexOf("=");
					if(index != -1){
						// index is relative to the tag, so tag_top + index + 1 is the first digit
						// in txt.
						String tag_size = txt.substring(tag_top + index + 1, i);
						int nextFontSize = Integer.parseInt(tag_size);
						String info = "FontSize 変更["+tag_size+"<-"+nextFontSize+"] currLine"+nextFontSize;
						// Flag 8 is OR-ed into every glyph until the next line break resets
						// currFlag.
						currFlag |= 8;
						currLine = nextFontSize;
						fontSize = nextFontSize;
						currBracketMode = false;
					}
				} else if(tag.compareTo("/size") == 0){
					// [/size] restores the default size and line height; [scale] has no closing
					// tag and holds until another scale tag.
					fontSize = defaultSize;
					currLine = defaultSize;
					currBracketMode = false;					
				} else if(tag.indexOf("scale=") != -1){
					int index = tag.indexOf("=");
					if(index != -1){	//変数取得
						// [scale=W,H] takes percentages: [scale=150,50] gives fontScaleW 1.5 and
						// fontScaleH 0.5, and without a comma H returns to 1.0. Both scales
						// multiply glyph size and advance.
						int subindex = tag.indexOf(",");
						String val;
						if(subindex != -1){
							val = txt.substring(tag_top + index + 1, tag_top + subindex);
						} else {
							val = txt.substring(tag_top + index + 1, i);
						}
						fontScaleW = Integer.parseInt(val) / 100.0f;
						if(subindex != -1){
							val = txt.substring(tag_top + subindex + 1, i);
							fontScaleH = Integer.parseInt(val) / 100.0f;
						} else {
							fontScaleH = 1.0f;
						}
						String info = "FontScale:" + fontScaleW + ","+ fontScaleH;
						currBracketMode = false;
					}
				}
			}
			int tmpSize;
			if(!currBracketMode){
				// 半角文字かどうか
				if(((' ' <= c && c <= '\u00df') || (0xff61 <= c && c <= 0xff9f))){
					wideCharNum = 1;
				} else {
					wideCharNum = 0;
				}
				// kinsoku, set when a break was held for a line-start character, is cleared by any
				// character outside the line-start list checked further down.
				if("\"\u3001\u3002\uff0c\uff0e\u30fb\uff1f\uff01\u309b\u309c\u30fd\u30fe\u309d\u309e\u3005\u30fc\uff09\uff3d\uff5d\u300d\u300f\u300b!),.:;?]}\uff61\uff63\uff64\uff65\uff70\uff9e\uff9f\"\u30fc\u3041\u3043\u3045\u3047\u3049\u308e\u3063\u3083\u3085\u3087\u30a1\u30a3\u30a5\u30a7\u30a9\u30c3\u30e3\u30e5\u30e7\u30ee\u30f5\u30f6\u2026\u301c".indexOf(c) == -1){
					kinsoku = false;
				}
				switch(c) {
				// '\n' is dropped; only '\r' takes part in line breaks.
				case '\n':
					break;
				case '\r':
					// '\r' on a line with characters arms nextLineFlag unless a break is pending,
					// and the break is committed when the next character is checked below. On an
					// empty line it clears both flags, and a run of '\r' gives one break, so no
					// blank line results.
					if(lineChars == 0){
						nextLineFlag = needLine = false;
					} else {
						nextLineFlag = (needLine?false:true);
					}
					break;
				// '[' enters tag mode with tag_top at the tag's first character.
				case '[':currBracketMode = true;tag_top = i+1;break;
				// The full-width bar starts ruby markup; ruby_target is the index of the first
				// base glyph.
				case '｜':currRubyMode = true;ruby_target = target;break;
				case '《':
					// Ruby text is laid from the x of the first base glyph, half a line higher, as
					// half-size glyphs; divide_ruby marks the first ruby glyph. Outside ruby mode
					// this case falls through and the character is drawn as text.
					if(currRubyMode){	//ルビモード
						currWidth = ((CharInfo)glyphs.elementAt(ruby_target)).x;
						currOffsetY -= currLine / 2;
						currRubyDivide = true;
						ruby_num = 0;
						divide_ruby = target;
						break;
					}
					// ルビモードでなければ通常の文字として扱う
				case '》':
					if(currRubyMode){	//ルビモード
						currRubyDivide = false;
						currRubyMode = false;
						// div counts base glyphs and ruby counts ruby glyphs; the ruby glyphs
						// follow their base in glyphs.
						int div = divide_ruby - ruby_target;
						int ruby = target - divide_ruby;
						String info = "RubyEnd -> string:"+div+" ["+ruby_target+"-"+divide_ruby+"] ruby_num:"+ruby;
						// U+3000 spaces split the ruby text into groups: each of the first
						// ruby_num base glyphs gets one group centered over it, and the remaining
						// base glyphs share the rest. Every group must be non-empty, because a
						// zero tmpLen or rest_ruby is an integer divisor and throws
						// ArithmeticException.
						if(ruby_num != 0 && div > 0){
							info = "ルビが分割指定され空白で区切られ Split["+ruby_num+"] target["+ruby_target+"]->ruby["+divide_ruby+"]";
							int es = 0;	int rs = 0;
							for(int k = 0 ; k < ruby_num ; ++k){
								CharInfo tmpInfo	= (CharInfo)glyphs.elementAt(ruby_target + k);
								int master_start	= tmpInfo.x;
								info += " Target:"+(ruby_target + k)+" ["+tmpInfo.ch+"]["+es+"/"+rs+"]";
								int tmpLen = 0;
								// A group ends at the next U+3000. es counts glyphs placed so far,
								// and rs += tmpLen + 1 moves past this group and its space.
								for( ; (tmpLen+rs) < ruby ; ++tmpLen){
									CharInfo tmpInfo2 = (CharInfo)glyphs.elementAt(divide_ruby+rs+tmpLen);
									if(tmpInfo2.ch == 0x3000){
										info += " -> "+tmpLen+"空白だね ["+es+"]";
										break;
									}
									info += " -> "+tmpLen+"["+tmpInfo2.ch+"] ["+es+"]";
									++es;
								}
								int ruby_start_index = divide_ruby + rs;
								int ruby_distance	= sumWidth(ruby_start_index, tmpLen);
								int target_distance	= sumWidth(ruby_target + k, 1);
								// Groups longer than two use the larger of the first glyph's width
								// and base width / tmpLen as spacing and are centered over the
								// base glyph; shorter groups split the base width evenly.
								if(tmpLen > 2){
									CharInfo tmpInfo2	= (CharInfo)glyphs.elementAt(ruby_start_index);
									int ruby_start;
									int sep = target_distance / tmpLen;
									if(sep < tmpInfo2.width){	//master基準で再チェック
										sep = tmpInfo2.width;
										ruby_distance = tmpInfo2.width * tmpLen;
									}
									int white_dis = (ruby_distance - target_distance) / 2;
									ruby_start = master_start - (tmpInfo2.width / 2 + white_dis);
									for(int tmp = 0 ; tmp < tmpLen ; ++tmp){
										CharInfo in = (CharInfo)glyphs.elementAt(ruby_start_index + tmp);
										ruby_start += sep;
										in.x = ruby_start - in.width / 2;
									}
								} else {
									int sep = target_distance / tmpLen;
									int start = master_start - sep/2;
									for(int tmp = rs ; tmp < rs+tmpLen ; ++tmp){
										CharInfo tmpInfoTarget = (CharInfo)glyphs.elementAt(divide_ruby + tmp);
										start += sep;
										tmpInfoTarget.x = start - tmpInfoTarget.width / 2;
									}
								}
								rs += tmpLen + 1;
							}
							{
								// es counts ruby glyphs placed in groups and ruby_num the spaces,
								// so ruby_start_index is the first glyph of the last, unsplit
								// group.
								int target_start_index = ruby_target + ruby_num;
								int target_num	= divide_ruby - target_start_index;
								int ruby_start_index = divide_ruby + es + ruby_num;
								int rest_ruby	= target - ruby_start_index;
								CharInfo info2 = (CharInfo)glyphs.elementAt(target_start_index);
								int target_start = info2.x;
								if(target_num > rest_ruby){
									int sep = sumWidth(target_start_index, target_num) / rest_ruby;
									int start = target_start - sep / 2;
									for(int tmp = 0 ; tmp < rest_ruby ; ++tmp){
										CharInfo tmpInfoTarget = (CharInfo)glyphs.elementAt(ruby_start_index + tmp);
										start += sep;
										tmpInfoTarget.x = start - tmpInfoTarget.width / 2;
									}
								} else if(target_num < rest_ruby){
									// Here ruby_distance measures the base glyphs and
									// target_distance the ruby glyphs.
									int ruby_distance	= sumWidth(target_start_index, target_num);
									int target_distance	= sumWidth(ruby_start_index, rest_ruby);
									if(ruby_distance < target_distance){
										CharInfo tmpInfo2	= (CharInfo)glyphs.elementAt(ruby_start_index);
										
										int sep = ruby_distance / rest_ruby;
										if(sep < tmpInfo2.width){	//master基準で再チェック
											sep = tmpInfo2.width;
											target_distance = tmpInfo2.width * rest_ruby;
										}
										int white_dis = (target_distance - ruby_distance) / 2;
										int ruby_start = target_start - (tmpInfo2.width / 2 + white_dis);
										for(int tmp = 0 ; tmp < rest_ruby ; ++tmp){
											CharInfo tmpInfoTarget = (CharInfo)glyphs.elementAt(ruby_start_index + tmp);
											ruby_start += sep;
											tmpInfoTarget.x = ruby_start - tmpInfoTarget.width / 2;
										}
									} else {
										int sep = ruby_distance / rest_ruby;
										int start = target_start - sep / 2;
										for(int tmp = 0 ; tmp < rest_ruby ; ++tmp){
											CharInfo tmpInfoTarget = (CharInfo)glyphs.elementAt(ruby_start_index + tmp);
											start += sep;
											tmpInfoTarget.x = start - tmpInfoTarget.width / 2;
										}
									}
								} else {	//単純に同じ文字数
									for(int tmp = 0 ; tmp < rest_ruby ; ++tmp){
										CharInfo tmpInfoTarget = (CharInfo)glyphs.elementAt(target_start_index + tmp);
										CharInfo tmpInfoRuby = (CharInfo)glyphs.elementAt(ruby_start_index + tmp);
										tmpInfoRuby.x = (tmpInfoTarget.x + tmpInfoTarget.width/2) - tmpInfoRuby.width/2;
									}
								}
							}
						} else if(div == 0){
							// Ruby with no base text only restores the baseline; the wrap step is
							// skipped and currWidth stays after the ruby.
							currOffsetY += (currLine / 2);
							break;
						} else if(div > ruby){
							int target_start = ((CharInfo)glyphs.elementAt(ruby_target)).x;
							int between		   = sumWidth(ruby_target, div) / ruby;
							int ruby_start = target_start - between / 2;
							for(int tmp = 0 ; tmp < ruby ; ++tmp){
								CharInfo tmpInfo = (CharInfo)glyphs.elementAt(divide_ruby + tmp);
								ruby_start += between;
								tmpInfo.x = ruby_start - tmpInfo.width / 2;
							}
						} else if(div < ruby){
							int target_start = ((CharInfo)glyphs.elementAt(ruby_target)).x;
							int ruby_distance  = sumWidth(ruby_target, div);
							int target_distance = sumWidth(divide_ruby, ruby);
							// Ruby wider than base: spacing is at least the first ruby glyph's
							// width and the run is centered. One base glyph of 24 at x0 with three
							// ruby glyphs of 12: a2 8 rises to 12, total 36, white_dis 6, ruby x
							// at x0-6, x0+6, x0+18, centered on x0+12.
							if(ruby_distance < target_distance){	//真ん中に均等配置
								CharInfo tmpInfo2	= (CharInfo)glyphs.elementAt(divide_ruby);
								
								int a2 = ruby_distance / ruby;
								if(a2 < tmpInfo2.width){	//master基準で再チェック
									a2 = tmpInfo2.width;
									target_distance = tmpInfo2.width * ruby;
								}
								int white_dis = (target_distance - ruby_distance) / 2;
								
								int ruby_start = target_start - (tmpInfo2.width / 2 + white_dis);
								for(int tmp = 0 ; tmp < ruby ; ++tmp){
									CharInfo tmpInfo = (CharInfo)glyphs.elementAt(divide_ruby + tmp);
									ruby_start += a2;
									tmpInfo.x = ruby_start - tmpInfo.width / 2;
								}
							} else {
								int between		   = ruby_distance / ruby;
								int ruby_start = target_start - between/2;
								for(int tmp = 0 ; tmp < ruby ; ++tmp){
									CharInfo tmpInfo = (CharInfo)glyphs.elementAt(divide_ruby + tmp);
									ruby_start += between;
									tmpInfo.x = ruby_start - tmpInfo.width / 2;
								}
							}
						} else {
							// Equal counts: each ruby glyph is centered over the base glyph at the
							// same offset.
							for(int tmp = 0 ; tmp < ruby ; ++tmp){
								CharInfo tmpInfoTarget = (CharInfo)glyphs.elementAt(ruby_target+tmp);
								CharInfo tmpInfoRuby = (CharInfo)glyphs.elementAt(divide_ruby+tmp);
								tmpInfoRuby.x = (tmpInfoTarget.x + tmpInfoTarget.width/2) - tmpInfoRuby.width/2;
							}
						}
						{
							//ここで折り返させる
							CharInfo last = ((CharInfo)glyphs.elementAt(divide_ruby-1));
							// Base glyphs whose center passes contentWidth move to the next line,
							// as do overflowing ruby glyphs, and needLine is set; hasnsibou tells
							// the line break to start the new line after the moved glyphs.
							if(last.x > 0){
								backwardNum = 0;
								backwardWidth = 0;
								hasnsibou = 0;
								for(int j = 0 ; j < divide_ruby-ruby_target ; ++j){
									CharInfo _last = ((CharInfo)glyphs.elementAt(divide_ruby - 1 - j));
									if(_last.x + _last.width / 2> contentWidth){
										info = "範囲外あふれた模様"+j+"["+_last.x+"]["+_last.ch+"]";
										_last.y = currOffsetY + fontSize + lineGap + currLine / 2;
										_last.x -= (contentWidth - padding - _last.width / 2);
										if(_last.x < padding){
											_last.x = padding;
										}
										info = "\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000"+j+"["+_last.x+"]["+_last.ch+"]";
										backwardNum++;
										hasnsibou = 1;
										needLine = true;
									}
								}
								for(int j = 0 ; j < target-divide_ruby ; ++j){
									CharInfo _last = ((CharInfo)glyphs.elementAt(target - 1 - j));
									if(_last.x + _last.width / 2> contentWidth){
										_last.y = currOffsetY + fontSize + lineGap;
										_last.x -= contentWidth;
									}
								}
								// The last backwardNum base glyphs are relaid from padding with
								// leftMargin before each, and backwardWidth sums their widths.
								int backwardTop = divide_ruby - backwardNum;
								int tmpOffsetX = padding;
								for(int j = 0 ; j < backwardNum ; ++j){
									CharInfo _last = ((CharInfo)glyphs.elementAt(backwardTop + j));
									tmpOffsetX = leftMargin + tmpOffsetX;
									backwardWidth += _last.width;
									_last.x = tmpOffsetX;
									tmpOffsetX += _last.width;
								}
							}
							// Following text continues after the last base glyph, not after the
							// ruby, and the baseline drops back by half a line.
							CharInfo ruby_info = ((CharInfo)glyphs.elementAt(divide_ruby - 1));
							currWidth = ruby_info.width + ruby_info.x + leftMargin;
							currOffsetY += currLine / 2;
						}
						break;
					}
					// ルビモードでなければ通常の文字として扱う
				default:
					// Each U+3000 in ruby text counts one group split for the '》' case; the space
					// is still stored as a ruby glyph.
					if(c == 0x3000 && currRubyMode && currRubyDivide){
						++ruby_num;
					}
					ci.clear();
					ci.flags = currFlag;
					ci.ch = c;					//character
					ci.x = currWidth;			//左余白
					ci.y = currOffsetY;			//Y
					// With fontSize 24 and scale 1: full-width 24x24, half-width 12x24, ruby
					// 12x12, half-width ruby 12x24.
					if(currRubyDivide || wideCharNum != 0){
						ci.width = (int)(fontSize * fontScaleW * 0.5f);
						ci.height = (int)((wideCharNum != 0 ? 1.0f : 0.5f) * (currLine * fontScaleH));		//w, h
					} else {
						ci.width = (int)(fontSize * fontScaleW);
						ci.height = (int)(currLine * fontScaleH);
					}
					if(currRubyDivide == false){
						// topMargin is the previous step's line height minus this glyph's height,
						// e.g. 32 - 24 = 8 after a larger glyph; ruby glyphs skip it.
						ci.topMargin = pre_height - ci.height;		//文字サイズ変更時に上側にスペース
					}
					ci.bottomMargin = ci.height;			//下余白
					ci.color = currColor;		//ARGB文字色
					ci.depth = currDepth;		//文字のオリジナル改行位置depth
					// Flag 2 marks ruby glyphs; centering, bottom alignment and the trailing dummy
					// check test it, and ruby characters stay out of text.
					if(currRubyDivide){
						ci.flags |= 2;	// ルビ文字
					} else if(text != null){
						text += c;
					}
					glyphs.addElement(new CharInfo(this, ci));
					ci.clear();
					
					// Ruby advances by half width with no leftMargin; other glyphs add leftMargin
					// after their width.
					if(currRubyDivide){
						currWidth += (int)(fontSize * fontScaleW * 0.5f);
					} else if(wideCharNum != 0){
						currWidth += (int)(fontSize * fontScaleW * 0.5f) + leftMargin;
					} else {
						currWidth += (int)(fontSize * fontScaleW) + leftMargin;
					}
					++lineChars;
					++target;
					break;
				// A ']' reaches here after a tag closes, or stray outside a tag, and is never
				// drawn.
				case ']':currBracketMode = false;break;
				}
				// tmpSize is this step's line height, the larger of fontSize and
				// fontSize*fontScaleH. If it exceeds the previous height, every non-ruby glyph on
				// the current line gets a larger topMargin so bottoms align; [size=32] after
				// 24-high glyphs gives them topMargin 8.
				tmpSize = (int)(fontSize * fontScaleH);
				if(pre_height < fontSize || pre_height < tmpSize){
					if(fontSize >= tmpSize){
						tmpSize = fontSize;
					}
					int size = glyphs.size();
					for(int j = 0 ; j < size ; ++j){
						CharInfo tmps = (CharInfo)glyphs.elementAt(j);
						if(tmps.depth == currDepth){
							if((tmps.flags & 2) == 0 && tmps.ch != 0){
								if(tmps.height < tmpSize){
									tmps.topMargin = tmpSize - tmps.height;
								}
							}
						}
					}
				} else {
					tmpSize = pre_height;
				}

				if(!currBracketMode){
					// Once a full-size glyph no longer fits, nextLineFlag is armed; needLine
					// follows when it was already armed or the next character may start a line. No
					// wrap is checked inside ruby markup.
					if(currWidth + fontSize * fontScaleW > contentWidth && !currRubyMode){
						if(nextLineFlag){
							needLine = true;
							nextLineFlag = false;
						} else {
							nextLineFlag = true;
						}
					}
					if(i+1 <= txt.length()-1){
						char nextc = txt.charAt(i+1);
		
						//行頭禁則文字のチェック
						if("\"\u3001\u3002\uff0c\uff0e\u30fb\uff1f\uff01\u309b\u309c\u30fd\u30fe\u309d\u309e\u3005\u30fc\uff09\uff3d\uff5d\u300d\u300f\u300b!),.:;?]}\uff61\uff63\uff64\uff65\uff70\uff9e\uff9f\"\u30fc\u3041\u3043\u3045\u3047\u3049\u308e\u3063\u3083\u3085\u3087\u30a1\u30a3\u30a5\u30a7\u30a9\u30c3\u30e3\u30e5\u30e7\u30ee\u30f5\u30f6\u2026\u301c".indexOf(nextc) != -1){
							if(!needLine && nextLineFlag){
								if(!kinsoku){
									if("\u3001\u3002\uff0c\uff0e,.\uff09\uff3d\uff5d\u300d\u300f)\u3041\u3043\u3045\u3047\u3049\u3083\u3085\u3087\u308e\u3063\u30a1\u30a3\u30a5\u30a7\u30a9\u30e3\u30e5\u30e7\u30ee\u30c3\u30f5\u30f6!?".indexOf(nextc) != -1){
										needLine = false;
										nextLineFlag = true;
										kinsoku = true;
									}
								} else {
									nextLineFlag = false;
									needLine = true;
								}
							}
						} else {
							// A following '\r' keeps the break armed so the '\r' itself commits
							// it.
							if(nextc == '\r'){
								nextLineFlag = true;
								needLine = false;
							} else if(nextLineFlag){
								nextLineFlag = false;
								needLine = true;
							}
						}
					}
				}
				if(needLine){
					// The line advances by its height plus lineGap, e.g. 24 + 14 = 38; tmpSize
					// becomes the new line's starting height, never below defaultSize.
					currOffsetY += (fontSize != tmpSize ? tmpSize : fontSize) + lineGap;
					if(defaultSize == fontSize && defaultSize <= currLine){
						currLine = defaultSize;
					}
					tmpSize = currLine < defaultSize ? defaultSize : currLine;
					currDepth++;
					// After ruby pushed base glyphs down, the new line starts after them and
					// counts them in lineChars.
					if(hasnsibou != 0){
						currWidth = padding + backwardWidth;
					} else {
						backwardNum = 0;
						currWidth = padding;
					}
					needLine = false;
					kinsoku = false;
					lineChars = backwardNum;
					backwardWidth = 0;
					backwardNum = 0;
					hasnsibou = 0;
					nextLineFlag = false;
					// Clearing currFlag limits flag 8 from [size=] to the rest of its line.
					currFlag = 0;
				}
			} else {
				// Inside a tag the line height carries over unchanged.
				tmpSize = pre_height;
			}
			++i;
			pre_height = tmpSize;
		}
		int lastFlag = glyphs.size();
		// If the text ends with ruby, an ideographic space with default fields is appended as the
		// last glyph.
		if(lastFlag > 0 && (((CharInfo)glyphs.elementAt(lastFlag-1)).flags & 2) != 0){
			// 末尾がルビ文字の場合はダミー文字を追加
			ci = new CharInfo(this);
			ci.ch = 0x3000;
			glyphs.add(ci);
			++lastFlag;
		}
		// The result holds new CharInfo objects built one per glyph, any dummy included; glyphs
		// and text stay on the instance.
		CharInfo[] info = new CharInfo[lastFlag];
		for(int j = 0 ; j < info.length ; ++j){
			CharInfo tmp = (CharInfo)glyphs.elementAt(j);
			info[j] = new CharInfo(this, tmp);
		}
		return info;
	}
}

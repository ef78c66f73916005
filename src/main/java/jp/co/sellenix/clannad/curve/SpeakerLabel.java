/*
 * Holds a speaker name and its position, with the vertical offset scaled to 0.625 of the given
 * value.
 */
package jp.co.sellenix.clannad.curve;

import jp.co.sellenix.androidlib.util.Logger;

final class SpeakerLabel
{

	final ClannadFileList owner;

	public int posX;

	public int offsetY;

	public String name;

	SpeakerLabel(ClannadFileList fileList, String labelName, int x, int rawOffsetY)
	{
		owner = fileList;
		name = labelName;
		posX = x;
		// For example, -200 becomes -125, which is below -120 and so gets a debug log.
		offsetY = (int)((float)rawOffsetY * 0.625F);
		if(offsetY < -120)
			Logger.debug((new StringBuilder("\u753B\u9762\u304B\u3089Over name[")).append(name).append("]OffsetY:").append(offsetY).toString());
	}
}

/*
 * Expands two-character placeholders in message text. filterText first makes sure the save data
 * holds both names, filling in a built-in default for any that is empty. It then reads six script
 * values from the host and scans the text, copying plain runs and replacing each placeholder with
 * a name or with a phrase chosen by one of those values. A shared instance is kept in instance2.
 */
package jp.co.sellenix.clannad.curve;

import jp.co.sellenix.advsys.AdvMachine;
import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.message.MessageTextFilter;

public final class PlaceholderTextFilter extends MessageTextFilter
{

	private static PlaceholderTextFilter instance2 = new PlaceholderTextFilter();

	final static String[] placeholders =
	{
		"\uFF0A\uFF21", 
		"\uFF0A\uFF22", 
		"\uFF05\uFF21", 
		"\uFF05\uFF22", 
		"\uFF05\uFF23", 
		"\uFF05\uFF24", 
		"\uFF05\uFF25", 
		"\uFF05\uFF26"
	};

	final static int placeholderCount = placeholders.length;

	protected PlaceholderTextFilter()
	{}

	public static PlaceholderTextFilter getInstance2()
	{
		return instance2;
	}

	@Override
	public final String filterText(String text, boolean replaceNames)
	{
		if(text != null)
		{
			SaveData savedata = SaveData.getInstance();
			// Writes the defaults back into the save data: when both names are empty both defaults
			// are stored, and when only one is empty only that one is filled.
			if(savedata.getTitle().compareTo("") == 0 && savedata.getSubtitle().compareTo("") == 0)
				savedata.setNames("\u5CA1\u5D0E", "\u670B\u4E5F");
			else
			if(savedata.getTitle().compareTo("") == 0)
				savedata.setNames("\u5CA1\u5D0E", savedata.getSubtitle());
			else
			if(savedata.getSubtitle().compareTo("") == 0)
				savedata.setNames(savedata.getTitle(), "\u670B\u4E5F");
			int values[] = new int[6];
			AdvMachine advmachine = getHost();
			for(int i = 0; i < 6; i++)
			{
				int varId = 900 + i;
				values[i] = advmachine != null ? advmachine.jump(varId) : 0;
			}

			String result = new String();
			int length = text.length();
			int pos = 0;
			while(pos < length) 
			{
				String marker = "\uFF0A";
				int markerPos = text.indexOf(marker, pos);
				int percentPos = text.indexOf("\uFF05", pos);
				// The scan starts from whichever marker character comes first after pos.
				if(percentPos != -1 && (markerPos == -1 || percentPos < markerPos))
				{
					markerPos = percentPos;
				}
				if(markerPos != -1)
				{
					int found = -1;
					int foundPos = length, foundLength = 0;
					// Takes the earliest placeholder found at or after the marker, so a lone
					// marker before it is copied as plain text with the run. When two match at the
					// same position, the lower index wins because the comparison is strict.
					for(int idx = 0; idx < placeholderCount; idx++)
					{
						int at = text.indexOf(placeholders[idx], markerPos);
						if(at != -1 && foundPos > at)
						{
							foundLength = placeholders[idx].length();
							found = idx;
							foundPos = at;
						}
					}

					// No placeholder remains, so the text is copied through the marker itself and
					// the scan steps one past it.
					if(foundPos == length)
					{
						result = (new StringBuilder(String.valueOf(result))).append(text.substring(pos, markerPos + 1)).toString();
						pos = markerPos + 1;
					}
					else
					if(foundPos != -1)
					{
						result = (new StringBuilder(String.valueOf(result))).append(text.substring(pos, foundPos)).toString();
						// When replaceNames is false, cases 0 and 1 keep the placeholder as
						// written. In cases 2 to 7, a value other than the ones listed appends
						// nothing, so the placeholder is dropped. With replaceNames true, "x" +
						// placeholders[0] + "y" becomes "x" + title + "y".
						switch(found)
						{
						case 0:
							if(replaceNames)
								result = (new StringBuilder(String.valueOf(result))).append(savedata.getTitle()).toString();
							else
								result = (new StringBuilder(String.valueOf(result))).append(text.substring(foundPos, foundPos + foundLength)).toString();
							break;

						case 1:
							if(replaceNames)
								result = (new StringBuilder(String.valueOf(result))).append(savedata.getSubtitle()).toString();
							else
								result = (new StringBuilder(String.valueOf(result))).append(text.substring(foundPos, foundPos + foundLength)).toString();
							break;

						case 2:
							if(values[0] == 0)
								result = (new StringBuilder(String.valueOf(result))).append("\u5973\u306E\u5B50").toString();
							else
							if(values[0] == 1)
								result = (new StringBuilder(String.valueOf(result))).append("\u53E4\u6CB3").toString();
							else
							if(values[0] == 2)
								result = (new StringBuilder(String.valueOf(result))).append("\u6E1A").toString();
							break;

						case 3:
							if(values[1] == 0)
								result = (new StringBuilder(String.valueOf(result))).append("\u7537").toString();
							else
							if(values[1] == 1)
								result = (new StringBuilder(String.valueOf(result))).append("\u79CB\u751F").toString();
							break;

						case 4:
							if(values[2] == 0)
								result = (new StringBuilder(String.valueOf(result))).append("\u53E4\u6CB3").toString();
							else
							if(values[2] == 1)
								result = (new StringBuilder(String.valueOf(result))).append("\u6E1A").toString();
							break;

						case 5:
							if(values[3] == 0)
								result = (new StringBuilder(String.valueOf(result))).append("\u4F0A\u5439\u3055\u3093").toString();
							else
							if(values[3] == 1)
								result = (new StringBuilder(String.valueOf(result))).append("\u4F0A\u5439\u5148\u751F").toString();
							break;

						case 6:
						// ％Ｅ picks from values[4] and ％Ｆ from values[5].
						case 7:
							// A value of 0 gives the title with one suffix, and a value of 1 gives
							// the subtitle with another.
							if(values[found - 2] == 0)
								result = (new StringBuilder(String.valueOf(result))).append(savedata.getTitle()).append("\u3055\u3093").toString();
							else
							if(values[found - 2] == 1)
								result = (new StringBuilder(String.valueOf(result))).append(savedata.getSubtitle()).append("\u304F\u3093").toString();
							break;
						}
						// Steps past the whole placeholder; every entry is two characters long.
						pos = foundPos + foundLength;
					}
				} else
				{
					result = (new StringBuilder(String.valueOf(result))).append(text.substring(pos, length)).toString();
					pos = length;
				}
			}
			return result;
		} else
		{
			return null;
		}
	}
}

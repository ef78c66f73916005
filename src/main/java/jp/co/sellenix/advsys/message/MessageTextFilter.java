/*
 * Single shared filter whose filter and filterPlain differ only in the allowCommands argument
 * given to filterText; here filterText returns its input unchanged, null included, and the host is
 * only stored for getHost.
 */
package jp.co.sellenix.advsys.message;

import jp.co.sellenix.advsys.AdvMachine;

public class MessageTextFilter {
	private static final MessageTextFilter instance = new MessageTextFilter();

	private AdvMachine host;

	protected MessageTextFilter() {
		host = null;
	}

	protected String filterText(String text, boolean allowCommands) {
		if (text == null) {
			return null;
		} else {
			String output = new String();

			return text;
		}
	}

	public static MessageTextFilter getInstance() {
		return instance;
	}

	public final String filter(String text) {
		return filterText(text, true);
	}

	public final void setHost(AdvMachine controller) {
		host = controller;
	}

	public final String filterPlain(String text) {
		return filterText(text, false);
	}

	public final AdvMachine getHost() {
		return host;
	}
}

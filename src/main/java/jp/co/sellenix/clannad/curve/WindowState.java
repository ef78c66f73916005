/*
 * Position for a MessageWindow that remembers its owning window and the window type, starting at
 * 400, 300.
 */
package jp.co.sellenix.clannad.curve;

import jp.co.sellenix.advsys.message.Position;

final class WindowState extends Position {

    final MessageWindow owner;
    public int windowType = 0;

    WindowState(MessageWindow window) {
        super(window);
        owner = window;
        x = 400;
        y = 300;
    }
}

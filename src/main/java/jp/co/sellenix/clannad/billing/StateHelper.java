/*
 * Adds nothing to Timeout except a final reference to a TitleScene owner.
 */
package jp.co.sellenix.clannad.billing;

import jp.co.sellenix.androidlib.util.movie.Timeout;

public final class StateHelper extends Timeout {
    final TitleScene owner;

    public StateHelper(TitleScene owner) {
        this.owner = owner;
    }
}

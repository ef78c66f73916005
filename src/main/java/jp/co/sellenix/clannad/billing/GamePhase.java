/*
 * Seven phase constants, running from TITLE through the WAIT_ states to EXIT. The enum has no
 * behaviour of its own.
 */
package jp.co.sellenix.clannad.billing;

enum GamePhase {
    TITLE,
    WAIT_CONFIG,
    WAIT_NAMEEDIT,
    WAIT_ADV,
    WAIT_CGMODE,
    WAIT_MUSIC,
    EXIT;
}

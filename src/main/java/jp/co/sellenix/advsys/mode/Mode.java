/*
 * Flags a ModeController keeps in its EnumSet; several may be set at once.
 */
package jp.co.sellenix.advsys.mode;

enum Mode
{
	Auto,
	Skip,
	Rollback,
	MsgWinOpend
}

/*
 * Selects what SaveLoadTask.execute3 does; None only logs an error.
 */
package jp.co.sellenix.advsys.backup;

public enum SaveLoadMode
{
	None, Save, Load;
}

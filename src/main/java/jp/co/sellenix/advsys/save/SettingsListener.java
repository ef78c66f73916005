/*
 * Hook that reset and setListener call so callers can adjust default settings.
 */
package jp.co.sellenix.advsys.save;

/**
 * {@link SystemSettings} に初期値が設定されたときに呼ばれるリスナー
 */
public interface SettingsListener {
	void applyDefaults(SystemSettings settings);
}

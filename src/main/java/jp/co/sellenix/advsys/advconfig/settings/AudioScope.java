package jp.co.sellenix.advsys.advconfig.settings;

/**
 * Given to VolumeConfigPage; set by setSoundMode before the task runs, default ALL.
 */
public enum AudioScope {
	ALL, // ALL
	VOICE_BGM_SE, // 音声+BGM+SE
	BGM_SE, // BGM+SE
	BGM_SE_SYS, // BGM+SE+システムサウンド
}

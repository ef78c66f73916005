package jp.co.sellenix.advsys;

/**
 * 可変変数の型.
 */
public enum ValueType
{
	/** 値なし */
	TYPE_NONE,
	/** 整数型 */
	TYPE_INT,
	/** 文字列型 */
	TYPE_STRING;
}

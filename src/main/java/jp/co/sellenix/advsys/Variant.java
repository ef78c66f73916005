/*
 * Holds one tagged value, an int or a String selected by type, for the VariantPool that created
 * it.
 */
package jp.co.sellenix.advsys;

/**
 * Variant 可変変数
 */
public final class Variant
{
	/** 親プール */
	final VariantPool owner;

	ValueType type;
	int intValue;
	String stringValue;

	public Variant(VariantPool ownerPool)
	{
		owner = ownerPool;
		type = ValueType.TYPE_NONE;
		intValue = 0;
		stringValue = null;
	}

	public final void clear()
	{
		type = ValueType.TYPE_NONE;
		intValue = 0;
		stringValue = null;
	}
}

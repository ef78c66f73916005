/*
 * Works as a stack of 128 Variants allocated in the constructor. push methods fill pool[count] and
 * raise count, and pop lowers count and returns that entry. A popped Variant still belongs to the
 * pool, and the next push clears and overwrites it, so its value must be read first.
 */
package jp.co.sellenix.advsys;

/**
 * 可変長型用プール.
 */
final class VariantPool
{
	/** オブジェクト配列 */
	Variant [] pool = null;
	/** 有効個数 */
	int count = 0;

	public VariantPool()
	{
		int nPoolSize = 128;
		pool = new Variant[nPoolSize];
		for (int i = 0; i < pool.length; ++i) pool[i] = new Variant(this);
	}

	/**
	 * 1つオブジェクトを取得.
	 *
	 * @return オブジェクト。空き無しの場合はnull
	 */
	public final Variant pop()
	{
		if (!(count > 0)) return null;
		--count;
		return pool[count];
	}

	/**
	 * 数値型としてプールにプッシュ.
	 * @param nVar 変数値
	 * @return 成功:true、失敗：false
	 */
	public final boolean pushInt(int nVar)
	{
		if (isFull()) return false;
		Variant varWork = pool[count++];
		varWork.clear();
		varWork.type = ValueType.TYPE_INT;
		varWork.intValue = nVar;
		return true;
	}

	/**
	 * 文字列型としてプールにプッシュ.
	 * @param strVar 変数値
	 * @return 成功:true、失敗：false
	 */
	public final boolean pushString(String strVar)
	{
		if (isFull()) return false;
		Variant varWork = pool[count++];
		varWork.clear();
		varWork.type = ValueType.TYPE_STRING;
		varWork.stringValue = strVar;
		return true;
	}

	/**
	 * プールに元の型のまま直接プッシュ.
	 *
	 * @param varCopy 変数
	 * @return 成功:true、失敗：false
	 */
	public final boolean push(Variant varCopy)
	{
		// Copies the value rather than storing varCopy; a TYPE_NONE variant is refused and returns
		// false.
		boolean success = true;
		switch (varCopy.type) {
		case TYPE_INT:
			success = pushInt(varCopy.intValue);
			break;
		case TYPE_STRING:
			success = pushString(varCopy.stringValue);
			break;
		default:
			success = false;
		}
		return success;
	}

	/**
	 * 満杯か否か.
	 *
	 * @return true:満杯のため新しくpushできない false:余裕あり
	 */
	public final boolean isFull()
	{
		// This also reports full when pool is null, so every push fails instead of indexing a
		// missing array.
		return !(pool != null && count < pool.length);
	}
}

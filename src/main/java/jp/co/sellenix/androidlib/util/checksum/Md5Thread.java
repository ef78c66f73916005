/*
 * Computes the MD5 of one file per run on a worker thread through an Md5Hasher, and exposes the
 * result string and the bytes hashed so far. Md5Checker reuses one instance, setting the path
 * before each start.
 */
package jp.co.sellenix.androidlib.util.checksum;

import jp.co.sellenix.androidlib.worker.WorkerThread;

/**
 * 指定ファイルのMD5を計算するスレッド
 *
 */
public final class Md5Thread extends WorkerThread {
	private Md5Hasher hasher;
	private String filePath;
	private String resultHash;

	public Md5Thread() {
		super("ThreadMD5");

		this.hasher = new Md5Hasher();
		this.filePath = null;
		this.resultHash = null;
	} // Md5Thread

	/**
	 * @description 動作中ならハッシュ計算を中断し、スレッドを停止する
	 * 
	 */
	public final void stopAndWait() {
		// The hasher is cancelled only while running, so a finished hash is left untouched before
		// stop().
		if (this.isRunning()) {
			// 中断要求時のみhasherを切る
			this.hasher.cancel();
		}

		this.stop();
	} // stopAndWait()

	/**
	 * @description 対象ファイルのフルパスを設定する
	 * 
	 */
	public final void setFilePath(final String filePath2) {
		this.filePath = filePath2 == null
				? null
				: new String(filePath2);
	} // setFilePath()

	/**
	 * 設定されたファイルのMD5を計算する
	 */
	@Override
	protected final void doWork() {
		// 結果をクリア
		this.resultHash = null;

		// MD5ハッシュ取得
		String tmpResultHash = null;
		// The result is cleared before hashing, so a reused thread never returns the previous
		// file's hash. A null or blank path leaves it null.
		if ((null != this.filePath) && (this.filePath.trim().length() > 0)) {
			tmpResultHash = this.hasher.hashFile(this.filePath);
		}

		// 値をセットアップ
		this.resultHash = tmpResultHash;
	} // doWork();

	/**
	 * @description 計算したMD5を返す。未計算ならnull
	 * 
	 * @return
	 * 
	 */
	public final String getResultHash() {
		return this.resultHash;
	} // getResultHash()

	/**
	 * @description ハッシュ計算済みのバイト数を返す
	 * 
	 * @return
	 * 
	 */
	public final long getBytesHashed() {
		return this.hasher.getBytesRead();
	} // getBytesHashed()
} // class

/*
 * Keeps download URLs with a remaining-use count and picks one at random among those whose count
 * is still above zero. add and resetCounts give each URL 3 uses, setAllToOne gives 1, and
 * decrement takes one away after a caller uses a URL. pickRandom returns null once every count is
 * zero or the pool is empty.
 */
package jp.co.sellenix.androidlib.download;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * ダウンロード先URLを保持するクラス
 *
 */
public final class UrlPool {
    private HashMap urlCounts = null;
    private Random random = null;

	public UrlPool() {
		this.urlCounts = new HashMap();
		this.random = new Random(System.currentTimeMillis());
	}

	public final void clear() {
		if (this.urlCounts.size() > 0) {
			this.urlCounts.clear();
		}
	}

	public final void add(String url) {
		// URLごとの残り使用回数を3にする
		this.urlCounts.put(url, 3);
	}

	public final String pickRandom() {
		int countRegest = 0;
		Set set = this.urlCounts.entrySet();
        Iterator it = set.iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry)it.next();
			int count = ((Integer) entry.getValue()).intValue();
			if (count > 0) {
				++countRegest;
			}
		}
		if (countRegest == 0) {
			// 全URL数個数が0なので取得できるURLが無い
			return null;
		}
		// Example: counts {a:3, b:0, c:1} give countRegest 2, so select is 0 or 1, and the second
		// loop, skipping b, returns a or c in HashMap iteration order.
		int select = random.nextInt(countRegest) % countRegest;

        int count = 0;
        Map.Entry entryToPick = null;
        it = this.urlCounts.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry)it.next();
			int countInEntry = ((Integer) entry.getValue()).intValue();
			if (countInEntry <= 0) {
    			continue;
    		}
			if (count == select) {
    			entryToPick = entry;
    			break;
    		}
			++count;
		}
		String key = (String) entryToPick.getKey();
		return key;
	}

	public final void decrement(String url) {
		int count = ((Integer) this.urlCounts.get(url)).intValue();
		--count;
		this.urlCounts.put(url, count);
	}

	public final void resetCounts() {
		Set set = this.urlCounts.entrySet();
        Iterator it = set.iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry)it.next();
			entry.setValue(3);
		}
	}

	public final void setAllToOne() {
		Set set = this.urlCounts.entrySet();
        Iterator it = set.iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry)it.next();
			entry.setValue(1);
		}
	}
}

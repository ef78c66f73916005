/*
 * Holds four fixed string tables and registers them with the FlagMap base as two pairs:
 * familyNames with givenNames as the primary pair, and surnames with nicknames as the secondary
 * pair. One shared instance is built on the first getInstance call and returned from then on.
 */
package jp.co.sellenix.clannad.curve;

import jp.co.sellenix.advsys.mode.FlagMap;

public final class NameTable extends FlagMap {

    /**
     * The arrays are handed to the base as they stand, with no sorting or copying here, so an
     * entry's index in its array is the index the base receives.
     */
    static final String[] familyNames = {
        "\u53e4\u6cb3", "\u6625\u539f", "\u5742\u4e0a", "\u4f0a\u5439", "\u82b3\u91ce",
        "\u5bae\u6ca2", "\u85e4\u6797", "\u67ca", "\u76f8\u697d", "\u4e00\u30ce\u702c", "\u5e78\u6751",
        "\u5fd7\u9ebb", "\u30dc\u30bf\u30f3", "\u78ef\u8c9d", "\u4ec1\u79d1", "\u6749\u5742", "\u4e09\u4e95"
    };
    public static final String[] givenNames = {
        "\u6e1a", "\u79cb\u751f", "\u65e9\u82d7", "\u967d\u5e73", "\u82bd\u8863",
        "\u667a\u4ee3", "\u98a8\u5b50", "\u516c\u5b50", "\u7950\u4ecb", "\u6709\u7d00\u5be7", "\u674f", "\u690b",
        "\u52dd\u5e73", "\u7f8e\u4f50\u679d", "\u3053\u3068\u307f", "\u9d3b\u592a\u90ce", "\u6c34\u6075",
        "\u4fca\u592b", "\u53f2\u4e43", "\u76f4\u5e78", "\u6c50", "\u8cc0\u6d25\u7d00", "\u30dc\u30bf\u30f3",
        "\u308a\u3048", "\u9df9\u6587", "\u52c7", "\u548c\u4eba", "\u6566\u5b50", "\u7d33\u58eb", "\u89aa\u65b9"
    };
    public static final String[] surnames = {
        "\u8352\u4e95", "\u8349\u82c5", "\u7530\u5d8b", "\u85e4\u5802", "\u698e\u672c",
        "\u5927\u585a", "\u6df1\u6ca2", "\u6e9d\u53e3", "\u9808\u85e4", "\u5c0f\u897f", "\u8fbb\u672c",
        "\u4e94\u5341\u5d50", "\u798f\u5cf6", "\u5343\u77f3", "\u5e02\u4e95", "\u516b\u6728", "\u7530\u6751",
        "\u571f\u65b9", "\u84d1\u5cf6", "\u56db\u689d", "\u6728\u4e0b", "\u7be0\u539f", "\u4e7e", "\u5927\u4e0a",
        "\u96ea\u5cf6", "\u85e4\u5802", "\u95a2\u53e3", "\u8c37\u53e3", "\u67f3\u672c", "\u4e09\u8c37",
        "\u96ea\u91ce", "\u7af9\u4e0b", "\u5712\u90e8", "\u6589\u85e4"
    };
    public static final String[] nicknames = {
        "\u30b5\u30ad", "\u30e6\u30ad", "\u30b8\u30e7\u30cb\u30fc", "\u7f8e\u667a\u5b50",
        "\u6c99\u7d00", "\u6709\u7d00", "\u30ed\u30fc\u30ba", "\u30e4\u30a4\u30d0", "\u96ea\u91ce"
    };

    /**
     * Stays null until the first getInstance call.
     */
    private static NameTable instance = null;

    private NameTable() {
        super();
        setPrimary(familyNames, givenNames);
        setSecondary(surnames, nicknames);
    }

    public static NameTable getInstance() {
        NameTable result;
        // The first call builds and stores the table; later calls return the stored one, so
        // setPrimary and setSecondary run once for the stored instance.
        if (instance != null) {
            result = instance;
        } else {
            result = new NameTable();
            instance = result;
        }
        return result;
    }
}

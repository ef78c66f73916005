/*
 * Plain holder for the byte sizes and offsets that SaveData.computeLayout refills before every
 * buffer read or write; all start at zero.
 */
package jp.co.sellenix.advsys.save;

final class SaveLayout {
    final SaveData owner;
    int headerSize;
    int settingsSize;
    int totalSize;
    int baseOffset;
    int dataOffset;

    private SaveLayout(SaveData saveData) {
        this.owner = saveData;
        this.headerSize = 0;
        this.settingsSize = 0;
        this.totalSize = 0;
        this.baseOffset = 0;
        this.dataOffset = 0;
    }

    SaveLayout(SaveData saveData, byte b) {
        this(saveData);
    }
}

/*
 * Thumbnail cell of the CG mode grid. The constructor places the image at its cell's button
 * position. It shows a placeholder clip when no entry in the label set is verified, and otherwise
 * picks a clip from a 3-column atlas. When the set has at least two entries and one or more are
 * verified, it also builds three small sprites that draw verified, separator and total as glyphs.
 * onTouched passes the names of verified entries to the owner's scroller. The visibility and move
 * callbacks keep the glyph sprites in step with the image, and reset releases them.
 */
package jp.co.sellenix.clannad.billing;

import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.util.Logger;
import jp.co.sellenix.clannad.sprite.CgFlagSet;
import jp.co.sellenix.clannad.sprite.ImageSprite;

public final class SoundSlot extends ImageSprite {
    // x/y pairs of the number glyphs, indexed by the number shown
    int[] sourceRects;
    /**
     * Separator position as two x,y pairs: the first pair is used when the total is under 10, the
     * second when it is 10 or more.
     */
    int[] labelOffsets;
    int[] labelOffsetsRight;
    final int imageWidth;
    final int imageHeight;
    private CgFlagSet labels;
    Sprite[] images;
    public Texture thumbnail;
    private Texture thumbnailSource;
    /**
     * Unmoved x of each glyph sprite; onMoved and onTranslated add moveX to it.
     */
    private int[] imageX;
    /**
     * Cell y; the glyphs are drawn 55 px below it.
     */
    private int imageY;
    final int columns;
    private int slotKind;
    private int slotIndex;
    final CgModeScreen owner;

    SoundSlot(CgModeScreen owner, int slotIndex, int layer, Texture thumbnailSource, Texture thumbnail, CgFlagSet labels, int slotKind) {
        super(new Sprite(), slotIndex);
        this.labels = null;
        this.images = null;
        this.thumbnail = null;
        this.thumbnailSource = null;
        this.imageX = new int[3];
        this.imageY = 0;
        this.owner = owner;
        this.columns = 3;
        this.imageWidth = 137;
        this.imageHeight = 84;
        this.sourceRects = new int[]{0, 0, 1, 134, 26, 134, 51, 134, 76, 134, 101, 134, 126, 134, 151, 134, 176, 134, 201, 134, 1, 162, 39, 162, 1, 190};
        this.labelOffsets = new int[]{93, 55, 80, 55};
        this.labelOffsetsRight = new int[]{69, -1, 111, 43, 56, 98};
        this.layer = layer;
        this.slotIndex = slotIndex;
        this.labels = labels;
        this.thumbnailSource = thumbnailSource;
        this.thumbnail = thumbnail;
        this.slotKind = slotKind;
        int index = this.slotIndex;
        // Position within a 16-cell page. For example, slot 21 gives 21 - 16 = 5, which reads
        // buttonPositions[10] and [11].
        int cell = index - index / 16 * 16;
        this.image.setTexture(thumbnailSource, layer);
        this.image.setPosition(CgModeScreen.buttonPositions[cell * 2],
                CgModeScreen.buttonPositions[cell * 2 + 1]);
        this.image.setSize(137, 84);
        this.image.setClip(277, 1877, 137, 84);
        this.labels.verify();
        // With no verified entry, the slot keeps the placeholder clip and is set inactive.
        if (!this.labels.isAnyVerified()) {
            this.image.setClip(277, 1877, 137, 84);
            this.setActive(false);
        } else {
            int imageIndex = this.getId();
            int atlasColumn = imageIndex % 3;
            int atlasRow = imageIndex / 3;
            // Atlas cells are 138 wide and 85 tall, and every 6 rows start a new 512-high block.
            // For example, id 20 gives column 2 and row 6, so the clip is x = 277, y = 513.
            int atlasY = atlasRow / 6 * 512 + 1 + atlasRow % 6 * 85;
            this.image.setClip(atlasColumn * 138 + 1, atlasY, 137, 84);
            this.setActive(true);
        }

        int size = labels.size();
        int verifiedCount = labels.getVerifiedCount();
        // A single-entry set gets no glyphs, even when that entry is verified.
        if (verifiedCount > 0 && size > 1) {
            int baseX = CgModeScreen.buttonPositions[cell * 2];
            int baseY = CgModeScreen.buttonPositions[cell * 2 + 1];
            this.imageY = baseY;
            this.images = new Sprite[3];
            int count = this.images.length;
            // verified count, separator, total count
            int[] numbers = new int[]{verifiedCount, -1, size};

            for (int i = 0; i < count; ++i) {
                this.imageX[i] = baseX;
                if (this.images[i] == null) {
                    this.images[i] = new Sprite();
                    // The glyphs take a layer value one less than the thumbnail's layer.
                    this.images[i].setTexture(this.thumbnail, this.layer - 1);
                }

                Sprite sprite = this.images[i];
                // The separator moves right when the total has two digits, so the wider number
                // after it still fits.
                if (numbers[i] == -1) {
                    if (size >= 10) {
                        sprite.setPosition(this.labelOffsets[2] + baseX, this.labelOffsets[3] + baseY);
                        this.imageX[i] += this.labelOffsets[2];
                    } else {
                        sprite.setPosition(this.labelOffsets[0] + baseX, this.labelOffsets[1] + baseY);
                        this.imageX[i] += this.labelOffsets[0];
                    }

                    sprite.setClip(39, 190, 18, 27);
                    sprite.setSize(18, 27);
                } else if (numbers[i] >= 10) {
                    // Two-digit numbers use a 37-wide clip. Only i 0 and 2 can reach this branch,
                    // because i 1 is always the separator.
                    if (i == 2) {
                        sprite.setPosition(baseX + 98, baseY + 55);
                        this.imageX[i] += 98;
                    } else if (i == 0) {
                        sprite.setPosition(baseX + 43, baseY + 55);
                        this.imageX[i] += 43;
                    }

                    sprite.setClip(this.sourceRects[numbers[i] * 2],
                            this.sourceRects[numbers[i] * 2 + 1], 37, 27);
                    sprite.setSize(37, 27);
                } else {
                    // A one-digit verified count sits at +56 when the total has two digits, and at
                    // +69 otherwise; the total itself sits at +111.
                    if (i == 0 && size >= 10) {
                        sprite.setPosition(baseX + 56, baseY + 55);
                        this.imageX[i] += 56;
                    } else if (i == 2) {
                        sprite.setPosition(baseX + 111, baseY + 55);
                        this.imageX[i] += 111;
                    } else {
                        sprite.setPosition(baseX + 69, baseY + 55);
                        this.imageX[i] += 69;
                    }

                    sprite.setClip(this.sourceRects[numbers[i] * 2],
                            this.sourceRects[numbers[i] * 2 + 1], 24, 27);
                    sprite.setSize(24, 27);
                }

                // The glyphs start hidden; onVisibilityChanged turns them on together with the
                // slot.
                sprite.setEnabled(false);
            }
        }

        this.rebase();
    }

    /**
     * Releases each glyph sprite and clears the thumbnail reference. A later onMoved then skips
     * the released slots because they are null.
     */
    public final void reset() {
        super.reset();
        if (this.images != null) {
            int count = this.images.length;

            for (int i = 0; i < count; ++i) {
                if (this.images[i] != null) {
                    this.images[i].release();
                    this.images[i] = null;
                }
            }
        }

        this.thumbnail = null;
    }

    public final void onTouched(int x, int y) {
        super.onTouched(x, y);
        int found = 0;
        int size = this.labels.size();
        if (size != 0) {
            // The array is sized by the verified count and filled in entry order with verified
            // names only. For example, if entries 0 and 2 of three are verified, the array holds
            // those two names.
            String[] names = new String[this.labels.getVerifiedCount()];

            for (int i = 0; i < size; ++i) {
                if (this.labels.isVerified(i)) {
                    names[found] = new String(this.labels.getName(i));
                    ++found;
                }
            }

            if (found != 0) {
                // A non-empty set with no verified entry passes null instead of an empty array.
                this.owner.scroller.setPaths(names);
            } else {
                this.owner.scroller.setPaths((String[]) null);
            }

            Logger.debug("サムネイルがおされたよー[" + this.slotIndex + "] ");
        }
    }

    public final void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (this.images != null) {
            int i = 0;

            for (int count = this.images.length; i < count; ++i) {
                if (this.images[i] != null) {
                    this.images[i].setEnabled(visible);
                }
            }
        }

    }

    /**
     * Glyph positions are rebuilt from their base plus the current move offset, rather than
     * shifted step by step, so repeated calls do not drift.
     */
    public final void onMoved(float x, float y) {
        super.onMoved(x, y);
        if (this.images != null) {
            int count = this.images.length;

            for (int i = 0; i < count; ++i) {
                if (this.images[i] != null) {
                    this.images[i].setPosition((int) ((float) this.imageX[i] + this.moveX),
                            (int) ((float) (this.imageY + 55) + this.moveY));
                }
            }

        }
    }

    protected final void onTranslated(float x, float y) {
        super.onTranslated(x, y);
        if (this.images != null) {
            int count = this.images.length;

            for (int i = 0; i < count; ++i) {
                if (this.images[i] != null) {
                    this.images[i].setPosition((int) ((float) this.imageX[i] + this.moveX),
                            (int) ((float) (this.imageY + 55) + this.moveY));
                }
            }

        }
    }
}

/*
 * Resolves resource file paths to integer indices and per-file integer values for the flag system.
 * It matches each path by its Crc32 checksum using a linear search. One shared instance holds two
 * tables: an array of SpeakerLabel entries for image paths and a string array of music paths.
 * initialize() must run first: it hashes every entry and then every music path into a single
 * hashes array, in that order, and only then marks the list ready. Until that succeeds,
 * lookupIndex answers -1 and getValue and getDefaultValue answer 0. Lookups compare checksums
 * only, never the path strings, so any name whose checksum equals a stored one is treated as that
 * stored file.
 */
package jp.co.sellenix.clannad.curve;

import jp.co.sellenix.advsys.flag.FlagAccessor;
import jp.co.sellenix.androidlib.util.Crc32;
import jp.co.sellenix.androidlib.util.Logger;

/**
 * Subclasses FlagAccessor so that code holding a FlagAccessor can query file paths the same way it
 * queries flag names. The class is final and its constructor protected, so outside the static
 * instance only code in this package can create another list. Each extra list would build its own
 * SpeakerLabel array, because the entries field initializer runs per construction.
 */
public final class ClannadFileList extends FlagAccessor {

	// 唯一のインスタンス
	public static final ClannadFileList	instance	= new ClannadFileList();

	/**
	 * 初期化したかどうか
	 */
	private boolean						initialized	= false;

	/**
	 * リソースファイルのハッシュ配列
	 */
	private long[]						hashes		= null;

	/**
	 * コンストラクタ
	 */
	protected ClannadFileList() {
	}

	/*
	 * (非 Javadoc)
	 * @see
	 * jp.co.sellenix.advsys.flag.FlagAccessor#lookupIndex(java.lang.String)
	 */
	@Override
	public int lookupIndex(String name) {
		// Starts at -1 so that two cases give the same answer: a list that is not initialized yet,
		// and a name whose checksum matches no stored hash.
		int result = -1;
		// The initialized flag is true only after initialize() has filled every slot of hashes.
		// The guard therefore keeps this method away from a null array or one left part-filled by
		// an aborted initialization.
		if (initialized) {
			// Bounded by hashes.length, not entries.length, so a match can land in the music
			// block. Index entries.length is the first music path, entries.length + 1 the second,
			// and so on. Index 0 is the first SpeakerLabel entry.
			final int max = hashes.length;
			// Must be the same Crc32.checksum call with the same second argument that initialize()
			// used to fill hashes. If the two ever differ, no stored hash can match and every
			// lookup returns -1.
			long crc = Crc32.checksum(name, 0xffL);
			for (int i = 0; i < max; i++) {
				// Equal checksums count as a hit even if the paths differ. A name that was never
				// listed can still return an index if its checksum happens to collide with a
				// stored one.
				if (crc == hashes[i]) {
					// Keeps the lowest matching index. While checkDuplicates is false, a path
					// listed twice is not rejected, and only its first position is ever reported.
					result = i;
					// Stops at the first match, so a duplicated or colliding checksum never
					// overwrites an earlier result.
					break;
				}
			}
		}
		// Either a position in hashes, from 0 to entries.length + bgmFiles.length - 1, or -1 when
		// nothing matched or the list is not initialized.
		return result;
	}

	/**
	 * 重複したファイルをチェックするか
	 */
	private boolean	checkDuplicates	= false;

	/*
	 * (非 Javadoc)
	 * @see jp.co.sellenix.advsys.flag.FlagAccessor#isAvailable()
	 */
	@Override
	public boolean isAvailable() {
		// Returns false on every call, before and after initialize(). None of this class's lookups
		// consult this method, so they answer the same whatever it reports.
		return false;
	}

	/*
	 * (非 Javadoc)
	 * @see
	 * jp.co.sellenix.advsys.flag.FlagAccessor#getDefaultValue(java.lang.String)
	 */
	@Override
	public int getDefaultValue(String name) {
		// 0 covers an uninitialized list and a name with no matching entry. A caller therefore
		// cannot tell those cases apart from an entry whose posX really is 0.
		int result = 0;
		// Same guard as lookupIndex: hashes is read only after initialize() has completed.
		if (initialized) {
			// Hashed with the same call and argument as in initialize(), so the value is
			// comparable with the stored entry checksums.
			final long crc = Crc32.checksum(name, 0xffL);
			// The loop runs to entries.length, not hashes.length, so the music checksums stored
			// after the entries are never compared. A music path therefore yields 0 here even
			// though lookupIndex finds it. Reading hashes[i] alongside entries[i] is valid because
			// initialize() writes entry i's checksum to slot i.
			int max = entries.length;
			for (int i = 0; i < max; i++) {
				// Compares checksums only, so a colliding name reads the field of whichever entry
				// it collides with first.
				if (hashes[i] == crc) {
					// Reads posX from the first entry whose checksum matches. For a path listed
					// twice, only the earlier entry's value is ever returned.
					result = entries[i].posX;
					// First match wins; later entries with the same checksum are never read.
					break;
				}
			}
		}
		// posX of the matched entry, or 0 when nothing matched or the list is not initialized.
		return result;
	}

	/*
	 * (非 Javadoc)
	 * @see jp.co.sellenix.advsys.flag.FlagAccessor#getValue(java.lang.String)
	 */
	@Override
	public int getValue(String name) {
		// The same default of 0 as getDefaultValue: an uninitialized list, an unknown name and an
		// entry whose offsetY is 0 all look alike to the caller.
		int result = 0;
		// Guarded by the same initialized flag, so hashes is read only after it is fully built.
		if (initialized) {
			// The checksum must be computed exactly as in initialize() for the comparison to
			// match.
			final long crc = Crc32.checksum(name, 0xffL);
			// Bounded by entries.length for the same reason as getDefaultValue: music paths have
			// no SpeakerLabel to read from, so they fall through to 0.
			int max = entries.length;
			for (int i = 0; i < max; i++) {
				// The slot index doubles as the entry index because initialize() stores entry i's
				// checksum at hashes[i].
				if (hashes[i] == crc) {
					// Reads offsetY from the matching entry; this is the only difference from
					// getDefaultValue, which reads posX from the same entry.
					result = entries[i].offsetY;
					// Stops at the first match, so the earliest entry with this checksum decides
					// the value.
					break;
				}
			}
		}
		// offsetY of the matched entry, or 0 when nothing matched or the list is not initialized.
		return result;
	}

	/**
	 * 初期化
	 */
	public boolean initialize() {
		// Defaults to true so that a call after a successful initialization does no work and still
		// reports success.
		boolean result = true;
		// Only the first successful call builds the table; after that, initialized stays true and
		// hashes is never rebuilt, even if entries or bgmFiles change.
		if (!initialized) {
			// max is both the number of entry checksums and the offset where the music checksums
			// begin in hashes.
			final int max = entries.length;
			// Total slot count: 0 to max - 1 hold entry checksums and max to max2 - 1 hold music
			// checksums. For example, with 3 entries and 2 music paths, hashes has 5 slots and the
			// music paths sit at 3 and 4.
			final int max2 = max + bgmFiles.length;
			// An empty entries array makes initialization fail even when bgmFiles has paths, and
			// initialized stays false.
			if (max > 0) {
				// Allocated afresh on every attempt, so a call after an aborted attempt rebuilds
				// from scratch rather than reusing a part-filled array.
				hashes = new long[max2];
				for (int i = 0; i < max; i++) {
					// Hashes the SpeakerLabel's name field; the lookups hash the caller's name
					// with the same call, and the two values are compared directly.
					long crc = Crc32.checksum(entries[i].name, 0xffL);
					// checkDuplicates is initialized to false and nothing here changes it. This
					// block therefore only runs if that field is changed, and the loop otherwise
					// stores every checksum without comparing it.
					if (checkDuplicates) {
						// Scans every slot of hashes, those for entries and those for music.
						for (int j = 0; j < max2; j++) {
							if (hashes[j] == crc) {
								// Logs the entry's position in entries, the checksum in
								// hexadecimal and the path.
								Logger
										.error("FileListClannad:" + i
												+ " ファイルが重複(Offset)["
												+ "0x" + Long.toHexString(crc)
												+ " ," + entries[i].name + "]");
								// Leaves initialized false and hashes part-filled. Every lookup
								// checks initialized first, so the part-filled array is never
								// searched, and a later initialize() call allocates a new one.
								return false;
							}
						}
					}
					// Written only after the optional check, at the entry's own index, which is
					// what lets getValue and getDefaultValue read entries[i] on a match at slot i.
					hashes[i] = crc;
				}
				// The music loop runs after every entry checksum has been stored, so the music
				// checksums always follow the entry checksums in hashes.
				int max3 = bgmFiles.length;
				for (int i = 0; i < max3; i++) {
					// Hashes the music path string itself, with the same call and argument as the
					// entries, so lookupIndex can find music paths the same way.
					long crc = Crc32.checksum(bgmFiles[i], 0xffL);
					// The same optional check as for the entries; it only runs when
					// checkDuplicates is true.
					if (checkDuplicates) {
						// Spans every slot of hashes, including the entry checksums already
						// written, so a music path matching an image path would also be reported.
						for (int j = 0; j < max2; j++) {
							if (hashes[j] == crc) {
								// The logged number is the position within bgmFiles, not within
								// hashes. The slot it would occupy is that number plus
								// entries.length.
								Logger.error("FileListClannad:" + i
										+ " ファイルが重複[" + "0x"
										+ Long.toHexString(crc) + " ,"
										+ bgmFiles[i] + "]");
								// As with an entry, aborting here leaves initialized false, so
								// lookups keep answering -1 or 0 until a later call succeeds.
								return false;
							}
						}
					}
					// Offset by max so the music checksums follow the entry checksums. For
					// example, the first music path lands in hashes[max], which lookupIndex then
					// reports as index entries.length.
					hashes[max + i] = crc;
				}
				// Set only after both loops have finished, so no lookup ever sees a half-built
				// table.
				initialized = true;
			} else {
				// Reached only when entries is empty; nothing is allocated in this branch and
				// initialized stays false.
				result = false;
			}
		}
		// true after a successful first build or any later call; false when entries is empty or a
		// duplicate was found while checking was enabled.
		return result;
	}

	/**
	 * リソースファイルのリスト
	 */
	public SpeakerLabel[]	entries	= {
			new SpeakerLabel(this, "cg/bg001.png", 0, -115),
			new SpeakerLabel(this, "cg/bg001a.png", 0, -115),
			new SpeakerLabel(this, "cg/bg001n1.png", 0, -115),
			new SpeakerLabel(this, "cg/bg001n2.png", 0, -115),
			new SpeakerLabel(this, "cg/bg001r.png", 0, -115),
			new SpeakerLabel(this, "cg/bg001y.png", 0, -115),
			new SpeakerLabel(this, "cg/bg002.png", 0, -145),
			new SpeakerLabel(this, "cg/bg002n1.png", 0, -145),
			new SpeakerLabel(this, "cg/bg002y.png", 0, -145),
			new SpeakerLabel(this, "cg/bg003.png", 0, -120),
			new SpeakerLabel(this, "cg/bg003h.png", 0, -120),
			new SpeakerLabel(this, "cg/bg003n1.png", 0, -120),
			new SpeakerLabel(this, "cg/bg003n1h.png", 0, -120),
			new SpeakerLabel(this, "cg/bg003y.png", 0, -120),
			new SpeakerLabel(this, "cg/bg004a.png", 0, -155),
			new SpeakerLabel(this, "cg/bg004an1.png", 0, -155),
			new SpeakerLabel(this, "cg/bg004c.png", 0, -155),
			new SpeakerLabel(this, "cg/bg005.png", 0, -120),
			new SpeakerLabel(this, "cg/bg005a.png", 0, -120),
			new SpeakerLabel(this, "cg/bg005n1.png", 0, -120),
			new SpeakerLabel(this, "cg/bg005n2.png", 0, -120),
			new SpeakerLabel(this, "cg/bg006.png", 0, -20),
			new SpeakerLabel(this, "cg/bg006n1.png", 0, -20),
			new SpeakerLabel(this, "cg/bg006n2.png", 0, -20),
			new SpeakerLabel(this, "cg/bg007.png", 0, -155),
			new SpeakerLabel(this, "cg/bg007n1.png", 0, -155),
			new SpeakerLabel(this, "cg/bg007r.png", 0, -155),
			new SpeakerLabel(this, "cg/bg007y.png", 0, -155),
			new SpeakerLabel(this, "cg/bg008.png", 0, -110),
			new SpeakerLabel(this, "cg/bg008a.png", 0, -110),
			new SpeakerLabel(this, "cg/bg008c.png", 0, -110),
			new SpeakerLabel(this, "cg/bg008n.png", 0, -110),
			new SpeakerLabel(this, "cg/bg008y.png", 0, -110),
			new SpeakerLabel(this, "cg/bg009.png", 0, -155),
			new SpeakerLabel(this, "cg/bg009m.png", 0, -155),
			new SpeakerLabel(this, "cg/bg009n1.png", 0, -155),
			new SpeakerLabel(this, "cg/bg009n2.png", 0, -155),
			new SpeakerLabel(this, "cg/bg009y.png", 0, -155),
			new SpeakerLabel(this, "cg/bg010.png", 0, -160),
			new SpeakerLabel(this, "cg/bg010n1.png", 0, -160),
			new SpeakerLabel(this, "cg/bg010y.png", 0, -160),
			new SpeakerLabel(this, "cg/bg011.png", 0, 0),
			new SpeakerLabel(this, "cg/bg011c.png", 0, 0),
			new SpeakerLabel(this, "cg/bg011r.png", 0, 0),
			new SpeakerLabel(this, "cg/bg011y.png", 0, 0),

			new SpeakerLabel(this, "cg/bg012.png", 0, 0),
			new SpeakerLabel(this, "cg/bg012r.png", 0, 0),
			new SpeakerLabel(this, "cg/bg012y.png", 0, 0),
			new SpeakerLabel(this, "cg/bg014.png", 0, -110),
			new SpeakerLabel(this, "cg/bg014r.png", 0, -110),
			new SpeakerLabel(this, "cg/bg014y.png", 0, -110),
			new SpeakerLabel(this, "cg/bg015.png", 0, -110),
			new SpeakerLabel(this, "cg/bg015a.png", 0, -110),
			new SpeakerLabel(this, "cg/bg015b.png", 0, -110),
			new SpeakerLabel(this, "cg/bg015c.png", 0, -110),
			new SpeakerLabel(this, "cg/bg015n.png", 0, -110),
			new SpeakerLabel(this, "cg/bg015r.png", 0, -110),
			new SpeakerLabel(this, "cg/bg015y.png", 0, -110),
			new SpeakerLabel(this, "cg/effect/bg015_np.png", 0, -110),
			new SpeakerLabel(this, "cg/bg016.png", 0, -150),
			new SpeakerLabel(this, "cg/bg016c.png", 0, -150),
			new SpeakerLabel(this, "cg/bg016n.png", 0, -150),
			new SpeakerLabel(this, "cg/bg016y.png", 0, -150),
			new SpeakerLabel(this, "cg/bg017.png", 0, -150),
			new SpeakerLabel(this, "cg/bg017y.png", 0, -150),
			new SpeakerLabel(this, "cg/bg018.png", 0, -150),
			new SpeakerLabel(this, "cg/bg018a.png", 0, -150),
			new SpeakerLabel(this, "cg/bg018c.png", 0, -150),
			new SpeakerLabel(this, "cg/bg018w.png", 0, -70),
			new SpeakerLabel(this, "cg/bg018y.png", 0, -150),
			new SpeakerLabel(this, "cg/bg019.png", 0, -150),
			new SpeakerLabel(this, "cg/bg019c.png", 0, -150),
			new SpeakerLabel(this, "cg/bg019y.png", 0, -150),
			new SpeakerLabel(this, "cg/bg020.png", 0, -150),
			new SpeakerLabel(this, "cg/bg020c.png", 0, -150),
			new SpeakerLabel(this, "cg/bg020y.png", 0, -150),
			new SpeakerLabel(this, "cg/bg021.png", 0, -110),
			new SpeakerLabel(this, "cg/bg021a.png", 0, -110),
			new SpeakerLabel(this, "cg/bg021ac.png", 0, -110),
			new SpeakerLabel(this, "cg/bg021b.png", 0, -110),
			new SpeakerLabel(this, "cg/bg021bc.png", 0, -110),
			new SpeakerLabel(this, "cg/bg021d.png", 0, -110),
			new SpeakerLabel(this, "cg/bg021dc.png", 0, -110),
			new SpeakerLabel(this, "cg/bg021e.png", 0, -110),
			new SpeakerLabel(this, "cg/bg021h.png", 0, -110),
			new SpeakerLabel(this, "cg/bg021w.png", 0, -70),
			new SpeakerLabel(this, "cg/bg021y.png", 0, -110),
			new SpeakerLabel(this, "cg/bg022.png", 0, -110),
			new SpeakerLabel(this, "cg/bg022a.png", 0, -110),
			new SpeakerLabel(this, "cg/bg022c.png", 0, -110),
			new SpeakerLabel(this, "cg/bg022y.png", 0, -110),
			new SpeakerLabel(this, "cg/bg023.png", 0, -110),
			new SpeakerLabel(this, "cg/bg023n.png", 0, -110),
			new SpeakerLabel(this, "cg/bg023y.png", 0, -110),
			new SpeakerLabel(this, "cg/bg024.png", 0, -160),
			new SpeakerLabel(this, "cg/bg024y.png", 0, -160),
			new SpeakerLabel(this, "cg/effect/bg024y_np.png", 0, -160),
			new SpeakerLabel(this, "cg/bg025.png", 0, -46),
			new SpeakerLabel(this, "cg/bg025a.png", 0, -46),
			new SpeakerLabel(this, "cg/bg025b.png", 0, -46),
			new SpeakerLabel(this, "cg/bg025by.png", 0, -46),
			new SpeakerLabel(this, "cg/bg025c.png", 0, -46),
			new SpeakerLabel(this, "cg/bg026.png", 0, -155),
			new SpeakerLabel(this, "cg/bg027.png", 0, -155),
			new SpeakerLabel(this, "cg/bg027y.png", 0, -155),
			new SpeakerLabel(this, "cg/bg028.png", 0, -160),
			new SpeakerLabel(this, "cg/bg028c.png", 0, -160),
			new SpeakerLabel(this, "cg/bg029.png", 0, -155),
			new SpeakerLabel(this, "cg/bg029a.png", 0, -155),
			new SpeakerLabel(this, "cg/bg029b1.png", 0, -155),
			new SpeakerLabel(this, "cg/bg029b2.png", 0, -155),
			new SpeakerLabel(this, "cg/bg029c.png", 0, -155),
			new SpeakerLabel(this, "cg/bg030.png", 0, -50),
			new SpeakerLabel(this, "cg/bg030a.png", 0, -50),
			new SpeakerLabel(this, "cg/bg030ay.png", 0, -50),
			new SpeakerLabel(this, "cg/bg030c.png", 0, -50),
			new SpeakerLabel(this, "cg/bg030n.png", 0, -50),
			new SpeakerLabel(this, "cg/bg030r.png", 0, -50),
			new SpeakerLabel(this, "cg/bg030y.png", 0, -50),
			new SpeakerLabel(this, "cg/bg031.png", 0, -150),
			new SpeakerLabel(this, "cg/bg031c.png", 0, -150),
			new SpeakerLabel(this, "cg/bg031n.png", 0, -150),
			new SpeakerLabel(this, "cg/bg031y.png", 0, -150),
			new SpeakerLabel(this, "cg/bg032.png", 0, -150),
			new SpeakerLabel(this, "cg/bg033.png", 0, -155),
			new SpeakerLabel(this, "cg/bg033a.png", 0, -155),
			new SpeakerLabel(this, "cg/bg033ac.png", 0, -155),
			new SpeakerLabel(this, "cg/bg033b.png", 0, -155),
			new SpeakerLabel(this, "cg/bg033c.png", 0, -155),
			new SpeakerLabel(this, "cg/bg033n.png", 0, -155),
			new SpeakerLabel(this, "cg/bg033r.png", 0, -155),
			new SpeakerLabel(this, "cg/bg033y.png", 0, -155),
			new SpeakerLabel(this, "cg/bg034.png", 0, -125),
			new SpeakerLabel(this, "cg/bg034c.png", 0, -125),
			new SpeakerLabel(this, "cg/bg034n.png", 0, -125),
			new SpeakerLabel(this, "cg/bg034y.png", 0, -125),
			new SpeakerLabel(this, "cg/bg035.png", 0, -155),
			new SpeakerLabel(this, "cg/bg035a.png", 0, -155),
			new SpeakerLabel(this, "cg/bg035ay.png", 0, -155),
			new SpeakerLabel(this, "cg/bg035n.png", 0, -155),
			new SpeakerLabel(this, "cg/bg035r.png", 0, -155),
			new SpeakerLabel(this, "cg/bg035y.png", 0, -155),
			new SpeakerLabel(this, "cg/bg037.png", 0, -155),
			new SpeakerLabel(this, "cg/bg037n.png", 0, -155),
			new SpeakerLabel(this, "cg/bg037y.png", 0, -155),
			new SpeakerLabel(this, "cg/bg038.png", 0, -155),
			new SpeakerLabel(this, "cg/bg039.png", 0, -50),
			new SpeakerLabel(this, "cg/bg039a.png", 0, -50),
			new SpeakerLabel(this, "cg/bg039r.png", 0, -50),
			new SpeakerLabel(this, "cg/bg040.png", 0, -130),
			new SpeakerLabel(this, "cg/bg040a.png", 0, -130),
			new SpeakerLabel(this, "cg/bg041.png", 0, -155),
			new SpeakerLabel(this, "cg/bg041n.png", 0, -155),
			new SpeakerLabel(this, "cg/bg041y.png", 0, -155),
			new SpeakerLabel(this, "cg/bg042.png", 0, -150),
			new SpeakerLabel(this, "cg/bg042y.png", 0, -150),
			new SpeakerLabel(this, "cg/bg043.png", 0, -155),
			new SpeakerLabel(this, "cg/bg043a.png", 0, -155),
			new SpeakerLabel(this, "cg/bg043b.png", 0, -155),
			new SpeakerLabel(this, "cg/bg043n.png", 0, -155),
			new SpeakerLabel(this, "cg/bg044.png", 0, -155),
			new SpeakerLabel(this, "cg/bg045.png", 0, -120),
			new SpeakerLabel(this, "cg/bg045n.png", 0, -120),
			new SpeakerLabel(this, "cg/bg045y.png", 0, -120),
			new SpeakerLabel(this, "cg/bg046.png", 0, -90),
			new SpeakerLabel(this, "cg/bg046a.png", 0, -90),
			new SpeakerLabel(this, "cg/bg046ay.png", 0, -90),
			new SpeakerLabel(this, "cg/bg046c.png", 0, -90),
			new SpeakerLabel(this, "cg/bg046n.png", 0, -90),
			new SpeakerLabel(this, "cg/bg046na.png", 0, -90),
			new SpeakerLabel(this, "cg/bg046nt.png", 0, -90),
			new SpeakerLabel(this, "cg/bg046t.png", 0, -90),
			new SpeakerLabel(this, "cg/bg046y.png", 0, -90),
			new SpeakerLabel(this, "cg/bg046yt.png", 0, -90),
			new SpeakerLabel(this, "cg/bg047.png", 0, -120),
			new SpeakerLabel(this, "cg/bg047y.png", 0, -120),
			new SpeakerLabel(this, "cg/bg048.png", 0, -70),
			new SpeakerLabel(this, "cg/bg048c.png", 0, -70),
			new SpeakerLabel(this, "cg/bg048n1.png", 0, -70),
			new SpeakerLabel(this, "cg/bg048y.png", 0, -70),

			new SpeakerLabel(this, "cg/bg049.png", 0, -125),
			new SpeakerLabel(this, "cg/bg049a.png", 0, -125),
			new SpeakerLabel(this, "cg/bg049b.png", 0, -125),
			new SpeakerLabel(this, "cg/bg049c.png", 0, -125),
			new SpeakerLabel(this, "cg/bg049d.png", 0, -125),
			new SpeakerLabel(this, "cg/bg049e.png", 0, -125),
			new SpeakerLabel(this, "cg/bg049n.png", 0, -125),
			new SpeakerLabel(this, "cg/bg049r.png", 0, -125),
			new SpeakerLabel(this, "cg/bg049y.png", 0, -125),

			new SpeakerLabel(this, "cg/bg050.png", 0, -140),
			new SpeakerLabel(this, "cg/bg050b.png", 0, -140),
			new SpeakerLabel(this, "cg/bg050y.png", 0, -140),
			new SpeakerLabel(this, "cg/bg051a.png", 0, -155),
			new SpeakerLabel(this, "cg/bg051b.png", 0, -155),
			new SpeakerLabel(this, "cg/bg051c.png", 0, -155),
			new SpeakerLabel(this, "cg/bg051d.png", 0, -155),
			new SpeakerLabel(this, "cg/bg051e.png", 0, -155),
			new SpeakerLabel(this, "cg/bg051f.png", 0, -155),
			new SpeakerLabel(this, "cg/bg051g.png", 0, -155),
			new SpeakerLabel(this, "cg/bg051h.png", 0, -155),
			new SpeakerLabel(this, "cg/bg051h_.png", 0, -155),
			new SpeakerLabel(this, "cg/bg051i.png", 0, -155),
			new SpeakerLabel(this, "cg/bg051j.png", 0, -155),
			new SpeakerLabel(this, "cg/bg051k.png", 0, -155),
			new SpeakerLabel(this, "cg/bg051k_.png", 0, -155),
			new SpeakerLabel(this, "cg/bg051l.png", 0, -155),
			new SpeakerLabel(this, "cg/bg051m.png", 0, -155),
			new SpeakerLabel(this, "cg/bg051n.png", 0, -155),
			new SpeakerLabel(this, "cg/bg051o.png", 0, -180),
			new SpeakerLabel(this, "cg/bg051s.png", 0, -155),

			new SpeakerLabel(this, "cg/bg052.png", 0, -155),
			new SpeakerLabel(this, "cg/bg053.png", 0, -85),
			new SpeakerLabel(this, "cg/bg053n.png", 0, -85),
			new SpeakerLabel(this, "cg/bg054.png", 0, -75),
			new SpeakerLabel(this, "cg/bg055.png", 0, -185),
			new SpeakerLabel(this, "cg/bg056.png", 0, -185),
			new SpeakerLabel(this, "cg/bg057.png", 0, -185),
			new SpeakerLabel(this, "cg/bg057e.png", 0, -185),
			new SpeakerLabel(this, "cg/bg057y.png", 0, -185),
			new SpeakerLabel(this, "cg/effect/bg057e_np.png", 0, -185),
			new SpeakerLabel(this, "cg/bg061.png", 0, -185),
			new SpeakerLabel(this, "cg/bg061a.png", 0, -185),
			new SpeakerLabel(this, "cg/bg062.png", 0, -135),
			new SpeakerLabel(this, "cg/bg063.png", 0, -185),
			new SpeakerLabel(this, "cg/bg063y.png", 0, -185),
			new SpeakerLabel(this, "cg/bg064y.png", 0, -192),
			new SpeakerLabel(this, "cg/bg065y.png", 0, -180),
			new SpeakerLabel(this, "cg/bg080.png", 0, -180),
			new SpeakerLabel(this, "cg/bg080c.png", 0, -180),
			new SpeakerLabel(this, "cg/bg080n.png", 0, -180),
			new SpeakerLabel(this, "cg/bg081.png", 0, -180),
			new SpeakerLabel(this, "cg/bg082.png", 0, -180),
			new SpeakerLabel(this, "cg/bg084.png", 0, -180),
			new SpeakerLabel(this, "cg/bg084h.png", 0, -180),
			new SpeakerLabel(this, "cg/bg084s.png", 0, -180),
			new SpeakerLabel(this, "cg/bg085.png", 0, -180),
			new SpeakerLabel(this, "cg/bg086.png", 0, -180),
			new SpeakerLabel(this, "cg/bg087.png", 0, -180),
			new SpeakerLabel(this, "cg/bg090.png", 0, -180),
			new SpeakerLabel(this, "cg/bg101.png", 0, -115),
			new SpeakerLabel(this, "cg/bg101a.png", 0, -115),
			new SpeakerLabel(this, "cg/bg101y.png", 0, -115),
			new SpeakerLabel(this, "cg/bg102.png", 0, -145),
			new SpeakerLabel(this, "cg/bg102n1.png", 0, -145),
			new SpeakerLabel(this, "cg/bg102n2.png", 0, -145),

			new SpeakerLabel(this, "cg/bg107.png", 0, -155),
			new SpeakerLabel(this, "cg/bg107a.png", 0, -155),
			new SpeakerLabel(this, "cg/bg107n.png", 0, -155),
			new SpeakerLabel(this, "cg/bg108.png", 0, -110),
			new SpeakerLabel(this, "cg/bg110.png", 0, -160),
			new SpeakerLabel(this, "cg/bg132.png", 0, -150),
			new SpeakerLabel(this, "cg/bg133.png", 0, -155),
			new SpeakerLabel(this, "cg/bg133b.png", 0, -155),
			new SpeakerLabel(this, "cg/bg133y.png", 0, -155),
			new SpeakerLabel(this, "cg/bg135.png", 0, -155),
			new SpeakerLabel(this, "cg/bg136.png", 0, -155),
			new SpeakerLabel(this, "cg/bg138.png", 0, -155),
			new SpeakerLabel(this, "cg/bg138r.png", 0, -155),
			new SpeakerLabel(this, "cg/bg138y.png", 0, -155),
			new SpeakerLabel(this, "cg/bg139.png", 0, -180),
			new SpeakerLabel(this, "cg/bg141.png", 0, -155),
			new SpeakerLabel(this, "cg/bg141y.png", 0, -155),
			new SpeakerLabel(this, "cg/bg147.png", 0, -120),
			new SpeakerLabel(this, "cg/bg148.png", 0, -70),
			new SpeakerLabel(this, "cg/bg180.png", 0, -180),
			new SpeakerLabel(this, "cg/bg184.png", 0, -180),
			new SpeakerLabel(this, "cg/bg202.png", 0, -145),
			new SpeakerLabel(this, "cg/bg203.png", 0, -120),
			new SpeakerLabel(this, "cg/bg203a.png", 0, -120),
			new SpeakerLabel(this, "cg/bg212.png", 0, 0),
			new SpeakerLabel(this, "cg/bg215.png", 0, -110),
			new SpeakerLabel(this, "cg/bg233.png", 0, -155),
			new SpeakerLabel(this, "cg/bg235.png", 0, -155),
			new SpeakerLabel(this, "cg/bg239.png", 0, -50),
			new SpeakerLabel(this, "cg/bg241.png", 0, -155),
			new SpeakerLabel(this, "cg/bg241n.png", 0, -155),
			new SpeakerLabel(this, "cg/bg249.png", 0, -125),
			new SpeakerLabel(this, "cg/bg280.png", 0, -180),
			new SpeakerLabel(this, "cg/bg282.png", 0, -180),
			new SpeakerLabel(this, "cg/bg300.png", 0, -72),
			new SpeakerLabel(this, "cg/bg301.png", 0, -180),
			new SpeakerLabel(this, "cg/bg302.png", 0, -180),
			new SpeakerLabel(this, "cg/bg303.png", 0, -180),
			new SpeakerLabel(this, "cg/bg304.png", 0, -180),
			new SpeakerLabel(this, "cg/bg305.png", 0, -180),
			new SpeakerLabel(this, "cg/bg306.png", 0, -180),
			new SpeakerLabel(this, "cg/bg307.png", 0, -180),
			new SpeakerLabel(this, "cg/bg308.png", 0, -180),
			new SpeakerLabel(this, "cg/bg310.png", 0, -180),
			new SpeakerLabel(this, "cg/bg311.png", 0, -180),
			new SpeakerLabel(this, "cg/bg312.png", 0, -180),
			new SpeakerLabel(this, "cg/bg313.png", 0, -180),
			new SpeakerLabel(this, "cg/bg314.png", 0, -180),
			new SpeakerLabel(this, "cg/bg315.png", 0, -180),
			new SpeakerLabel(this, "cg/fgcd01.png", 0, -95),
			new SpeakerLabel(this, "cg/fgcd02.png", 0, -95),
			new SpeakerLabel(this, "cg/fgcd03.png", 0, -95),
			new SpeakerLabel(this, "cg/fgcd04.png", 0, -95),
			new SpeakerLabel(this, "cg/fgcd05.png", 0, -95),
			new SpeakerLabel(this, "cg/fgcd06.png", 0, -95),
			new SpeakerLabel(this, "cg/fgcd07.png", 0, -95),
			new SpeakerLabel(this, "cg/fgfu01a.png", 0, -66),
			new SpeakerLabel(this, "cg/fgfu01b.png", 0, -66),
			new SpeakerLabel(this, "cg/fgfu02a.png", 0, -66),
			new SpeakerLabel(this, "cg/fgfu02b.png", 0, -66),
			new SpeakerLabel(this, "cg/fgfu03a.png", 0, -66),
			new SpeakerLabel(this, "cg/fgfu03b.png", 0, -66),
			new SpeakerLabel(this, "cg/fgfu03c.png", 0, -66),
			new SpeakerLabel(this, "cg/fgfu03d.png", 0, -66),
			new SpeakerLabel(this, "cg/fgfu04a.png", 0, -66),
			new SpeakerLabel(this, "cg/fgfu04b.png", 0, -66),
			new SpeakerLabel(this, "cg/fgfu05.png", 0, 0),
			new SpeakerLabel(this, "cg/fgfu06a.png", 0, 0),
			new SpeakerLabel(this, "cg/fgfu06b.png", 0, 0),
			new SpeakerLabel(this, "cg/fgfu07a.png", 0, 0),
			new SpeakerLabel(this, "cg/fgfu07b.png", 0, 0),
			new SpeakerLabel(this, "cg/fgfu08a.png", 0, 0),
			new SpeakerLabel(this, "cg/fgfu08b.png", 0, 0),
			new SpeakerLabel(this, "cg/fgfu10.png", 0, -66),
			new SpeakerLabel(this, "cg/fgkt01a.png", 0, 0),
			new SpeakerLabel(this, "cg/fgkt01b.png", 0, 0),
			new SpeakerLabel(this, "cg/fgkt01c.png", 0, 0),
			new SpeakerLabel(this, "cg/fgkt02a.png", 0, -66),
			new SpeakerLabel(this, "cg/fgkt02b.png", 0, -66),
			new SpeakerLabel(this, "cg/fgkt02c.png", 0, -66),
			new SpeakerLabel(this, "cg/fgkt02d.png", 0, -66),
			new SpeakerLabel(this, "cg/fgkt02e.png", 0, -66),
			new SpeakerLabel(this, "cg/fgkt02f.png", 0, -66),
			new SpeakerLabel(this, "cg/fgkt03a.png", 0, 0),
			new SpeakerLabel(this, "cg/fgkt03a2.png", 0, 0),
			new SpeakerLabel(this, "cg/fgkt03b.png", 0, 0),
			new SpeakerLabel(this, "cg/fgkt03b2.png", 0, 0),
			new SpeakerLabel(this, "cg/fgkt03c.png", 0, 0),
			new SpeakerLabel(this, "cg/fgkt03c2.png", 0, 0),
			new SpeakerLabel(this, "cg/fgkt05.png", 0, -66),
			new SpeakerLabel(this, "cg/fgkt06a.png", 0, -66),
			new SpeakerLabel(this, "cg/fgkt06b.png", 0, -66),
			new SpeakerLabel(this, "cg/fgkt07a.png", 0, -52),
			new SpeakerLabel(this, "cg/fgkt07b.png", 0, -52),
			new SpeakerLabel(this, "cg/fgkt07c.png", 0, -52),
			new SpeakerLabel(this, "cg/fgkt08a.png", 0, 0),
			new SpeakerLabel(this, "cg/fgkt08b.png", 0, 0),
			new SpeakerLabel(this, "cg/fgkt08c.png", 0, 0),
			new SpeakerLabel(this, "cg/fgkt09a.png", 0, -66),
			new SpeakerLabel(this, "cg/fgkt09b.png", 0, -66),
			new SpeakerLabel(this, "cg/fgkt09c.png", 0, -66),
			new SpeakerLabel(this, "cg/fgkt10a.png", 0, -146),
			new SpeakerLabel(this, "cg/fgkt10b.png", 0, -146),
			new SpeakerLabel(this, "cg/fgkt11.png", 0, -66),
			new SpeakerLabel(this, "cg/fgky01a.png", 0, 0),
			new SpeakerLabel(this, "cg/fgky01b.png", 0, 0),
			new SpeakerLabel(this, "cg/fgky01c.png", 0, 0),
			new SpeakerLabel(this, "cg/fgky02a.png", 0, 0),
			new SpeakerLabel(this, "cg/fgky02b.png", 0, 0),
			new SpeakerLabel(this, "cg/fgky02c.png", 0, 0),
			new SpeakerLabel(this, "cg/fgky02d.png", 0, 0),
			new SpeakerLabel(this, "cg/fgky02e.png", 0, 0),
			new SpeakerLabel(this, "cg/fgky02f.png", 0, 0),
			new SpeakerLabel(this, "cg/fgky02g.png", 0, 0),
			new SpeakerLabel(this, "cg/fgky02h.png", 0, 0),
			new SpeakerLabel(this, "cg/fgky02i.png", 0, 0),
			new SpeakerLabel(this, "cg/fgky02j.png", 0, 0),
			new SpeakerLabel(this, "cg/fgky02k.png", 0, 0),
			new SpeakerLabel(this, "cg/fgky02l.png", 0, 0),
			new SpeakerLabel(this, "cg/fgky03a.png", 0, -192),
			new SpeakerLabel(this, "cg/fgky03b.png", 0, -192),
			new SpeakerLabel(this, "cg/fgky03c.png", 0, -192),
			new SpeakerLabel(this, "cg/fgky04a.png", 0, 0),
			new SpeakerLabel(this, "cg/fgky04b.png", 0, 0),
			new SpeakerLabel(this, "cg/fgky04c.png", 0, 0),
			new SpeakerLabel(this, "cg/fgky04d.png", 0, 0),
			new SpeakerLabel(this, "cg/fgky04e.png", 0, 0),
			new SpeakerLabel(this, "cg/fgky04f.png", 0, 0),
			new SpeakerLabel(this, "cg/fgky04g.png", 0, 0),
			new SpeakerLabel(this, "cg/fgky04h.png", 0, 0),
			new SpeakerLabel(this, "cg/fgky04i.png", 0, 0),
			new SpeakerLabel(this, "cg/fgky04j.png", 0, 0),
			new SpeakerLabel(this, "cg/effect/fgky04a_np.png", 0, 0),
			new SpeakerLabel(this, "cg/fgky05a.png", 0, -192),
			new SpeakerLabel(this, "cg/fgky05b.png", 0, -192),
			new SpeakerLabel(this, "cg/effect/fgky05b_se.png", 0, -192),
			new SpeakerLabel(this, "cg/fgky05c.png", 0, -192),
			new SpeakerLabel(this, "cg/effect/fgky05c_se.png", 0, -192),
			new SpeakerLabel(this, "cg/fgky06a.png", 0, -66),
			new SpeakerLabel(this, "cg/fgky06b.png", 0, -66),
			new SpeakerLabel(this, "cg/fgky06c.png", 0, -66),
			new SpeakerLabel(this, "cg/fgky07a.png", 0, 0),
			new SpeakerLabel(this, "cg/fgky07b.png", 0, 0),
			new SpeakerLabel(this, "cg/fgky08.png", 0, 0),
			new SpeakerLabel(this, "cg/fgky09a.png", 0, -33),
			new SpeakerLabel(this, "cg/fgky09b.png", 0, -33),
			new SpeakerLabel(this, "cg/fgky10a.png", 0, -66),
			new SpeakerLabel(this, "cg/fgky10b.png", 0, -66),
			new SpeakerLabel(this, "cg/fgky10c.png", 0, -66),
			new SpeakerLabel(this, "cg/fgky11a.png", 0, -100),
			new SpeakerLabel(this, "cg/fgky11b.png", 0, -100),
			new SpeakerLabel(this, "cg/fgng01a.png", 0, -66),
			new SpeakerLabel(this, "cg/fgng01b.png", 0, -66),
			new SpeakerLabel(this, "cg/fgng01c.png", 0, -66),
			new SpeakerLabel(this, "cg/fgng01d.png", 0, -66),
			new SpeakerLabel(this, "cg/fgng01e.png", 0, -66),
			new SpeakerLabel(this, "cg/fgng02a.png", 0, -66),
			new SpeakerLabel(this, "cg/fgng02b.png", 0, -66),
			new SpeakerLabel(this, "cg/fgng02c.png", 0, -66),
			new SpeakerLabel(this, "cg/fgng02d.png", 0, -66),
			new SpeakerLabel(this, "cg/fgng02e.png", 0, -66),
			new SpeakerLabel(this, "cg/fgng02f.png", 0, -66),
			new SpeakerLabel(this, "cg/fgng03.png", 0, -66),
			new SpeakerLabel(this, "cg/fgng05.png", 0, -33),
			new SpeakerLabel(this, "cg/fgng07a.png", 0, -66),
			new SpeakerLabel(this, "cg/fgng07b.png", 0, -66),
			new SpeakerLabel(this, "cg/fgng08.png", 0, 0),
			new SpeakerLabel(this, "cg/fgng10a.png", 0, 0),
			new SpeakerLabel(this, "cg/fgng10b.png", 0, 0),
			new SpeakerLabel(this, "cg/fgng10c.png", 0, 0),
			new SpeakerLabel(this, "cg/fgng10d.png", 0, 0),
			new SpeakerLabel(this, "cg/fgng10e.png", 0, 0),
			new SpeakerLabel(this, "cg/fgng11.png", 0, 0),

			new SpeakerLabel(this, "cg/fgng15a.png", 0, -66),
			new SpeakerLabel(this, "cg/fgng15b.png", 0, -66),
			new SpeakerLabel(this, "cg/fgng15c.png", 0, -66),
			new SpeakerLabel(this, "cg/fgng15d.png", 0, -66),
			new SpeakerLabel(this, "cg/fgng15e.png", 0, -66),
			new SpeakerLabel(this, "cg/fgng16.png", 0, -66),
			new SpeakerLabel(this, "cg/fgng17a.png", 0, -62),
			new SpeakerLabel(this, "cg/fgng17b.png", 0, -62),
			new SpeakerLabel(this, "cg/fgng17d.png", 0, -62),
			new SpeakerLabel(this, "cg/fgng18a.png", 0, -54),
			new SpeakerLabel(this, "cg/fgng18b.png", 0, -54),
			new SpeakerLabel(this, "cg/fgng19.png", 0, -66),
			new SpeakerLabel(this, "cg/fgng20.png", 0, -182),
			new SpeakerLabel(this, "cg/fgsb01a.png", 0, 0),
			new SpeakerLabel(this, "cg/fgsb01b.png", 0, 0),
			new SpeakerLabel(this, "cg/fgsb02.png", 0, -165),
			new SpeakerLabel(this, "cg/fgsb03.png", 0, -66),
			new SpeakerLabel(this, "cg/fgsb06.png", 0, -66),
			new SpeakerLabel(this, "cg/fgsb07a.png", 0, 0),
			new SpeakerLabel(this, "cg/fgsb07b.png", 0, 0),
			new SpeakerLabel(this, "cg/fgsb07c.png", 0, 0),
			new SpeakerLabel(this, "cg/fgsb07d.png", 0, 0),
			new SpeakerLabel(this, "cg/fgsb09.png", 0, 0),
			new SpeakerLabel(this, "cg/fgsb10.png", 0, -66),
			new SpeakerLabel(this, "cg/fgsb11a.png", 0, -30),
			new SpeakerLabel(this, "cg/fgsb11b.png", 0, -30),
			new SpeakerLabel(this, "cg/fgsb12a.png", 0, -165),
			new SpeakerLabel(this, "cg/fgsb12b.png", 0, -165),
			new SpeakerLabel(this, "cg/fgsb13a.png", 0, -66),
			new SpeakerLabel(this, "cg/fgsb13b.png", 0, -66),
			new SpeakerLabel(this, "cg/fgsb20.png", 0, -192),
			new SpeakerLabel(this, "cg/fgtm01a.png", 0, -66),
			new SpeakerLabel(this, "cg/fgtm01b.png", 0, -66),
			new SpeakerLabel(this, "cg/fgtm01c.png", 0, -66),
			new SpeakerLabel(this, "cg/fgtm01d.png", 0, -66),
			new SpeakerLabel(this, "cg/fgtm01f.png", 0, -66),
			new SpeakerLabel(this, "cg/fgtm01g.png", 0, -66),
			new SpeakerLabel(this, "cg/fgtm01h.png", 0, -66),
			new SpeakerLabel(this, "cg/fgtm01i.png", 0, -66),
			new SpeakerLabel(this, "cg/fgtm01j.png", 0, -66),
			new SpeakerLabel(this, "cg/fgtm02.png", 0, -157),
			new SpeakerLabel(this, "cg/fgtm03a.png", 0, -66),
			new SpeakerLabel(this, "cg/fgtm06a.png", 0, 0),
			new SpeakerLabel(this, "cg/fgtm06b.png", 0, 0),
			new SpeakerLabel(this, "cg/fgtm06c.png", 0, 0),
			new SpeakerLabel(this, "cg/fgtm06d.png", 0, 0),
			new SpeakerLabel(this, "cg/fgtm07a.png", 0, 0),
			new SpeakerLabel(this, "cg/fgtm07b.png", 0, 0),
			new SpeakerLabel(this, "cg/fgtm08.png", 0, -33),
			new SpeakerLabel(this, "cg/fgyk01a.png", 0, -66),
			new SpeakerLabel(this, "cg/fgyk01b.png", 0, -66),
			new SpeakerLabel(this, "cg/fgyk01c.png", 0, -66),
			new SpeakerLabel(this, "cg/fgyk02.png", 0, -33),
			new SpeakerLabel(this, "cg/fgyk03.png", 0, -140),

			new SpeakerLabel(this, "cg/fgms01.png", 0, 0),
			new SpeakerLabel(this, "cg/fgms02.png", 0, 0),
			new SpeakerLabel(this, "cg/fgms03.png", 0, 0),
			new SpeakerLabel(this, "cg/fgms04.png", 0, 0),
			new SpeakerLabel(this, "cg/fgms05.png", 0, 0),
			new SpeakerLabel(this, "cg/fgms06.png", 0, 0),
			new SpeakerLabel(this, "cg/fgms07.png", 0, 0),
			new SpeakerLabel(this, "cg/fgms08.png", 0, 0),
			new SpeakerLabel(this, "cg/fgms09.png", 0, 0),

			new SpeakerLabel(this, "cg/fgms11.png", 0, 0),
			new SpeakerLabel(this, "cg/fgms12.png", 0, 0),
			new SpeakerLabel(this, "cg/fgms13.png", 0, 0),
			new SpeakerLabel(this, "cg/fgms14.png", 0, 0),
			new SpeakerLabel(this, "cg/fgms15.png", 0, 0),
			new SpeakerLabel(this, "cg/fgms16.png", 0, 0),
			new SpeakerLabel(this, "cg/fgms17.png", 0, 0),
			new SpeakerLabel(this, "cg/fgms18.png", 0, 0),
			new SpeakerLabel(this, "cg/fgms19.png", 0, 0),
			new SpeakerLabel(this, "cg/fgms20.png", 0, 0),
			new SpeakerLabel(this, "cg/fgms21.png", 0, 0),
			new SpeakerLabel(this, "cg/fgms22.png", 0, 0),
			new SpeakerLabel(this, "cg/fgms23.png", 0, 0),

			new SpeakerLabel(this, "cg/fgms32.png", -80, 0),
			new SpeakerLabel(this, "cg/fgms33.png", -80, 0),
			new SpeakerLabel(this, "cg/fgms34.png", -80, 0),
			new SpeakerLabel(this, "cg/fgms35.png", -80, 0),
			new SpeakerLabel(this, "cg/fgms36.png", 0, 0),
			new SpeakerLabel(this, "cg/fgms37.png", 0, 0),
			new SpeakerLabel(this, "cg/fgms38.png", 0, 0),
			new SpeakerLabel(this, "cg/fgms39.png", 0, 0),
			new SpeakerLabel(this, "cg/fgms40.png", 0, 0),
			new SpeakerLabel(this, "cg/fgms41.png", 0, 0),
			new SpeakerLabel(this, "cg/fgms42.png", 0, 0),
			new SpeakerLabel(this, "cg/fgms43.png", 0, 0),
			new SpeakerLabel(this, "cg/fgms44.png", 0, 0),
			new SpeakerLabel(this, "cg/fgms45.png", 0, 0),
			new SpeakerLabel(this, "cg/fgms46.png", 0, 0),
			new SpeakerLabel(this, "cg/fgms47.png", 0, 0),
			new SpeakerLabel(this, "cg/fgms48.png", 0, 0),
			new SpeakerLabel(this, "cg/fgms49.png", -80, 0),
			new SpeakerLabel(this, "cg/ktc01_00.png", 0, -188),
			new SpeakerLabel(this, "cg/kuro.png", 0, 0),
			new SpeakerLabel(this, "cg/shget00.png", 0, -192),
			new SpeakerLabel(this, "cg/shget01.png", 0, -192),
			new SpeakerLabel(this, "cg/shget02.png", 0, -192),
			new SpeakerLabel(this, "cg/siro.png", 0, 0),

			new SpeakerLabel(this, "cg/ed/ed1_01.png", 0, 0),
			new SpeakerLabel(this, "cg/ed/ed1_02.png", 0, 0),
			new SpeakerLabel(this, "cg/ed/ed1_03.png", 0, 0),
			new SpeakerLabel(this, "cg/ed/ed1_04.png", 0, 0),
			new SpeakerLabel(this, "cg/ed/ed2_01.png", 0, -40),
			new SpeakerLabel(this, "cg/ed/ed2_02.png", 0, 0),
			new SpeakerLabel(this, "cg/ed/ed3_01.png", 0, 0),
			new SpeakerLabel(this, "cg/ed/ed3_02.png", 0, 0),
			new SpeakerLabel(this, "cg/ed/ed3_03.png", 0, 0),
			new SpeakerLabel(this, "cg/ed/ed3_04.png", 0, 0),
			new SpeakerLabel(this, "cg/ed/ed3_05.png", 0, 0),
			new SpeakerLabel(this, "cg/ed/ed3_06.png", 0, 0),
			new SpeakerLabel(this, "cg/ed/ed3_07.png", 0, 0),
			new SpeakerLabel(this, "cg/ed/ed3_08.png", 0, 0),
			new SpeakerLabel(this, "cg/ed/ed3_09.png", 0, 0),
			new SpeakerLabel(this, "cg/ed/ed3_10.png", 0, 0),
			new SpeakerLabel(this, "cg/ed/ed3_11.png", 0, 0),
			new SpeakerLabel(this, "cg/ed/ed3_12.png", 0, 0),
			new SpeakerLabel(this, "cg/ed/ed3_13.png", 0, 0),
			new SpeakerLabel(this, "cg/ed/ed3_14.png", 0, 0),
			new SpeakerLabel(this, "cg/ed/ed3_15.png", 0, 0),
			new SpeakerLabel(this, "cg/ed/ed4_01.png", 0, 0),
			new SpeakerLabel(this, "cg/ed/ed4_02.png", 0, 0),

			new SpeakerLabel(this, "cg/bg044a.png", 0, -155),
			new SpeakerLabel(this, "cg/bg044ah.png", 0, -155),
			new SpeakerLabel(this, "cg/bg044an1.png", 0, -155),
			new SpeakerLabel(this, "cg/bg044an1h.png", 0, -155),
			new SpeakerLabel(this, "cg/bg044an2.png", 0, -155),
			new SpeakerLabel(this, "cg/bg044ay.png", 0, -155),
			new SpeakerLabel(this, "cg/bg044b.png", 0, -155),
			new SpeakerLabel(this, "cg/bg044bh.png", 0, -155),
			new SpeakerLabel(this, "cg/bg044bn1.png", 0, -155),
			new SpeakerLabel(this, "cg/bg044byh.png", 0, -155),
			new SpeakerLabel(this, "cg/bg044c.png", 0, -155),
			new SpeakerLabel(this, "cg/bg044ch.png", 0, -155),
			new SpeakerLabel(this, "cg/bg044d.png", 0, -155),
			new SpeakerLabel(this, "cg/bg044n1.png", 0, -155),
			new SpeakerLabel(this, "cg/bg044n1h.png", 0, -155),
			new SpeakerLabel(this, "cg/bg044n2.png", 0, -155),
			new SpeakerLabel(this, "cg/bg044y.png", 0, -155),
			new SpeakerLabel(this, "cg/bg044z.png", 0, -155),
			new SpeakerLabel(this, "cg/bg044z1.png", 0, -155),

			new SpeakerLabel(this, "cg/bg144.png", 0, -155),
			new SpeakerLabel(this, "cg/bg144a.png", 0, -155),
			new SpeakerLabel(this, "cg/bg144ah.png", 0, -155),
			new SpeakerLabel(this, "cg/bg144an1.png", 0, -155),
			new SpeakerLabel(this, "cg/bg144an1h.png", 0, -155),
			new SpeakerLabel(this, "cg/bg144an2.png", 0, -155),
			new SpeakerLabel(this, "cg/bg144ay.png", 0, -155),
			new SpeakerLabel(this, "cg/bg144ayh.png", 0, -155),
			new SpeakerLabel(this, "cg/bg144b.png", 0, -155),
			new SpeakerLabel(this, "cg/bg144bn1.png", 0, -155),
			new SpeakerLabel(this, "cg/bg144by.png", 0, -155),
			new SpeakerLabel(this, "cg/bg144d.png", 0, -155),
			new SpeakerLabel(this, "cg/bg144dh.png", 0, -155),
			new SpeakerLabel(this, "cg/bg144n1.png", 0, -155),
			new SpeakerLabel(this, "cg/bg144n1d.png", 0, -155),
			new SpeakerLabel(this, "cg/bg144n2.png", 0, -155),

			new SpeakerLabel(this, "cg/bg244.png", 0, -155),
			new SpeakerLabel(this, "cg/bg244a.png", 0, -155),
			new SpeakerLabel(this, "cg/bg244an1.png", 0, -155),
			new SpeakerLabel(this, "cg/bg244at.png", 0, -155),
			new SpeakerLabel(this, "cg/bg244ay.png", 0, -155),
			new SpeakerLabel(this, "cg/bg244b.png", 0, -155),
			new SpeakerLabel(this, "cg/bg244bm.png", 0, -155),
			new SpeakerLabel(this, "cg/bg244bn1.png", 0, -155),
			new SpeakerLabel(this, "cg/bg244d.png", 0, -155),
			new SpeakerLabel(this, "cg/fgms50.png", 0, 0),
			new SpeakerLabel(this, "cg/fgms51.png", 0, 0),

			new SpeakerLabel(this, "cg/aka.png", 0, 0),
			new SpeakerLabel(this, "cg/bg155.png", 0, -185),
			new SpeakerLabel(this, "cg/bg044bn1h.png", 0, -155),

			new SpeakerLabel(this, "cg/effect/fgky03a_se.png", 0, -192),
			new SpeakerLabel(this, "cg/effect/bg044n1_se.png", 0, -155),
			new SpeakerLabel(this, "cg/effect/bg044_se.png", 0, -155),
			new SpeakerLabel(this, "cg/effect/bg007_se.png", 0, -155),
			new SpeakerLabel(this, "cg/effect/bg051k_se.png", 0, -155),
			new SpeakerLabel(this, "cg/effect/bg024_se.png", 0, -160),
			new SpeakerLabel(this, "cg/effect/bg024y_se.png", 0, -160),
			new SpeakerLabel(this, "cg/effect/bg021b_se.png", 0, -110),
			new SpeakerLabel(this, "cg/effect/bg033y_se.png", 0, -155),
			new SpeakerLabel(this, "cg/effect/bg034_se.png", 0, -125),
			new SpeakerLabel(this, "cg/effect/bg057e_se.png", 0, -185),
			new SpeakerLabel(this, "cg/effect/bg035y_se.png", 0, -155),
			new SpeakerLabel(this, "cg/effect/bg038_se.png", 0, -155),

			new SpeakerLabel(this, "cg/bg014c.png", 0, -110),

			new SpeakerLabel(this, "cg/dummy01.png", 0, 0),
			new SpeakerLabel(this, "cg/dummy02.png", 0, 0), };

	/**
	 * Music paths that are hashed after all the entries. They get lookupIndex indices but no
	 * SpeakerLabel, so getValue and getDefaultValue answer 0 for them. A path's index comes from
	 * its position, so reordering or inserting here changes the index of every later music path.
	 * Adding, removing or reordering entries shifts the entry indices and every music index too.
	 */
	private String[]		bgmFiles	= new String[] { "bgm/BGM30.ogg",
			"bgm/BGM26A.ogg", "bgm/BGM26B.ogg", "bgm/BGM01.ogg",
			"bgm/BGM02A.ogg", "bgm/BGM02C.ogg", "bgm/BGM03A.ogg",
			"bgm/BGM05A.ogg", "bgm/BGM05D.ogg", "bgm/BGM04A.ogg",
			"bgm/BGM06.ogg", "bgm/BGM07B.ogg", "bgm/BGM08C.ogg",
			"bgm/BGM08B.ogg", "bgm/BGM08A.ogg", "bgm/BGM08D.ogg",
			"bgm/BGM14.ogg", "bgm/BGM09A.ogg", "bgm/BGM09B.ogg",
			"bgm/BGM09C.ogg", "bgm/BGM15.ogg", "bgm/BGM10B.ogg",
			"bgm/BGM10.ogg", "bgm/BGM11.ogg", "bgm/BGM16A.ogg",
			"bgm/BGM16C.ogg", "bgm/BGM16B.ogg", "bgm/BGM28.ogg",
			"bgm/BGM29.ogg", "bgm/BGM18A.ogg", "bgm/BGM18B.ogg",
			"bgm/BGM13.ogg", "bgm/BGM17A.ogg", "bgm/BGM25B.ogg",
			"bgm/BGM25A.ogg", "bgm/BGM19.ogg", "bgm/BGM20A.ogg",
			"bgm/BGM20B.ogg", "bgm/BGM21.ogg", "bgm/BGM23.ogg",
			"bgm/BGM24.ogg", "bgm/BGM31.ogg", "bgm/BGM33.ogg",
			"bgm/BGM32A.ogg", "bgm/BGM34.ogg", "bgm/BGM32B.ogg",
			"bgm/BGM02B.ogg",
	};
}

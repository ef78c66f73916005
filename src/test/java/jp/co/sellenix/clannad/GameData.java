package jp.co.sellenix.clannad;

import android.app.Application;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Test data made by the tests: the game's data set as if already downloaded (the files in
 * external storage {@code Android/data/<pkg>/} and the list file {@code list01.txt} naming them in
 * the files dir), tiny PNG images, sounds from the test resources and scripts assembled after
 * the VM's byte code.
 */
public final class GameData {
	/** Name of the first download list once downloaded (string downloadList0 with .org → .txt). */
	public static final String LIST = "list01.txt";
	/** Sound files kept as test resources (made with oggenc): a 0.5 s tone, 60 s of silence (music). */
	public static final String TONE = "/jp/co/sellenix/androidlib/sound/tone_stereo.ogg";
	public static final String MUSIC = "/jp/co/sellenix/clannad/silence60.ogg";

	private static final Map<String, Integer> listed = new LinkedHashMap<>();

	private GameData() {
	}

	/** The game's data folder in (mounted) external storage. */
	public static File dataDir() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final Application app = RuntimeEnvironment.getApplication();
		return new File(Environment.getExternalStorageDirectory(), "Android/data/" + app.getPackageName());
	}

	/** Puts a file into the directory archive and names it in the list file. */
	public static void put(String name, byte[] data) throws IOException {
		write(new File(dataDir(), name), data);
		listed.put(name, data.length);
		final StringBuilder list = new StringBuilder();
		for (Map.Entry<String, Integer> e : listed.entrySet()) {
			list.append(e.getKey()).append(',').append(e.getValue()).append('\n');
		}
		write(new File(RuntimeEnvironment.getApplication().getFilesDir(), LIST), list.toString().getBytes("UTF-8"));
	}

	/** What the start-up and the title read: logos, title images, the title's sound. */
	public static void putTitle() throws IOException {
		putImage("grp/logo_va.png", 16, 16, 0xff0000ff);
		putImage("grp/logo_key.png", 16, 16, 0xff00ff00);
		putImage("sys/title/title01.png", 32, 32, 0xffffffff);
		putImage("sys/title/title.png", 512, 512, 0xff808080);
		put("bgm/bgm30.ogg", resource(MUSIC));
	}

	/** What the ADV scene waits for before it runs a script (textures of the window, icons, cursors). */
	public static void putAdv() throws IOException {
		putImage("sys/cg/adv/KCUR00.png", 256, 64, 0xffffffff);
		putImage("sys/cg/adv/icon_auto.png", 64, 64, 0xffffffff);
		putImage("sys/cg/adv/icon_back_skip.png", 64, 64, 0xffffffff);
		putImage("sys/cg/tex_save.png", 512, 512, 0xff404040);
		putImage("grp/cursor.png", 64, 64, 0xffffffff);
	}

	public static void write(File file, byte[] data) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
	}

	/**
	 * Puts an image of one colour as the game reads it: a release build reads every ".png" as the
	 * ".pt2" of the same name (Texture.loadImage). One tile (width and height powers of two, up to
	 * 512) whose R,G,B,A pixels are an LZ77 stream (token layout in src/main/c/prot.c): one literal
	 * pixel, then matches that repeat it.
	 */
	public static void putImage(String pngName, int width, int height, int argb) throws IOException {
		final ByteArrayOutputStream chunk = new ByteArrayOutputStream();
		chunk.write(3);
		chunk.write(argb >>> 16);
		chunk.write(argb >>> 8);
		chunk.write(argb);
		chunk.write(argb >>> 24);
		for (int left = width * height * 4 - 4; left > 0; left -= 128) {
			final int n = Math.min(128, left);
			chunk.write(0x80 | (n - 3));
			chunk.write(3);
			chunk.write(0);
		}
		final byte[] out = new byte[32 + chunk.size()];
		le(out, 4, width, 2);
		le(out, 6, height, 2);
		out[8] = 1;
		out[9] = 1;
		le(out, 16 + 4, 32, 4);
		le(out, 16 + 8, chunk.size(), 4);
		le(out, 16 + 12, width, 2);
		le(out, 16 + 14, height, 2);
		System.arraycopy(chunk.toByteArray(), 0, out, 32, chunk.size());
		put(pngName.substring(0, pngName.length() - 4) + ".pt2", out);
	}

	private static void le(byte[] b, int at, int v, int bytes) {
		for (int i = 0; i < bytes; i++) {
			b[at + i] = (byte) (v >>> (8 * i));
		}
	}

	/** A test resource's bytes. */
	public static byte[] resource(String path) throws IOException {
		try (InputStream in = GameData.class.getResourceAsStream(path)) {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}

	/**
	 * Script assembler (VM byte code, big-endian, Shift_JIS strings): header (start, type, count,
	 * position = start), label table, code. Commands take their arguments from the stack; push
	 * them in reverse of the VM's pop order (the helpers here do that).
	 */
	public static final class Script {
		static final Charset SJIS = Charset.forName("Shift_JIS");
		private final ByteArrayOutputStream code = new ByteArrayOutputStream();
		private final List<Integer> labels = new ArrayList<>();
		/** Places where a label's code offset is patched in: {at, label}. */
		private final List<int[]> fixups = new ArrayList<>();
		private final int count;

		public Script(int count) {
			this.count = count;
		}

		/** Code offset of the next instruction (relative to the code start). */
		public int here() {
			return code.size();
		}

		/** Defines label n at the current offset (labels are numbered 0..n). */
		public Script label(int n) {
			while (labels.size() <= n) {
				labels.add(-1);
			}
			labels.set(n, here());
			return this;
		}

		public Script op(int op) {
			code.write(op);
			return this;
		}

		public Script pushInt(int v) {
			code.write(0xf0);
			code.write(0);
			code.write(5);
			code.write(1);
			int32(v);
			return this;
		}

		public Script pushStr(String s) {
			final byte[] b = s.getBytes(SJIS);
			code.write(0xf0);
			code.write((3 + b.length) >> 8);
			code.write((3 + b.length) & 0xff);
			code.write(2);
			code.write(b.length >> 8);
			code.write(b.length & 0xff);
			code.write(b, 0, b.length);
			return this;
		}

		/** PUSH of the offset of label n (patched in build), for IF/JUMP/MSG/MSGSEL targets. */
		public Script pushLabel(int n) {
			fixups.add(new int[] { here() + 4, n });
			return pushInt(0);
		}

		/** Pushes a variable's value: type 3 int var, 4 string var, 5 global (SaveData.fileUsed). */
		public Script pushVar(int type, int index) {
			pushInt(index);
			code.write(0xf0);
			code.write(0);
			code.write(1);
			code.write(type);
			return this;
		}

		/** Stores the value on top of the stack (POP): type 3/4/5 as in pushVar. */
		public Script store(int type, int index) {
			return pushInt(index).pushInt(type).op(0xa2);
		}

		/** SPD/text marker with its id. */
		public Script marker(int id) {
			code.write(0xf1);
			code.write(0);
			code.write(4);
			int32(id);
			return this;
		}

		/** IF: jumps to label n when the value on the stack is 0. */
		public Script ifZero(int n) {
			return pushLabel(n).op(0xa3);
		}

		public Script jump(int n) {
			return pushLabel(n).op(0x0d);
		}

		/** MSGSTART: opens the message window (before the first msg). */
		public Script msgStart() {
			return op(0x11);
		}

		/** MSG then MSGWAITBUTTON: shows a message (name may be "") on a new page and waits for the user. */
		public Script msg(String name, String text) {
			return msg(name, text, 0).op(0x12);
		}

		/** MSG alone: append 0 starts a new page, 1 adds the text to the page shown. */
		public Script msg(String name, String text, int append) {
			pushStr(text).pushStr(name);
			// end offset of the MSG instruction: this push, the flag push and the op
			return pushInt(here() + 17).pushInt(append).op(0x10);
		}

		/** MSGSEL: choices jumping to the given labels; no time-out, default 0. */
		public Script select(String[] texts, int[] toLabels) {
			for (int i = texts.length - 1; i >= 0; i--) {
				pushStr(texts[i]).pushLabel(toLabels[i]);
			}
			return pushInt(texts.length).pushInt(0).pushInt(0).op(0x1f);
		}

		public Script cgLoad(int no, String file) {
			return pushStr(file).pushInt(no).op(0x20);
		}

		public Script cgFade(int no, int time) {
			return pushInt(time).pushInt(no).op(0x23);
		}

		public Script cgDel(int no) {
			return pushInt(no).op(0x24);
		}

		public Script bgmPlay(String file) {
			return pushInt(0).pushInt(0).pushStr(file).op(0x30);
		}

		/** CGEFFECT: commits the prepared planes through effect type (1 fade .. 7 flash). */
		public Script cgEffect(int cg, int type, int time, int style, int amount, int offset) {
			return pushInt(offset).pushInt(amount).pushInt(style).pushInt(time).pushInt(type).pushInt(cg).op(0x25);
		}

		public Script shake(int mode, int amount, int time) {
			return pushInt(time).pushInt(amount).pushInt(mode).op(0x40);
		}

		/** VIBRATION for the given time (when the vibration setting is on). */
		public Script vibration(int time) {
			return pushInt(0).pushInt(time).op(0x41);
		}

		public Script eventExec(int event, int arg) {
			return pushInt(arg).pushInt(event).op(0x4b);
		}

		public Script farCall(String file, int label) {
			return pushInt(label).pushStr(file).op(0x09);
		}

		public Script farJump(String file, int label) {
			return pushInt(label).pushStr(file).op(0x0e);
		}

		public Script wait(int time) {
			return pushInt(0).pushInt(time).op(0x0f);
		}

		private void int32(int v) {
			code.write(v >>> 24);
			code.write(v >>> 16);
			code.write(v >>> 8);
			code.write(v);
		}

		public byte[] build() {
			final int start = 16 + 4 * labels.size();
			final byte[] body = code.toByteArray();
			for (int[] f : fixups) {
				put32(body, f[0], labels.get(f[1]));
			}
			final byte[] out = new byte[start + body.length];
			out[0] = (byte) (start >> 8);
			out[1] = (byte) start;
			put32(out, 4, count);
			put32(out, 8, start);
			for (int i = 0; i < labels.size(); i++) {
				put32(out, 16 + 4 * i, labels.get(i));
			}
			System.arraycopy(body, 0, out, start, body.length);
			return out;
		}

		private static void put32(byte[] b, int at, int v) {
			b[at] = (byte) (v >>> 24);
			b[at + 1] = (byte) (v >>> 16);
			b[at + 2] = (byte) (v >>> 8);
			b[at + 3] = (byte) v;
		}
	}

	/** The config screen's textures (sys/cg/config: bars, cover, page and window art). */
	public static void putConfig() throws IOException {
		for (String n : new String[] { "bar", "blackcover", "main_default", "main_text", "main_auto", "main_vol",
				"main_sys", "win_skip", "win_textsize", "win_wincolor", "win_textcolor", "win_drag", "win_vib",
				"win_textspeed", "win_vol", "win_waittime", "win_font" }) {
			putImage("sys/cg/config/tex_" + n + ".png", 64, 64, 0xff808080);
		}
	}

	/**
	 * The system save advsys.dat as the app reads it at start, through the app's own SaveData
	 * (read here, so a missing file starts from the defaults); change it and call writeFile().
	 */
	static jp.co.sellenix.advsys.save.SaveData systemSave() {
		dataDir();
		jp.co.sellenix.androidlib.AppState.init(RuntimeEnvironment.getApplication());
		final jp.co.sellenix.advsys.save.SaveData save = jp.co.sellenix.advsys.save.SaveData.getInstance();
		save.readFile();
		return save;
	}

	/**
	 * Rewrites the list file with each listed file's MD5 as the third field, as the server's lists
	 * give it (the data check at a start after an abnormal exit compares them).
	 */
	static void listWithMd5() throws Exception {
		final StringBuilder list = new StringBuilder();
		for (Map.Entry<String, Integer> e : listed.entrySet()) {
			final byte[] md5 = java.security.MessageDigest.getInstance("MD5")
					.digest(java.nio.file.Files.readAllBytes(new File(dataDir(), e.getKey()).toPath()));
			list.append(e.getKey()).append(',').append(e.getValue()).append(',')
					.append(String.format("%032x", new java.math.BigInteger(1, md5))).append('\n');
		}
		write(new File(RuntimeEnvironment.getApplication().getFilesDir(), LIST), list.toString().getBytes("UTF-8"));
	}
}

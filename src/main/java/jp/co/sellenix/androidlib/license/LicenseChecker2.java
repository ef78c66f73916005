/*
 * Runs a license check as a state machine kept in the static state2 and the inherited state, with
 * one step per call to check(). A table.dat file that validates against salted hashes of the
 * device model and a date makes the check pass at once. Otherwise a start dialog leads to a login
 * page opened in the browser. The browser's VIEW callback reaches handleViewIntent through
 * checkActivity or checkIntent, and its auth id is stored in preferences. The license is then
 * downloaded, written to table.dat and checked again. The dialog listeners in this package move
 * the state on when buttons are pressed or dialogs close, and isAuthorized reads the result.
 */
package jp.co.sellenix.androidlib.license;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class LicenseChecker2 extends LicenseChecker {
	/**
	 * True only for state2 8 (stored license validated) or 1 (server message shown and closed, or
	 * there was none).
	 */
	public static final boolean isAuthorized() {
		return (state2 == 8 || state2 == 1);
	}

	// ソルトを付けてハッシュ化し、16進文字列で返す
	private static final String hash(final String target, final boolean sha) {
		final String salt = "aYO4UHd99U1HLzFj";

		String message = new StringBuilder(String.valueOf(target)).append(salt).toString();
		try {
			MessageDigest md = MessageDigest.getInstance(sha ? "SHA-1" : "MD5");
			// ISO-8859-1 encodes every char as one byte, so message.length() equals the byte count
			// passed here.
			md.update(message.getBytes("iso-8859-1"), 0,
					message.length());

			byte[] digest = md.digest();
			message = "";
			for (int i = 0; i < digest.length; i++) {
				// %02x keeps leading zeros and prints a negative byte as unsigned, so byte 10
				// gives "0a" and byte -1 gives "ff".
				message = new StringBuilder(message).append(String.format("%02x", digest[i])).toString();
			}
		} catch (Exception e) {
			message = null;
		}

		return message;
	}

	/**
	 * Returns the body decoded as Shift_JIS, using 10-second connect and read timeouts. It gives
	 * null on a non-200 status or any exception, and an empty string when the declared length is
	 * 1024 bytes or more.
	 */
	private static final String httpGet(final String uri) {
		String ret = null; 

		try {
			URI urI = new URI(uri);
			HttpClient client = new DefaultHttpClient();
			HttpParams params = client.getParams();
			HttpConnectionParams.setConnectionTimeout(params, 10000); // 10 second
			HttpConnectionParams.setSoTimeout(params, 10000);// 10 second
			HttpGet get = new HttpGet(urI);
			HttpResponse response = client.execute(get);
			int resCode = response.getStatusLine().getStatusCode();
			if (resCode != HttpStatus.SC_OK) {
				return null;
			}

			ret = "";
			byte[] buffer = new byte[1024];
			// An unknown length (-1) skips the loop, and new String with length -1 then throws, so
			// the method returns null.
			int length = (int) response.getEntity().getContentLength();
			InputStream stream = response.getEntity().getContent();
			int p = 0;
			// バッファに収まる応答のみ読み込む
			if (length < buffer.length) {
				int rest = length;
				while (rest > 0) {
					int read = stream.read(buffer, p, buffer.length - p);
					p += read;
					rest -= read;
				}
				ret = new String(buffer, 0, length, "Shift_JIS");
			}
		} catch (Exception e) {
			ret = null;
		}

		return (ret);
	}

	/**
	 * False for a null context; otherwise true only when an active network exists and reports
	 * itself connected.
	 */
	public static final boolean isNetworkAvailable(final Context context) {
		boolean rc = false;
		if (context == null) {
			return (false);
		}

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		rc = (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo()
				.isConnected());

		return (rc);
	}

	/**
	 * The base class gets nulls here, so the inherited context has to be set before checkPackage
	 * or check dereference it.
	 */
	protected LicenseChecker2() {
		super(null, null);
	}

	@Override
	public final void checkPackage() {
		super.checkPackage();

		PackageManager pm = context.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_PERMISSIONS);
			String[] permissions = pi.requestedPermissions;
			String permission;
			for (int i = 0; i < permissions.length; i++) {
				permission = permissions[i];
				permission.indexOf("CHECK_LICENSE");
			}
		} catch (PackageManager.NameNotFoundException e) {
		}

		if (eventMode) {
			debugLog += "Checker: EventMode Flag ON！！\n";
		}
	}

	private boolean handleViewIntent(Intent intent) {
		boolean ready = false;

		if (intent == null) {
			return (ready);
		}
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			String data = intent.getDataString();
			if (data != null && !"".equals(data)) {
				if (data.startsWith("http")) {
					if (state2 == 0) {
						state2 = 5;
					}
					statusMessage = data;
					state2 = 6;
					ready = true;
				}
				return (ready);
			}
		}
		if (state2 < 5) {
			return (ready);
		}
		if (state2 == 1 || state2 == 8) {
			return (ready);
		}
		state2 = 2;
		state = 30;
		message = "ライセンス認証に失敗しました";

		return (ready);
	}

	/**
	 * Holds dialog text, and in state2 6 the callback URL received from the browser.
	 */
	public String statusMessage;
	private String signature2;
	/**
	 * Parsed from the download response and shown in a dialog when state2 reaches 8.
	 */
	public String serverTitle;
	public String serverMessage;
	private int licenseId;
	private boolean refreshTable;
	/**
	 * Holds the login page opened in state2 5, or the url= value from the download response that
	 * the dismiss listeners open.
	 */
	public String url;
	/**
	 * Holds the start dialog; onDismiss, canResumeChecking and releaseResources all set it back to
	 * null.
	 */
	public AlertDialog dialog;

	/**
	 * Static, so it is shared with the listeners. Values: 0 initial, 3 waiting at the start
	 * dialog, 4 start pressed, 5 browser opened, 6 callback received, 7 download, 8 license valid,
	 * 9 failed with message, 1 authorized end, 2 failed end.
	 */
	public static int state2 = 0;

	/**
	 * The token is the salted SHA-1 of result plus the model, followed by result plus the
	 * URL-encoded model. For example, result "X" and model "A 1" give sha1hex("XA 1"+salt) +
	 * "XA+1". A failed fetch sets state2 9 and returns false.
	 */
	private boolean requestLogin(final Context context, final int cid) {
		boolean rc = true;

		getAuthId(context);
		String result = httpGet(new StringBuilder("http://sp.license-service.example/d/license/licensedt.php").toString());
		if (result == null) {
			state2 = 9;
			statusMessage = "ライセンス認証に失敗しました。時計設定およびインターネット接続を確認してください。";
			url = "";
			rc = false;
		} else {
			String enc1 = new StringBuilder().append(result).toString();
			String enc2 = new StringBuilder().append(result).toString();
			try {
				enc1 = new StringBuilder(enc1).append(
						URLEncoder.encode(Build.MODEL, "Shift_JIS")).toString();
				enc2 = new StringBuilder(enc2).append(Build.MODEL).toString();
			} catch (UnsupportedEncodingException e) {
			}
			String token = new StringBuilder(String.valueOf(hash(enc2, true))).append(enc1).toString();

			statusMessage = "";
			url = new StringBuilder("http://sp.license-service.example/d/license/index.php?cid=").append(cid).append("&login=1&token=").append(token).append("&sign=").append(signature2).toString();
		}

		return (rc);
	}

	/**
	 * An empty or failed response sets state2 9, removes the saved authid and deletes table.dat.
	 * Otherwise the lic=, title=, msg= and url= lines are parsed, and lic is saved only when check
	 * is false. Any exception leaves rc false, but fields already assigned keep their new values.
	 */
	private boolean downloadLicense(final Context context, final boolean check) {
		boolean rc = false;

		int ver = getVersionCode(context);
		String system = getAuthId(context);
		String result = httpGet(new StringBuilder("http://sp.license-service.example/d/license/licensedl.php?").append("cid=").append(licenseId).append("&ver=").append(ver).append("&token=").append(system).toString());
		if (result == null || "".equals(result)) {
			state2 = 9;
			statusMessage = "ライセンス認証に失敗しました。";
			url = "";
			SharedPreferences pref = context.getSharedPreferences(
					"jp.co.sellenix.mottosp", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.remove("authid");
			editor.commit();
			context.deleteFile("table.dat");
		} else {
			try {
				// For the body "lic=ABC\ntitle=T\nmsg=\nurl=\n", lic becomes "ABC" and
				// serverMessage becomes "", so check shows no server dialog.
				String lic = result.substring(result.indexOf("lic=") + 4);
				int end = lic.indexOf("\n");
				lic = lic.substring(0, end);

				serverTitle = result.substring(result.indexOf("title=") + 6);
				end = serverTitle.indexOf("\n");
				serverTitle = serverTitle.substring(0, end);

				serverMessage = result.substring(result.indexOf("msg=") + 4);
				end = serverMessage.indexOf("\n");
				serverMessage = serverMessage.substring(0, end);

				url = result.substring(result.indexOf("url=") + 4);
				end = url.indexOf("\n");
				url = url.substring(0, end);

				if (!check) {
					// ダウンロードしたライセンス情報を保存
					Date now = new Date();
					SimpleDateFormat sdf2 = new SimpleDateFormat("yyMMddHHmm");
					FileOutputStream fos = context.openFileOutput("table.dat",
							Context.MODE_PRIVATE);
					PrintWriter pw = new PrintWriter(new OutputStreamWriter(
							fos, "Shift_JIS"));
					// The 10-digit yyMMddHHmm stamp added here is what readStoredLicense reads
					// back as everything from index 86.
					pw.append(new StringBuilder(lic).append(sdf2.format(now)).toString());
					pw.close();
				}

				rc = true;

			} catch (IOException e) {

			} catch (Exception e) {

			}
		}

		return (rc);
	}

	@Override
	public final int getStatus() {
		return (2);
	}

	@Override
	public final synchronized void check() {
		// 処理中か調べ、状態を更新してロック
		if (state <= 1) {
			state = 1;

			// 状態変化チェック
			int prstate = state2;

			Context context  = this.context;

			while (true) {
				String auth = null;
				String lic = null;

				// 処理分岐
				switch (state2) {
				case 0:
					// 初期状態
					lic = readStoredLicense(context);
					state2 = 3;
					if (lic != null && !"".equals(lic)) {
						state2 = 8;
						if (isNetworkAvailable(context)) {
							// ライセンスのアップデート 戻り値は無視
							downloadLicense(context, true);
						}
					}
					if (state2 == 3) {
						statusMessage = "ライセンス情報の更新を行います。\n"
						+ "インターネットに接続されていることを確認し、「開始」を押してください。";
						url = "";
					}
					break;
				case 1:
					// The authorized end state; canUseNormally then returns true.
					state = 50;
					break;
				case 2:
					state = 40;
					break;
				// StartClickListener sets 4. Success leaves 5 so the browser opens below, and
				// failure jumps to case 7 through continue.
				case 4:
					state2 = 5;
					statusMessage = "";
					url = "";
					if (!requestLogin(context, licenseId)) {
						state2 = 7;
						continue;
					}
					break;
				// Keeps the last path segment of the callback URL, without its query:
				// ".../abc?x=1" gives "abc". It is stored only if its first 32 characters equal
				// the salted MD5 of the rest. A URL that is empty or contains index.php leaves
				// state2 at 6.
				case 6:
					if (statusMessage != null && !statusMessage.equals("")
							&& statusMessage.indexOf("index.php") == -1) {
						String u = statusMessage;
						if (u != null) {
							auth = u.substring(u.lastIndexOf("/") + 1);
							if (auth.indexOf("?") != -1) {
								auth = auth.substring(0, auth.indexOf("?"));
							}
							String md5 = auth.substring(0, 32);
							String md5Check = hash(auth.substring(32), false);
							if (md5Check.equals(md5)) {
								SharedPreferences pref = context.getSharedPreferences(
										"jp.co.sellenix.mottosp", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = pref.edit();
								editor.putString("authid", auth);
								editor.commit();
							}
						}
						
						state2 = 7;
					} else {
						break;
					}
					// 受信後はそのままライセンスの取得へ進む
				case 7:
					{
					state2 = 9;
					statusMessage = "ライセンス認証に失敗しました。インターネット接続、または時計設定を確認してください。";
					String useLogin = getAuthId(context);
					if (useLogin == null || "".equals(useLogin)) {
						break;
					}
					if (downloadLicense(context, false)) {
						lic = readStoredLicense(context);
						if (lic != null && !"".equals(lic)) {
							state2 = 8;
						}
					}
					break;
				}
				default:
					break;
			} // switch

				// 状態変化が発生した場合、何らかの処理が必要
				if (prstate != state2) {
					// Replaces any earlier start dialog; this is the dialog that onDismiss
					// compares against.
					if (state2 == 3) {
						// ダイアログを描画して状態を待つ
						if (dialog != null) {
							dialog.dismiss();
							dialog = null;
						}
						dialog = new AlertDialog.Builder(this.context).setCancelable(false)
								.setTitle("確認")
								.setMessage(statusMessage)
								.setPositiveButton("開始", new StartClickListener(this))
								.setNegativeButton("中止", new CancelClickListener(this)).create();
						dialog.setOnDismissListener(this);
						dialog.show();
					} else if (state2 == 5) {
						// Opens the login page; the app comes back through a VIEW intent handled
						// by handleViewIntent.
						Uri	uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						this.context.startActivity(intent);
					} else if (state2 == 9) {
						// With no message the check fails at once. Otherwise a close dialog is
						// shown, and its dismiss listener sets the failed end state.
						if (statusMessage == null || "".equals(statusMessage)) {
							state = 40;
							state2 = 2;
						} else {
							// ダイアログを描画して状態を待つ
							AlertDialog messageDialog = new AlertDialog.Builder(this.context).setCancelable(false)
									.setTitle("確認")
									.setMessage(
											statusMessage)
									.setPositiveButton("閉じる", new CloseClickListener(this))
									.create();
							messageDialog.setOnDismissListener(new UrlDismissListener(this));
							messageDialog.show();
						}
					} else if (state2 == 8) {
						// With no server message this goes straight to 1, and the next call sets
						// state 50.
						if (serverMessage == null || "".equals(serverMessage)) {
							state2 = 1;
						} else {
							// ダイアログを描画して状態を待つ
							AlertDialog messageDialog = new AlertDialog.Builder(this.context).setCancelable(false)
									.setTitle(serverTitle)
									.setMessage(serverMessage)
									.setPositiveButton("閉じる", new NoOpClickListener(this)).create();
							messageDialog.setOnDismissListener(new RetryDismissListener(this));
							messageDialog.show();
						}
					}
				}
				break;
			} // while
		}

		// Cleared on every call, including when the state guard skipped the work.
		busy = false;
	}

	@Override
	public final boolean canUseNormally() {
		// 正常動作を許可するかどうか
		return (state >= 30);
	}

	@Override
	protected final boolean isOnlineReady() {
		// A browser step still pending when this is asked is given up as failed.
		if (state2 == 5) {
			busy = false;
			state2 = 2;
			state = 30;
			message = "ライセンス認証に失敗しました";
		}
		return (state >= 30);
	}

	@Override
	protected final boolean canStartChecking() {
		// 登録確認を開始してよいか
		return (true);
	}

	@Override
	protected final boolean checkActivity(Activity activity) {
		// The guard ignores VIEW intents before the start prompt (state2 below 3).
		if (state2 >= 3) {
			handleViewIntent(activity.getIntent());
		}
		return (state >= 30);
	}

	@Override
	protected final boolean checkIntent(Intent intent) {
		if (state2 >= 3) {
			handleViewIntent(intent);
		}
		return (state >= 30);
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		if (progressDialog == dialog) {
			synchronized (this) {
				if (state2 == 3) {
					// 解除された
					state = 30;
					state2 = 2;
				}
				progressDialog = null;
			}
		} else if (LicenseChecker2.this.dialog == dialog) {
			synchronized (this) {
				if (state2 == 3) {
					// 解除された
					state2 = 2;
					state = 30;
				}
				LicenseChecker2.this.dialog = null;
			}
		}
	}

	@Override
	protected final boolean canResumeChecking() {
		// 中断されたチェックを再開できるかどうか
		if (state2 == 3) {
			synchronized (this) {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				state2 = 0;
				state = -1;
				busy = false;
			}
		}
		return (true);
	}

	@Override
	protected final boolean releaseResources() {
		boolean rc = true;

		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

		return (rc);
	}

	/**
	 * Returns -1 when the package cannot be found.
	 */
	private static int getVersionCode(final Context context) {
		int versionCode = -1;
		try {
			String pkgName = context.getPackageName();
			versionCode = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_META_DATA).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return (versionCode);
	}

	/**
	 * Reads up to 256 bytes. Offsets: 0-5 date, 6-13 authCode, 14-21 returned value, 22-53 MD5 of
	 * the model, 54-85 MD5 of chars 0-53, and the rest the write stamp. The value is returned only
	 * when both hashes match and authCode, read as yyyyMMdd, is after today.
	 */
	private String readStoredLicense(final Context context) {
		String ret = null;

		String device = Build.MODEL;
		String lic = null;
		byte buf[] = new byte[256];
		try {
            // テーブルの読み込み
            InputStream stream = context.openFileInput("table.dat");
            int length = stream.read(buf);
        	lic = new String(buf, 0, length);
		} catch (FileNotFoundException e) {
			return (ret);
		} catch (IOException e) {
			return (ret);
		}
		String authDate;
		String authCode;
		String hash;
		String hash2;
		String hash3;
		String timestamp;
		try {
			authDate = lic.substring(0, 6);
			authCode = lic.substring(6, 14);
			hash = lic.substring(14, 22);
			hash2 = lic.substring(22, 54);
			hash3 = lic.substring(54, 86);
			timestamp = lic.substring(86);
		} catch (Exception e) {
			return (ret);
		}
		// A file whose stamp is later than now is deleted. If either number fails to parse, t
		// becomes 0 against t2 of at least 1, so the file is deleted too. Otherwise the stamp is
		// rewritten with the current time.
		if (refreshTable == true) {
			Date now = new Date();
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyMMddHHmm");

			int t = 0;
			int t2 = 1;
			try {
				t = Integer.parseInt(sdf2.format(now));
				t2 = Integer.parseInt(timestamp);
			} catch (Exception e2) {
				t = 0;
			}
			if (t < t2) {
				// 不正なライセンス
				context.deleteFile("table.dat");
				return (ret);
			}
			// 現在時刻でテーブルを書き直す
			try {
				lic = new StringBuilder(authDate).append(authCode)
						.append(hash).append(hash2).append(hash3)
						.toString();
				lic = new StringBuilder(lic).append(
						sdf2.format(now))
						.toString();
				FileOutputStream fos = context.openFileOutput("table.dat",
						Context.MODE_PRIVATE);
				PrintWriter pw = new PrintWriter(new OutputStreamWriter(
						fos, "Shift_JIS"));
				pw.append(lic);
				pw.close();

			} catch (IOException e) {
				return (ret);
			}
		}

		// 保存されたライセンス情報の正当性チェック
		String deviceHash = hash(device, false);
		// Covers date, authCode, value and device hash, so changing any of them breaks hash3.
		String licHash = hash(lic.substring(0, 54), false);
		if (!deviceHash.equals(hash2)) {
			return (ret);
		}
		if (!licHash.equals(hash3)) {
			return (ret);
		}
		Date now = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyyMMdd");
		int today = Integer.parseInt(sdf.format(now));
		if (Integer.parseInt(authCode) > today) {
			ret = hash;
		} else {
			ret = null;
		}
		return (ret);
	}

	/**
	 * Layout: chars 0-31 are the salted MD5 of everything after them, chars 32-63 are the salted
	 * MD5 of the model, then the payload. Null is returned unless the id is longer than 64
	 * characters and both checks pass, so an id saved on another model is rejected.
	 */
	public static String getAuthId(final Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				"jp.co.sellenix.mottosp", Context.MODE_PRIVATE);

		// ログイン済みか調べる
		String device = Build.MODEL;
		String hash = hash(device, false);
		String authid = pref.getString("authid", "");
		if (authid.length() > 64) {
			String authidCheck = hash(authid.substring(32), false);
			if (authidCheck.equals(authid.substring(0, 32))) {
				if (authid.substring(32, 64).
						equals(hash)) {
					return (authid);
				}
			}
		}
		return (null);
	}
}

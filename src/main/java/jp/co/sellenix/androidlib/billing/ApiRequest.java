/*
 * Sends an HTTP GET to a server and splits the reply into a command, a status and a body for a
 * subclass. A subclass builds the full query URL and calls execute, which downloads the reply
 * through fetch, parses it and hands the parts to onResult. Callers watch isDone, isFailed and
 * message while that runs. failed is only ever set by execute, never cleared by it, so reset is
 * needed before each new request.
 */
package jp.co.sellenix.androidlib.billing;

import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * サーバへの問い合わせを行う
 */
public abstract class ApiRequest {
	protected String url = null;
	protected int cid = -1;
	/**
	 * Receive buffer handed to every fetch of this request; its 1024-byte size bounds the replies
	 * that fetch copies into it.
	 */
	private byte[] buffer = null;
	protected String message = null;
	protected boolean done = false;
	protected boolean failed = false;

	public ApiRequest( String targetUrl ) {
		this.url = new String( targetUrl );
		this.buffer = new byte[1024];
		this.message = new String();
		this.done = false;
		this.failed = false;
	}

	/**
	 * 指定されたURLからダウンロードする
	 * @param url ダウンロードURLデータ
	 * @param buffer 受信データ
	 * @return ダウンロードした文字列
	 */
	private static String fetch( String url, byte[] buffer ) {
		InputStream in = null;
		try {
			URI uri = new URI( url );
			HttpClient client = new DefaultHttpClient();
			HttpParams httpParams = client.getParams();
			// Both the connect timeout and the read timeout are 10000 ms, so a server that stays
			// silent fails the request after about ten seconds.
			HttpConnectionParams.setConnectionTimeout( httpParams, 10000 );
			HttpConnectionParams.setSoTimeout( httpParams, 10000 );

			// リクエストの実行
			HttpResponse response = client.execute( new HttpGet( uri ) );
			// Any HTTP status other than 200 returns null, so execute reports it the same way as a
			// network failure.
			if( response.getStatusLine().getStatusCode() != HttpStatus.SC_OK ) {
				return null;
			}
			String data = "";

			// ダウンロード開始
			int amount = 0;
			int len = (int)response.getEntity().getContentLength();

			in = response.getEntity().getContent();
			if( len < buffer.length ) {
				// 繰り返して全データを読み込む
				int rest = len;
				// read may return fewer bytes than asked, so the loop keeps reading at offset
				// amount until the declared length is in the buffer.
				while( rest > 0 ) {
					int readed = in.read( buffer, amount, buffer.length - amount );
					amount += readed;
					rest -= readed;
				}
				data = new String( buffer, 0, len );
			}

			return data;
		} catch( Exception ex ) {
			// ダウンロード失敗
			return null;
		} finally {
			if( in != null ) {
				try {
					in.close();
				} catch( Exception ex ) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * @brief HTTP通信処理結果を親に通知する
	 * @param inCmd サーバから受けたコマンド コマンド受信に失敗したら0になる
	 * @param inStat サーバから受けたステータス
	 * @param inResult サーバから受けたメッセージ本文
	 */
	protected abstract void onResult( int inCmd, String inStat, String inResult );

	/**
	 * サーバにリクエストを送って結果を解析する
	 */
	protected void execute( String request ) {
		if( request != null ) {
			// done is cleared before the blocking fetch and set again only at the end, so a
			// polling caller sees false for the whole call.
			this.done = false;
			String result = fetch( request, this.buffer );

			int cmd = 0;
			String stat = "OK";
			if( result == null ) {
				// ネットワーク接続に失敗した場合
				this.message = "接続に失敗しました。";
				this.failed = true;
			} else {
				// Expected layout is a command line, then a line starting with stat=, then the
				// body; for "OK\nstat=OK\nbody" the separator is 2, the status is read from index
				// 8 up to the newline at 10, and the body starts at index 11.
				int commandSeparator = result.indexOf( "\n" );
				if( commandSeparator == -1 ) {
					// コマンドが含まれていないので処理を無視する
					cmd = 0;
					stat = "NG";
					this.failed = true;
					this.message = "無効なレスポンスです。";
					onResult( cmd, stat, "" );
				} else {
					// コマンドを抽出する
					String command = result.substring( 0, commandSeparator );
					commandSeparator += 1;

					// ステータスを抽出する（2行目の先頭にある前提）
					if( result.indexOf( "stat=", commandSeparator ) == -1 ) {
						// ステータスコードが含まれていない
						stat = null;
						this.failed = true;
						this.message = "無効なレスポンスです。";
					} else {
						int statusMarker = commandSeparator + 5;
						int commandEnd = result.indexOf( "\n", statusMarker );
						stat = result.substring( statusMarker, commandEnd );
						commandSeparator = commandEnd + 1;
					}

					// Only the exact command text OK maps to 1; any other first line, such as NG,
					// gives 0.
					cmd = ( command.equals( "OK" ) ) ? 1 : 0;
					onResult( cmd, stat, result.substring( commandSeparator ) );
				}
			}

			this.done = true;
		}
	}

	/**
	 * Restores the values the constructor set, including cid -1, so the next execute starts with
	 * failed false.
	 */
	public final void reset() {
		this.cid = -1;
		this.done = false;
		this.failed = false;
		this.message = "";
	}

	public final boolean isDone() {
		return this.done;
	}

	public final boolean isFailed() {
		return this.failed;
	}
}

/*
 * String helpers for resource paths: one rebuilds a path without its second-to-last segment, and
 * the other joins a base directory and a relative name with exactly one separator between them.
 */
package jp.co.sellenix.androidlib.c;

import java.io.File;
import java.util.regex.Pattern;

import jp.co.sellenix.androidlib.util.Logger;

/*
 * パス文字列の処理
 */
public final class PathSanitizer
{
    /**
     * 後ろから2番目のトークンを取り除いたパスを返す
     * @param path 変換するパス
     */
    public static String applicationPath(String path)
    {
        String result = "";

        if (path != null)
        {
            String[] tokens = path.split("/");

            Pattern num = Pattern.compile("[0-9]+"); // 正規表現でマッチする

            // For "a/b/v12/file.dat" the result is "a/b/file.dat"; the dropped segment must
            // contain a digit somewhere, or null is returned, and a null path gives an empty
            // string.
            for (int iter = tokens.length - 1; iter >= 0; iter--)
            {
                // 最後のトークンはファイル名
                if (iter == tokens.length - 1)
                {
                    result = tokens[iter] + result; // ファイル名そのまま追記
                }
                // 後ろから2番目のトークンは連結しない
                else if (iter == tokens.length - 2)
                {
                    if (!num.matcher(tokens[tokens.length - 2]).find())
                    {
                        Logger.debug("リストファイルに登録されているダウンロードファイル名の記載方法がただしくありません");
                        return null;
                    }
                }
                else
                {
                    // それ以外はディレクトリとして前に連結する
                    result = tokens[iter] + "/" + result;
                }
            }
        }

        Logger.debug("DoenLoadTask::applicationPath() :" + result);
        return result;

    }

    public static String join(String basePath, String rest) {
        if (basePath == null) basePath = "";
        if (rest == null) rest = "";
        
        // join("/sdcard", "/a") gives "/sdcard/a"; a null part counts as empty, and a leading
        // separator on rest is removed even when basePath is empty.
        if (basePath.length() > 0 && basePath.charAt(basePath.length()-1) != File.separatorChar)
            basePath += File.separatorChar;
        
        if (rest.length() > 0 && rest.charAt(0) == File.separatorChar)
            rest = rest.substring(1);
            
        return basePath + rest;
    }

}

/*
 * Feeds a list of SelectEntry rows to the directory selection screen's list view, choosing a
 * layout from each entry's type. Type 0 is the current-path header and type 1 the parent-directory
 * row. Types 2 and 3 share the entry layout and differ only in icon. getItemViewType returns the
 * type, so the list recycles views only between rows of the same type.
 */
package jp.co.sellenix.advsys.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Vector;

import jp.co.sellenix.androidlib.DrawableIds;
import jp.co.sellenix.androidlib.LayoutIds;
import jp.co.sellenix.androidlib.ViewIds;

final class DirectoryListAdapter extends BaseAdapter {

    /**
     * directory supplies the inflater, the resources and the currentPath used when filling rows.
     */
    final SelectDirectory directory; // 外部クラス参照
    /**
     * A raw Vector expected to hold only SelectEntry objects; getItemViewType, getView and
     * isEnabled cast each element.
     */
    private Vector entries;

    /**
     * コンストラクタ
     *
     * @param directory ディレクトリ選択画面
     * @param entries エントリーリスト
     */
    public DirectoryListAdapter(SelectDirectory directory, Vector entries) {
        super();
        this.directory = directory;
        this.entries = entries;
    }

    /**
     * すべてのアイテムが選択可能か否かを返す。<p>
     * このアダプタでは、アイテムの一部は選択不可能なので、常に<b>false</b>を返す。<p>
     * ※ このメソッドを実装しないと、リスト内のすべてのアイテムがクリック可能となってしまう。<p>
     *
     * @return 選択可能な場合は<b>true</b>
     */
    public final boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * 表示対象となるすべてのアイテムの数を返す。
     *
     * @return 表示対象アイテム数の総数
     */
    public final int getCount() {
        return entries.size();
    }

    /**
     * 表示アイテムを取得する。
     *
     * @param position 位置
     *
     * @return オブジェクト
     *
     * @see jp.co.sellenix.advsys.ui.DirectoryListAdapter#getItemId(int)
     */
    public final Object getItem(int position) {
        return entries.get(position);
    }

    /**
     * IDを取得する。
     *
     * @param position 位置
     *
     * @return 位置をそのまま返す
     */
    public final long getItemId(int position) {
        return position;
    }

    /**
     * アイテムの表示タイプを返す。
     *
     * @param position 位置
     *
     * @return 表示タイプ
     */
    public final int getItemViewType(int position) {
        // Types must stay within 0 to 3, the range declared by getViewTypeCount, or the list view
        // cannot recycle them.
        return ((SelectEntry) entries.get(position)).type;
    }

    /**
     * 表示するViewを返す。<p>
     *
     * View内の各オブジェクトにデータをセットする。<p>
     *
     * @param position 位置
     * @param convertView View
     * @param parent ViewGroup
     *
     * @return View
     */
    public final View getView(int position, View convertView, ViewGroup parent) {

        // Viewは自分でセットする
        View view;

        // 表示位置のエントリを取得
        SelectEntry entry = (SelectEntry) entries.get(position);

        // Inflation happens only when no recycled view is offered. Because view types keep rows
        // apart, a recycled convertView already has the layout for this entry's type.
        if (convertView == null) {
            // 初回のみ生成する
            LayoutInflater inflater = (LayoutInflater) directory.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            switch (entry.type) {
            case 0:
                view = inflater.inflate(LayoutIds.select_directory_path, null);
                break;
            case 1:
                view = inflater.inflate(LayoutIds.select_directory_parent, null);
                break;
            case 2:
            case 3:
                view = inflater.inflate(LayoutIds.select_directory_entry, null);
                break;
            default:
                view = convertView;
                break;
            }
        } else {
            view = convertView;
        }

        // 各Viewに値をセット
        if (entry != null) {
            switch (entry.type) {
            case 0:
                // The header shows the screen's currentPath rather than the entry's own name.
                TextView tvPath = (TextView) view.findViewById(ViewIds.current_path);
                if (tvPath != null) {
                    tvPath.setText(directory.currentPath);
                }
                break;
            case 1:
                TextView tvPrevDir = (TextView) view.findViewById(ViewIds.parent_directory);
                if (tvPrevDir != null) {
                    tvPrevDir.setText("../");
                }
                break;
            case 2:
            case 3:
                TextView tvFileName = (TextView) view.findViewById(ViewIds.entry_name);
                if (tvFileName != null) {
                    tvFileName.setText(entry.name);
                }
                ImageView ivFile = (ImageView) view.findViewById(ViewIds.entry_icon);
                // Type 2 gets the primary icon and type 3 the secondary one, and the bitmap is
                // decoded from resources on every bind.
                if (entry.type == 2) {
                    if (ivFile != null) {
                        ivFile.setImageBitmap(
                            BitmapFactory.decodeResource(
                                directory.getResources(),
                                DrawableIds.entry_icon_primary
                            )
                        );
                    }
                } else if (entry.type == 3) {
                    if (ivFile != null) {
                        ivFile.setImageBitmap(
                            BitmapFactory.decodeResource(
                                directory.getResources(),
                                DrawableIds.entry_icon_secondary
                            )
                        );
                    }
                }
                break;
            }
        }

        return view;
    }

    /**
     * 表示タイプ数を返す。
     *
     * @return 表示タイプの数
     */
    public final int getViewTypeCount() {
        // 現在のパス、戻るエントリ、エントリ2種
        return 4;
    }

    /**
     * 指定した行が有効か否かを返す。
     *
     * @param position 位置
     *
     * @return 有効の場合は<b>true</b>
     */
    public final boolean isEnabled(int position) {
        // Only the type 0 header row is disabled; every other type can be clicked.
        boolean ret = false;
        SelectEntry entry = (SelectEntry) entries.get(position);
        if (entry.type != 0) {
            ret = true;
        }
        return ret;
    }
}

/*
 * List adapter over a Vector of DirectoryEntry objects for the Directory activity. Each entry's
 * type code also serves as its view type: 0 is the path header, 1 the parent row, 2 a folder and 3
 * a file. getView inflates a layout matching the type when no recycled view is given, then fills
 * in the name and icon, the "../" text or the current path. Only the path header is disabled for
 * selection, and positions double as item ids.
 */
package jp.co.sellenix.advsys.ui;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Vector;

import jp.co.sellenix.androidlib.R;

final class DirectoryAdapter extends BaseAdapter {
    final Directory directory;

    /**
     * Holds the caller's Vector reference; every element must be a DirectoryEntry, because each
     * accessor casts to it.
     */
    private Vector entries;

    public DirectoryAdapter(final Directory directory, final Vector entries) {
        super();
        this.directory = directory;
        this.entries = entries;
    }

    @Override
    public final int getCount() {
    	return entries.size();
    }

    @Override
    public final Object getItem(int position) {
    	return entries.get(position);
    }

    @Override
    public final long getItemId(int position) {
    	return position;
    }

    @Override
    public final int getItemViewType(int position) {
        // The stored type is returned directly, so it must lie in 0..3 to stay within the four
        // view types reported below.
        return ((DirectoryEntry)entries.get(position)).type;
    }

    @Override
    public final int getViewTypeCount() {

        // Four view types, one for each type code 0 through 3.
        return 4;
    }

    /*
     * パス表示以外のエントリーを選択可能にする
     *
     * @see android.widget.BaseAdapter#isEnabled(int)
     */
    @Override
    public final boolean isEnabled(int position) {
        DirectoryEntry entry = (DirectoryEntry)entries.get(position);
        // Only the type 0 path header returns false, so it cannot be clicked.
        if (entry.type != 0)
            return true;
        return false;
    }

    @Override
	public final boolean areAllItemsEnabled() {
    	// Returns false because path rows are disabled, which makes the list check isEnabled for
    	// each row.
    	return false;
    }

    @Override
	public final View getView(int position, View convertView, ViewGroup parent) {


        DirectoryEntry entry = (DirectoryEntry)entries.get(position);
        // A recycled convertView skips inflation; because view types follow entry types, a
        // recycled view already has the right layout.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)directory.getSystemService(Directory.LAYOUT_INFLATER_SERVICE);
            // A type outside 0..3 inflates nothing here and leaves convertView null for the fill
            // step below.
            switch (entry.type) {
            case 2: // ディレクトリ
                // Folders and files share dir_entry_row; only the icon set below tells them apart.
                convertView = inflater.inflate(R.layout.dir_entry_row, null);
                break;
            case 3: // ファイル
                convertView = inflater.inflate(R.layout.dir_entry_row, null);
                break;
            case 1: // 上位ディレクトリ
                convertView = inflater.inflate(R.layout.dir_parent_row, null);
                break;
            case 0: // パス表示
                convertView = inflater.inflate(R.layout.dir_path_row, null);
                break;
            }
        }

        if (entry != null) {

            switch (entry.type) {
            case 2:
                TextView dir = (TextView)convertView.findViewById(R.id.entry_name);
                if (dir != null)
                    dir.setText(entry.name);
                ImageView img = (ImageView)convertView.findViewById(R.id.entry_icon);
                if (img != null)
                    img.setImageBitmap(BitmapFactory.decodeResource(directory.getResources(), R.drawable.folder_icon));
                break;
            case 3:
                TextView file = (TextView)convertView.findViewById(R.id.entry_name);
                if (file != null)
                    file.setText(entry.name);
                ImageView fileimg = (ImageView)convertView.findViewById(R.id.entry_icon);
                if (fileimg != null)
                    fileimg.setImageBitmap(BitmapFactory.decodeResource(directory.getResources(), R.drawable.file_icon));
                break;
            case 1:
                TextView parentText = (TextView)convertView.findViewById(R.id.parent_text);
                if (parentText != null)
                    parentText.setText("../");
                break;
            case 0:
                TextView path = (TextView)convertView.findViewById(R.id.path_text);
                if (path != null)
                    path.setText(directory.currentPath);
                break;
            }
        }

        return convertView;
    }
}

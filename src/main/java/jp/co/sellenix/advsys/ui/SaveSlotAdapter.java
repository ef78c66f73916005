/*
 * List adapter whose rows come from SaveDataManager; the count and items are read from it on every
 * call rather than stored. getView inflates save_slot_row for a new row, keeps its child views in
 * a SaveSlotHolder set as the row's tag, and reuses that holder when a row is recycled. A loaded
 * slot shows its name, text and formatted date, with a placeholder thumbnail until ImageLoader
 * supplies the image. Any other slot, including a null one, shows the new-data label and gives its
 * thumbnail to ImageLoader.removeView.
 */
package jp.co.sellenix.advsys.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.sellenix.advsys.backup.SaveDataManager;
import jp.co.sellenix.advsys.backup.SaveSlot;
import jp.co.sellenix.advsys.image.ImageLoader;
import jp.co.sellenix.androidlib.R;
import jp.co.sellenix.androidlib.util.DateStrings;

final class SaveSlotAdapter extends BaseAdapter {
	final LoadSaveActivity activity;

    public SaveSlotAdapter(final LoadSaveActivity activity) {
    	super();
		this.activity = activity;
	}

    @Override
	public final int getCount() {
    	return SaveDataManager.slotCount();
    }

    @Override
	public final Object getItem(int position) {
    	return SaveDataManager.getSlot(position);
    }

    @Override
	public final long getItemId(int position) {
    	return position;
    }

    @Override
	public final View getView(int position, View convertView, ViewGroup parent) {


    	View view = null;

		// A position at or beyond the current slot count returns null instead of a row, for
		// example when the slot count shrinks between calls.
		if (position >= getCount()) {
			return view;
		}


		SaveSlot slot = (SaveSlot)getItem(position);
		if (convertView == null) {
			// LAYOUT_INFLATER_SERVICE is a constant inherited from Context, so referring to it
			// through Directory gives the same service name.
			final LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Directory.LAYOUT_INFLATER_SERVICE);
		    view = inflater.inflate(R.layout.save_slot_row, null);
		    SaveSlotHolder holder = new SaveSlotHolder();
		    holder.container = (LinearLayout)view.findViewById(R.id.slot_container);
		    // Title, subtitle and date are looked up inside the container, while the thumbnail is
		    // looked up on the whole row.
		    holder.title = (TextView)holder.container.findViewById(R.id.slot_title);
			holder.subtitle = (TextView)holder.container.findViewById(R.id.slot_text);
			holder.date = (TextView)holder.container.findViewById(R.id.slot_date);
			holder.thumbnail = (ImageView)view.findViewById(R.id.slot_thumbnail);
			view.setTag(holder);
		} else {
			view = convertView;
		}



		// The holder is read back from the tag for both new and recycled rows, so a convertView
		// must have been produced by this method.
		SaveSlotHolder holder = (SaveSlotHolder)view.getTag();


		// A slot that is not loaded is treated like an empty one, even if the slot object exists.
		if (slot != null && slot.loaded) {
			String title = "";
			String subtitle = "";
			String date = "";
			if (slot.name != null) {
				title = slot.name;
			}
			if (slot.text != null) {
				subtitle = slot.text;
			}

			// A null name or text becomes an empty string, but the date is always formatted.
			date = DateStrings.formatDateTime(slot.date);
			holder.title.setText(title);
			holder.subtitle.setText(subtitle);
			holder.date.setText(date);
			// The placeholder replaces any image left over from a recycled row before the view is
			// handed to ImageLoader.
			holder.thumbnail.setImageResource(R.drawable.no_thumbnail);

			ImageLoader.enqueue(slot, holder.thumbnail);
		} else {
			holder.title.setText("新規データ作成");
			holder.subtitle.setText("");
			holder.date.setText("");
			ImageLoader.removeView(holder.thumbnail);
			holder.thumbnail.setImageResource(R.drawable.no_thumbnail);
		}

		return view;
    }
}

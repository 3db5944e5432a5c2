package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import app.download.AppInfo;
import app.download.ItemViewHolder;
import app.res2.R;

/**
 * The rows of the map download list: one offered item each, its description (or version) as the
 * title, with the detail line, progress bar and queue badge that DBListViewWidget fills through
 * the row's ItemViewHolder tag.
 */
public class ItemAdapter extends BaseAdapter implements ItemSource {
	private final Context context;
	private final List items;
	private boolean itemsEnabled = true;

	public ItemAdapter(Context context, List items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setItemsEnabled(boolean enable) {
		itemsEnabled = enable;
		notifyDataSetChanged();
	}

	@Override
	public boolean isEnabled(int position) {
		return itemsEnabled;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ItemViewHolder holder;
		if (row == null) {
			row = LayoutInflater.from(context).inflate(R.layout.download_list_item, parent, false);
			holder = new ItemViewHolder();
			holder.title = row.findViewById(R.id.item_title);
			holder.detail = row.findViewById(R.id.item_detail);
			holder.progressBar = row.findViewById(R.id.item_progress);
			holder.badge = row.findViewById(R.id.item_badge);
			row.setTag(holder);
		} else {
			holder = (ItemViewHolder) row.getTag();
		}
		Object item = items.get(position);
		if (item instanceof AppInfo) {
			AppInfo info = (AppInfo) item;
			String intro = info.getIntro();
			holder.title.setText(intro != null && !intro.isEmpty() ? intro : info.getVersion());
		} else {
			holder.title.setText(String.valueOf(item));
		}
		row.setEnabled(itemsEnabled);
		return row;
	}
}

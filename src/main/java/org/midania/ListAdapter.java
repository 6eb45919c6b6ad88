/*
 * Adapts a list of TorrentInfo results to a ListView, one row per entry, inflated from
 * item_torrent and filled with that entry's title and size. The count, item and view lookups all
 * index the same list object passed to the constructor, so the adapter reflects later changes to
 * that list rather than a snapshot.
 */
package org.midania;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 搜索结果列表的适配器：每行显示种子的标题和大小
 */
public class ListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<TorrentInfo> mList;

	public ListAdapter(Context context, List<TorrentInfo> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id stays tied to an entry only while the list is
		// not reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; both of its text views are overwritten below, so no
		// text from an earlier entry remains.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_torrent, parent, false);
		}
		TorrentInfo torrent = mList.get(position);
		((TextView) convertView.findViewById(R.id.item_title)).setText(torrent.getTitle());
		((TextView) convertView.findViewById(R.id.item_size)).setText(torrent.getSize());
		return convertView;
	}
}

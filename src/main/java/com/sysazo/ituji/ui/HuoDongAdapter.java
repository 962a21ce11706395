/*
 * Adapts an array of HouDong records to list rows inflated from huodong_item, showing each
 * record's name and content and a marker while its see field is 0. Row views are recycled through
 * a ViewHolder stored as the view's tag, and the row background is picked from the list length and
 * the row position so the rows form one grouped block.
 */
package com.sysazo.ituji.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.HouDong;
import com.sysazo.ituji.sql.DBHelper;

public class HuoDongAdapter extends BaseAdapter {
	private Context context;
	private HouDong[] houdongs = null;
	private DBHelper db;
	public HuoDongAdapter(Context context, HouDong[] houdongs) {
		db=new DBHelper(context);
		db.getInstance();
		this.context = context;
		this.houdongs = houdongs;
	}

	public int getCount() {
		// A null array counts as an empty list, so the ListView asks for no rows.
		return houdongs != null ? houdongs.length : 0;
	}

	
	public HouDong getItem(int position) {
		return houdongs[position];
	}

	
	public long getItemId(int position) {
		return position;
	}

	
	public View getView(int position, View convertView, ViewGroup parent) {
		HouDong huodong = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.huodong_item,null);
			holder.itemview = (RelativeLayout) convertView.findViewById(R.id.itemview);
			holder.hudongname = (TextView) convertView.findViewById(R.id.hudongname);
			holder.des = (TextView) convertView.findViewById(R.id.des);
			holder.news = (TextView) convertView.findViewById(R.id.news);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A single row gets detail_members_bg; otherwise the first row gets list_top1, the last
		// list_bottom2 and any row between list. With four rows, positions 0 to 3 get top, list,
		// list, bottom.
		if (houdongs.length == 1)
			holder.itemview.setBackgroundResource(R.drawable.detail_members_bg);
		else {
			if (houdongs.length == 2) {
				if (position == 0)
					holder.itemview.setBackgroundResource(R.drawable.list_top1);
				else if (position == houdongs.length - 1)
					holder.itemview.setBackgroundResource(R.drawable.list_bottom2);
			} else {
				if (position == 0)
					holder.itemview.setBackgroundResource(R.drawable.list_top1);
				else if (position == houdongs.length - 1)
					holder.itemview.setBackgroundResource(R.drawable.list_bottom2);
				else
					holder.itemview.setBackgroundResource(R.drawable.list);
			}
		}
		holder.hudongname.setText(huodong.name);
		holder.des.setText(huodong.content);
		// A see value of 0 shows the marker and any other value hides it, which also clears a
		// marker left on a recycled view.
		if (huodong.see == 0)
		{
			holder.news.setVisibility(View.VISIBLE);
		} else
		{
			holder.news.setVisibility(View.GONE);
		}

		return convertView;
	}
	public static class ViewHolder {
		public RelativeLayout itemview;
		public TextView hudongname;
		public TextView des;
		public TextView news;
	}
	
}

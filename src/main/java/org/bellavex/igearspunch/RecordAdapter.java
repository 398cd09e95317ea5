/*
 * Binds RecordItem objects to record_item rows for the record ListView. The list given to the
 * constructor is also handed to ArrayAdapter, and getCount and getItem read it directly. Each
 * inflated row caches its views in a CellHolder stored as the row's tag, so a recycled row skips
 * findViewById, and setData copies the strings prepared by RecordActivity into it.
 */
package org.bellavex.igearspunch;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class RecordAdapter extends ArrayAdapter<RecordItem> {
	Context mContext;
	ArrayList<RecordItem> recordItemArrayList;
	/**
	 * Overwritten on every getView call and used only within that call; it does not belong to any
	 * single row.
	 */
	private CellHolder holder;

	public RecordAdapter(Context context,  ArrayList<RecordItem> recordItemArrayList) {
		super(context, 0, recordItemArrayList);
		mContext = context;
		this.recordItemArrayList = recordItemArrayList;
	}

	@Override
	public int getCount() {
		return recordItemArrayList.size();
	}

	@Override
	public RecordItem getItem(int position) {
		return recordItemArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they are not stable across data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = convertView;
		if (cell == null) {

			// The context must be an Activity or this cast fails; RecordActivity passes itself.
			LayoutInflater inflater = ((Activity) mContext)
					.getLayoutInflater();
			cell = inflater.inflate(R.layout.record_item, parent,
					false);

			holder = new CellHolder();

			holder.time_in = cell
					.findViewById(R.id.time_in);
			holder.location_in = cell
					.findViewById(R.id.location_in);
			holder.time_out = cell
					.findViewById(R.id.time_out);
			holder.location_out = cell
					.findViewById(R.id.location_out);
			holder.late_time = cell
					.findViewById(R.id.late_time);
			holder.leave_early = cell
					.findViewById(R.id.leave_early);
			holder.working_hour = cell
					.findViewById(R.id.working_hour);
			holder.colorColumn = cell.findViewById(R.id.colorColumn);

			cell.setTag(holder);

		} else {
			holder = (CellHolder) cell.getTag();

		}

		// Runs for both new and recycled rows, so every field is reset, including nulls from the
		// previous use of the row.
		setData(position, holder);
		return cell;
	}

	public void setData(int position, CellHolder holder) {
		RecordItem recordItem = recordItemArrayList.get(position);
		holder.location_in.setText(recordItem.punch_in_address);
		holder.time_in.setText(recordItem.time_in_string);
		holder.time_out.setText(recordItem.time_out_string);
		holder.location_out.setText(recordItem.punch_out_address);
		holder.late_time.setText(recordItem.late_string);
		holder.leave_early.setText(recordItem.early_string);
		holder.working_hour.setText(recordItem.working_string);
		// Shows the column only for records that have both a punch-out time and a punch-out
		// address, the only case in which RecordActivity sets time_out_string.
		if (recordItem.time_out_string != null ) holder.colorColumn.setVisibility(View.VISIBLE);
		else holder.colorColumn.setVisibility(View.GONE);
	}

	static class CellHolder {
		TextView time_in;
		TextView location_in;
		TextView time_out;
		TextView location_out;
		TextView late_time;
		TextView leave_early;
		TextView working_hour;
		LinearLayout colorColumn;
	}
}

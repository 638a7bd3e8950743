package greendroid.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

/**
 * Stands in for the GreenDroid library's QuickActionGrid (GreenDroid is not on Maven Central):
 * the quick actions shown as a grid of icons with labels, three to a row.
 */
public class QuickActionGrid extends QuickActionWidget {

	private final GridView mGrid;

	private final BaseAdapter mAdapter = new BaseAdapter() {
		public int getCount() {
			return mQuickActions.size();
		}

		public Object getItem(int position) {
			return mQuickActions.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			TextView item = convertView == null ? new TextView(mContext) : (TextView) convertView;
			QuickAction action = mQuickActions.get(position);
			item.setGravity(Gravity.CENTER);
			item.setTextColor(Color.WHITE);
			item.setPadding(0, 16, 0, 16);
			item.setText(action.mTitle);
			item.setCompoundDrawablesWithIntrinsicBounds(null, action.mDrawable, null, null);
			return item;
		}
	};

	public QuickActionGrid(Context context) {
		super(context);
		mGrid = new GridView(context);
		mGrid.setNumColumns(3);
		mGrid.setBackgroundColor(0xEE222222);
		mGrid.setAdapter(mAdapter);
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onQuickActionClicked(position);
			}
		});
		setActionsView(mGrid);
	}

	@Override
	protected void onQuickActionsChanged() {
		mAdapter.notifyDataSetChanged();
	}
}

package com.garrero.jimmysbackyardbbq.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.util.SimpleCallback;
import com.garrero.jimmysbackyardbbq.view.extension.CNTextView;
import com.garrero.jimmysbackyardbbq.view.mainscreens.ItemDetailsActivity;
import com.garrero.jimmysbackyardbbq.view.module.LayoutModule;

/**
 * Number pad of the item details screen: the quantities above the three quantity
 * buttons (4 to 9), shown as a 2x3 grid. Clicks go through the GridView's
 * OnItemClickListener, which reads the quantity with {@link #getItem(int)}.
 */
public class ItemDetailsNumPadAdapter extends BaseAdapter {

	private static final int ROWS = 2;
	private static final float TEXT_SIZE_RATIO = 0.05018248F;

	private static final int[] QUANTITIES = new int[] { 4, 5, 6, 7, 8, 9 };

	private Context context;
	private LayoutInflater inflater;
	private GridView gridView;
	private LayoutModule layoutModule;

	public ItemDetailsNumPadAdapter(Context context, LayoutInflater inflater, GridView gridView, LayoutModule layoutModule) {
		this.context = context;
		this.inflater = inflater;
		this.gridView = gridView;
		this.layoutModule = layoutModule;
	}

	@Override
	public int getCount() {
		return QUANTITIES.length;
	}

	@Override
	public Object getItem(int position) {
		return Integer.valueOf(QUANTITIES[position]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null)
			convertView = createView();

		final CNTextView textView = (CNTextView) convertView.findViewById(R.id.menu_item_numpad_item);
		textView.setText("" + QUANTITIES[position]);

		// DEFER LAYOUT, UNTIL LATER
		if ( layoutModule != null ) {
			final View itemView = convertView;
			layoutModule.onReady( new SimpleCallback() {
				public void call() {
					// EACH CELL IS ONE ROW OF THE PAD HIGH
					layoutModule.layoutHeight( itemView, ItemDetailsActivity.NUMPAD_HEIGHT_RATIO / ROWS );
					layoutModule.layoutTextSize( textView, TEXT_SIZE_RATIO );
				}
			});
		}

		return convertView;
	}

	/**
	 * Creates a cell; the pressed number is highlighted until the activity resets
	 * the text colour of every cell after a click.
	 */
	private View createView() {

		View cell = inflater.inflate(R.layout.item_details_numpad_item, gridView, false);
		final CNTextView textView = (CNTextView) cell.findViewById(R.id.menu_item_numpad_item);

		cell.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					textView.setTextColor(context.getResources().getColor(R.color.app_color));
				}

				// LET THE GRID HANDLE THE CLICK
				return false;
			}
		});

		return cell;
	}
}

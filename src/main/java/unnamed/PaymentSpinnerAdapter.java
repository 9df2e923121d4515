/*
 * Array adapter that renders every item, in both the closed spinner and its drop-down list, by
 * inflating the custom_spinner layout and writing items[position] into its spinner_textView.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public final class PaymentSpinnerAdapter extends ArrayAdapter {

	private PaymentActivity2 activity;
	private String[] items;

	public PaymentSpinnerAdapter(PaymentActivity2 activity, Context context, int resource, String[] items) {
		super(context, resource, items);
		this.activity = activity;
		this.items = items;
	}

	public final View getDropDownView(int position, View convertView, ViewGroup parent) {
		return createItemView(position, parent);
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		return createItemView(position, parent);
	}

	/**
	 * convertView is never reused, so each call inflates a fresh view. Layout and view ids are
	 * resolved by name, and position must lie within items.
	 */
	private View createItemView(int position, ViewGroup parent) {
		final View view = this.activity.activity.getLayoutInflater().inflate(activity.activity.getResources().getIdentifier("custom_spinner","layout", this.activity.activity.getPackageName()), parent, false);
		TextView spTxtView = (TextView) view.findViewById(activity.activity.getResources().getIdentifier("spinner_textView", "id",  this.activity.activity.getPackageName()));

		spTxtView.setText(this.items[position]);
		return view;
	}
}

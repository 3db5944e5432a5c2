/*
 * Shows search suggestions, one group key per cell, in a grid whose columns depend on orientation
 * and on the width of the longest key. updateSuggestions stores the result, updateLayout sets the
 * grid's column count and itemCount, and then the grid is notified. getView fills cells from the
 * keys in order and hides cells past the last key. When there are more keys than cells, the last
 * cell shows "..." instead of its key.
 */
package com.tortafen.widget;

import app.search.ResultGroups;
import util.AppUtils;
import app.res2.DimenIds;
import app.res2.DrawableRes;
import theme.ColorIds;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class SuggestWordAdapter extends BaseAdapter {

	public static abstract class SuggestGridSizes {
		public static int portraitColumns = 7;
		public static int portraitPageSize = portraitColumns * 3;
		public static int landscapeColumns = 11;
		public static int initialCount = landscapeColumns;
	}

	ResultGroups suggestions;
	int columnCount;
	SuggestWordGridView gridView;
	Context context;
	int itemCount = SuggestGridSizes.initialCount;

	public SuggestWordAdapter(Context context, SuggestWordGridView gridView) {
		this.context = context;
		this.gridView = gridView;
		columnCount = AppUtils.isPortrait(context) ? 8 : 6;
	}

	private int longestSuggestionLength() {
		// Stays "" if findLongestSuggestion throws one of the caught exceptions, so the method
		// then returns 0.
		String longestItem = "";

		try {
			if (suggestions == null) {
				return 0;
			}

			if (suggestions.getGroups() == null || suggestions.getGroups().size() == 0) {
				return 0;
			}

			longestItem = findLongestSuggestion();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}

		return longestItem.length();
	}

	public void clear() {
		// With null suggestions, suggestionCount is 0, so the layout drops to its smallest grid
		// and every cell is hidden.
		updateSuggestions(null, "");
	}

	void markMoreIndicator(TextView textView, int position) {
		if (isMoreIndicatorPosition(position)) {
			textView.setText("...");
		}
	}

	int resolveColor(int colorId) {
		return context.getResources().getColor(colorId);
	}

	public int suggestionCount() {
		if (suggestions == null || suggestions.getGroups() == null) {
			return 0;
		}
		return suggestions.getGroups().size();
	}

	// Estimates how many cells of the given text length fit across the screen.
	int computeMaxItems(int columns) {
		// The argument is a character count, since updateLayout passes the longest key's length.
		// Short keys get a larger factor: 2 characters give 1.35, 3 give 1.2, and any other length
		// gives 1.1.
		final float magnifier = columns == 2 ? 1.35f : columns == 3 ? 1.2f : 1.1f;
		final float wordWidth = measureTextSize() * magnifier * columns;
		// Example: 40 px text and 5 characters give 40 × 1.1 × 5 = 220 px, so a 1080 px screen
		// yields 1080 / 220 = 4. A zero length divides by 1, and the result is never below 1.
		int maxItem = AppUtils.getScreenWidth(context) / Math.max((int)wordWidth, 1);
		return maxItem > 0 ? maxItem : 1;
	}

	String findLongestSuggestion() {
		// Starting from key 0 means the earliest key wins a tie; the caller has already checked
		// that the group list is not empty.
		String longestItem = suggestions.getKey(0);

		for (int group = 0; group < suggestions.getGroups().size(); ++group) {
			String item = suggestions.getKey(group);
			if (item.length() > longestItem.length())
				longestItem = item;
		}

		return longestItem;
	}

	@Override
	public int getCount() {
		return itemCount;
	}

	@Override
	public Object getItem(int position) {
		if (suggestions == null) {
			return null;
		}
		// The cell position is used as the key index directly, since this grid has no paging.
		return hasNoSuggestions() ? "" : suggestions.getKey(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = createOrReuseView(convertView);

		// Cells past the last key are INVISIBLE so the grid keeps its shape; VISIBLE is set again
		// for recycled cells.
		if (position < suggestionCount()) {
			textView.setVisibility(View.VISIBLE);
			textView.setText((String)getItem(position));
			applyTextColor(textView, position);
			// Runs after setText, so "..." replaces the key.
			markMoreIndicator(textView, position);
		} else {
			textView.setVisibility(View.INVISIBLE);
		}

		return textView;
	}

	float measureTextSize() {
		TextView sample = new TextView(context);
		sample.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				context.getResources().getDimension(DimenIds.textSize) / context.getResources().getDisplayMetrics().density);

		// Uses the same px to dp to px round trip as the cells, so it returns the text dimension
		// in pixels.
		return sample.getTextSize();
	}

	TextView createOrReuseView(View convertView) {
		AutoSizeTextView textView;

		if (convertView == null) {
			textView = new AutoSizeTextView(context, false);

			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					context.getResources().getDimension(DimenIds.textSize)
							/ context.getResources().getDisplayMetrics().density);

			textView.setBackgroundResource(DrawableRes.cell_background);
			textView.setSingleLine();
			textView.setEllipsize(TextUtils.TruncateAt.END);
			textView.setGravity(Gravity.CENTER);
		} else {
			// Recycled cells were built by the branch above, so they are AutoSizeTextViews.
			textView = (AutoSizeTextView)convertView;
		}

		return textView;
	}

	// The last visible cell shows "..." when more suggestions exist than fit.
	public boolean isMoreIndicatorPosition(int position) {
		// Example: 12 cells and 20 keys make cell 11 show "..."; with exactly 12 keys, the last
		// cell holds the last key and shows it.
		return position == getCount() - 1 && position != suggestionCount() - 1;
	}

	boolean hasNoSuggestions() {
		return suggestions == null || suggestions.getGroups() == null;
	}

	public void updateSuggestions(ResultGroups suggestions, String inputString) {
		// Suggestions are stored before updateLayout so it counts and measures the new keys; the
		// grid is notified afterwards so it reads the new itemCount.
		setSuggestions(suggestions);
		updateLayout(inputString);
		notifyDataSetChanged();
	}

	public void setItemCount(final int count) {
		itemCount = count;
	}


	void applyTextColor(TextView textView, int position) {
		if (hasNoSuggestions()) return;
		// Keys whose group has more than one item or any subgroup get colorText; the others get
		// colorHighlight.
		boolean isHigherLevel = suggestions.itemCount(position) > 1 || suggestions.groupCount(position) > 0;
		textView.setTextColor(isHigherLevel ? resolveColor(ColorIds.colorText) : resolveColor(ColorIds.colorHighlight));
	}

	void setSuggestions(ResultGroups suggestions) {
		this.suggestions = suggestions;
	}

	void updateLayout(String inputString) {

		if (AppUtils.isPortrait(context)) {
			// With up to 3 keys in portrait, one column of 3 cells puts one key on each row.
			if (suggestionCount() <= 3) {
				gridView.setNumColumns(1);
				setItemCount(3);
				return;
			}

			int columns = SuggestGridSizes.portraitColumns;
			// The width estimate can lower the column count below 7; e.g. maxItems 4 gives 4
			// columns and 12 cells over 3 rows.
			int maxItems = computeMaxItems(longestSuggestionLength());

			if (maxItems < SuggestGridSizes.portraitColumns) {
				columns = maxItems;
			}

			if (columns == 0) {
				this.suggestions = null;
				gridView.setNumColumns(1);
				setItemCount(3);
			} else {
				gridView.setNumColumns(columns);
				setItemCount(columns * 3);
			}
		} else {

			// Landscape uses one row, and a single key gets a single cell.
			if (suggestionCount() <= 1) {
				gridView.setNumColumns(1);
				setItemCount(1);
				return;
			}

			int columns = SuggestGridSizes.landscapeColumns;
			int maxItems = computeMaxItems(longestSuggestionLength());

			if (maxItems < SuggestGridSizes.landscapeColumns) {
				columns = maxItems;
			}

			if (columns == 0) {
				this.suggestions = null;
				gridView.setNumColumns(1);
				setItemCount(1);
			} else if (columns == 1 && suggestionCount() > 1) {
				gridView.setNumColumns(2);
				setItemCount(2);
			} else {
				gridView.setNumColumns(columns);
				// One row: itemCount equals columns, the smaller of 11 and maxItems.
				setItemCount(columns);
			}
		}
	}
}

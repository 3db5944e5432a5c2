/*
 * Renders list rows for NaviItem entries. getView hands each item to inflateRowExpandable, and
 * every inflateRow variant passes its strings and a title color into buildRow. buildRow inflates a
 * fresh row from the done or normal layout, colors its background by the checked flag and sets the
 * image and title. For items that are not done it also binds the detail views through
 * BaseListAdapter helpers. Two static color caches are shared by all instances: -1 marks a cache
 * not yet loaded, and a color argument of -1000 means no title color override.
 */
package app.adapter;

import baseres.ColorIds;

import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.util.BaseListAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;

import com.tortafen.model.NaviItem;

import java.util.ArrayList;

public class FavoriteListAdapter extends BaseListAdapter {
    /**
     * Only the four-argument constructor sets this, and createDetailed passes true; getView hands
     * it to buildRow as the expanded argument.
     */
    boolean showDetails;
    /**
     * Cached on first use in buildRow; a resolved color equal to -1 (opaque white) would be looked
     * up again on every call.
     */
    static int highlightColor = -1;
    static int accentColor = -1;

    public FavoriteListAdapter(Context context, ArrayList items) {
        super(context, items, LayoutIds.listItem);
        this.showDetails = false;
    }

    public FavoriteListAdapter(Context context, ArrayList items, String label) {
        super(context, items, LayoutIds.listItem, label);
        this.showDetails = false;
    }

    public FavoriteListAdapter(Context context, ArrayList items, String label, boolean showDetails) {
        super(context, items, LayoutIds.listItem, label);
        this.showDetails = showDetails;
    }

    /**
     * Only done items touch the flipper: starred ones show child 1 and others child 0, while rows
     * for items not done keep the child the layout starts on.
     */
    private static void updateFlipper(NaviItem item, View view) {
        if (item.isDone()) {
            if (item.isStarred()) {
                ((ViewFlipper) view.findViewById(ResourceIds.itemFlipper)).setDisplayedChild(1);
            } else {
                ((ViewFlipper) view.findViewById(ResourceIds.itemFlipper)).setDisplayedChild(0);
            }
        }
    }

    /**
     * Same lazy cache as highlightColor, filled from the accent color resource the first time any
     * row is built.
     */
    static int getAccentColor(Context context) {
        if (accentColor == -1) {
            accentColor = ContextCompat.getColor(context, ColorIds.accent);
        }
        return accentColor;
    }

    public static FavoriteListAdapter createDetailed(Context context, ArrayList items, String label) {
        return new FavoriteListAdapter(context, items, label, true);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        NaviItem item = (NaviItem) items.get(position);
        return inflateRowExpandable(context, position, view, item, label, this.showDetails);
    }

    /**
     * Chooses by children: with a null or empty list the title helper gets both strings, otherwise
     * the highlight helper gets the child list.
     */
    static void bindRouteText(boolean isRoute, NaviItem item, TextView textView, String strStartFor, String strDest, int n, int color) {
        if (item.getChildren() == null || item.getChildren().size() <= 0) {
            BaseListAdapter.bindTitle(item, color, n, textView, strStartFor, strDest);
        } else {
            BaseListAdapter.bindHighlights(item, color, n, textView, item.getChildren());
        }
    }

    /**
     * The single string goes into buildRow's strStartFor slot with strDest null, and -1000 keeps
     * the default title color.
     */
    public static RelativeLayout inflateRow(Context context, int n, View view, NaviItem item, String strDest) {
        return buildRow(context, n, view, item, strDest, null, false, -1000);
    }

    /**
     * Like inflateRow, but any color other than -1000 is applied to the title text.
     */
    public static RelativeLayout inflateRowWithColor(Context context, int n, View view, NaviItem item, String strDest, int color) {
        return buildRow(context, n, view, item, strDest, null, false, color);
    }

    public static RelativeLayout inflateRowWithSubtitle(Context context, int n, View view, NaviItem item, String strStartFor, String strDest) {
        return buildRow(context, n, view, item, strStartFor, strDest, false, -1000);
    }

    /**
     * Ranks other than 1 count as trip routes, and only those have their title passed to
     * bindRouteText with the accent color. isRoute (rank 1) goes to bindTextWithHighlight for the
     * note view.
     */
    public static RelativeLayout buildRow(Context context, int n, View view, NaviItem item, String strStartFor, String strDest, boolean expanded, int color) {
        boolean isRoute = item.getRank() == 1;
        boolean isTripRoute = !isRoute;
        boolean isSelected = item.isSelected();
        int accentColor = getAccentColor(context);
        if (view != null) {
            view.findViewById(ResourceIds.itemContainer);
        }
        // The passed view is only queried; a new row is inflated and returned on every call.
        RelativeLayout rowView = (RelativeLayout) BaseListAdapter.inflateView(context, item.isDone() ? LayoutIds.listItemDone : LayoutIds.listItem);
        if (highlightColor == -1) {
            highlightColor = ContextCompat.getColor(context, ColorIds.highlight);
        }
        if (item.isChecked()) {
            rowView.setBackgroundColor(highlightColor);
        } else {
            // 0 is a fully transparent background.
            rowView.setBackgroundColor(0);
        }
        FavoriteListAdapter.updateFlipper(item, rowView);
        // Starred items use the starredTitle view; if the lookup returns null, the title text and
        // color steps are skipped.
        TextView textView = (TextView) rowView.findViewById(item.isStarred() ? ResourceIds.starredTitle : ResourceIds.itemTitle);
        BaseListAdapter.ItemImages.setItemImage(item, (ImageView) rowView.findViewById(ResourceIds.itemImage));
        if (textView != null) {
            textView.setText(BaseListAdapter.formatTitle(item, n));
            // For example, inflateRowWithColor with Color.RED sets red, while inflateRow passes
            // -1000 and gets the titleText resource color.
            if (color != -1000) {
                textView.setTextColor(color);
            } else {
                textView.setTextColor(ContextCompat.getColor(context, ColorIds.titleText));
            }
        }
        if (isTripRoute) {
            FavoriteListAdapter.bindRouteText(isTripRoute, item, textView, strStartFor, strDest, n, accentColor);
        }
        // Done items stop here, so none of the detail views below are bound for them.
        if (item.isDone()) {
            return rowView;
        }
        LinearLayout distanceLayout = (LinearLayout) rowView.findViewById(ResourceIds.itemDetailLayout);
        TextView textView2 = (TextView) rowView.findViewById(ResourceIds.itemName);
        TextView textView3 = (TextView) rowView.findViewById(ResourceIds.itemExtraText);
        TextView textView4 = (TextView) rowView.findViewById(ResourceIds.itemSubtitle);
        ImageView imageView = (ImageView) rowView.findViewById(ResourceIds.itemBadge);
        RatingBar ratingBar = (RatingBar) rowView.findViewById(ResourceIds.itemRating);
        ImageView imageView2 = (ImageView) rowView.findViewById(ResourceIds.itemIcon);
        TextView textView5 = (TextView) rowView.findViewById(ResourceIds.itemNote);
        ImageView imageView3 = (ImageView) rowView.findViewById(ResourceIds.itemExtraIcon);
        ImageView imageView4 = (ImageView) rowView.findViewById(ResourceIds.itemTagIcon);
        // 8 is View.GONE, so the extra icon starts hidden before bindItemRow receives it. Unlike
        // the text views, it is used without a null check, so the normal layout must contain it.
        imageView3.setVisibility(8);
        if (textView2 != null) {
            textView2.setText(item.getDisplayName());
        }
        if (textView4 != null) {
            textView4.setText(item.getSubtitle());
        }
        BaseListAdapter.setIconImage(context, item, imageView2);
        BaseListAdapter.bindItemRow(context, isSelected, item, distanceLayout, imageView, textView3, ratingBar, imageView3, imageView4);
        BaseListAdapter.bindTextWithHighlight(item, textView5, isRoute, strStartFor, accentColor);
        return rowView;
    }

    public static RelativeLayout inflateRowExpandable(Context context, int n, View view, NaviItem item, String strDest, boolean expanded) {
        return buildRow(context, n, view, item, strDest, null, expanded, -1000);
    }
}

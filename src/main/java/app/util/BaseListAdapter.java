/*
 * Binds NaviItem data into list rows and keeps a base adapter over a raw item list. Subclasses
 * supply getView and call the protected static bind helpers. These set the item title (with a
 * stop-number prefix via formatTitle) and colour keyword matches through applyHighlight, which
 * drops empty or out-of-range spans. They also pick icons from numeric bands, fill a stall, price
 * or rating row, and load item images. The helpers share two static WeakHashMap bitmap caches and
 * a static ratingEnabled flag, so turning rating off on one adapter changes the rows of every
 * adapter.
 */
package app.util;

import util.AppUtils;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.res.ColorIds;
import app.res2.AnimRes;
import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import app.search.IconCache;

import com.tortafen.api.utility.UtilityApi;
import com.tortafen.model.GasStationInfo;
import com.tortafen.model.MatchRange;
import com.tortafen.model.NaviItem;
import com.tortafen.model.PoiItem;
import com.tortafen.model.PoiRankResult;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.WeakHashMap;

public abstract class BaseListAdapter extends BaseAdapter {
    /**
     * Backing list held as given, not copied; setItems swaps it, and a null list makes getCount
     * report zero rows.
     */
    public ArrayList items;
    protected int layoutResId;
    protected Context context;
    protected String label;

    /**
     * Static, so disableRating or enableRating on any instance changes how bindItemRow fills rank
     * rows for all adapters.
     */
    private static boolean ratingEnabled = true;
    /**
     * Contact photo bitmaps keyed by contact id, read and written only by loadBitmap.
     */
    private static WeakHashMap streamBitmapCache;
    /**
     * Icon bitmaps keyed by the icon number passed to loadResourceBitmap.
     */
    private static WeakHashMap resourceBitmapCache;

    public BaseListAdapter(Context context, ArrayList items, int resId) {
        this(context, resId);
        this.items = items;
        label = null;
    }

    public BaseListAdapter(Context context, ArrayList items, int resId, String label) {
        this(context, resId);
        this.items = items;
        this.label = label;
    }

    /**
     * Shared by both public constructors, which then set items and label themselves.
     */
    protected BaseListAdapter(Context context, int resId) {
        this.context = context;
        layoutResId = resId;
    }




    /**
     * Returns allStr with each case-insensitive occurrence of keyword coloured red, and an empty
     * keyword returns it unstyled. Positions come from the lower-cased copy, so they match allStr
     * only while lower-casing keeps the length unchanged.
     */
    public static SpannableStringBuilder highlightText(String allStr, String keyword) {
        String doAllStr = allStr.toLowerCase();
        String doKeyword = keyword.toLowerCase();
        ArrayList arr = new ArrayList();
        SpannableStringBuilder sb = new SpannableStringBuilder(allStr);

        if (keyword.equals(""))
            return sb;

        int keywordLen = keyword.length();
        int sbIndux = 0;
        int sbKeyword = 0;

        arr.add(doAllStr.indexOf(doKeyword));

        // each entry is relative to the text following the previous match; -1 ends the list
        while ((Integer) arr.get(sbKeyword) != -1) {
            // Cutting just one character past the match start lets the next search find
            // overlapping occurrences: "aaa" with "aa" yields entries 0, 0, -1 and spans 0..2 and
            // 1..3.
            doAllStr = doAllStr.substring((Integer) arr.get(sbKeyword) + 1, doAllStr.length());
            sbKeyword++;
            int index = doAllStr.indexOf(doKeyword);
            if (index != -1) {
                arr.add(Integer.valueOf(index));
            } else {
                arr.add(Integer.valueOf(-1));
            }
        }

        // Turns the relative entries back into absolute offsets, adding one for the character
        // skipped each round. For "abcabc" and "bc" the entries 1, 2, -1 give spans at 1 and
        // 1+2+1=4, each two characters long; the final -1 adds no span.
        for (int i = 0; i < arr.size(); i++) {
            sbIndux = sbIndux + (Integer) arr.get(i);
            if (i > 0)
                sbIndux++;
            if (arr.get(i) != null && (Integer) arr.get(i) != -1) {
                sb.setSpan(new ForegroundColorSpan(Color.RED), sbIndux, sbIndux + keywordLen,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }

        return sb;

    }

    /**
     * Decodes a contact's photo through ContactImporter when the id is not cached, and uses the
     * fallbackIcon drawable when the contact has no photo stream. An OutOfMemoryError is printed
     * and leaves the id uncached, so null is returned; the stream is closed in every case.
     */
    public static Bitmap loadBitmap(Context context, long contactId) {

        InputStream is = null;
        Bitmap bitmap = null;

        if (streamBitmapCache == null || streamBitmapCache.get(contactId) == null)
        {
            streamBitmapCache = new WeakHashMap();
            try {
                is = ContactImporter.openContactPhoto(context, contactId);

                if (is != null) {
                    Bitmap tmp = BitmapFactory.decodeStream(is);
                    bitmap = tmp;
                    streamBitmapCache.put(contactId, bitmap);
                } else {
                    Bitmap tmp = BitmapFactory.decodeResource(context.getResources(), DrawableRes.fallbackIcon);
                    bitmap = tmp;
                    streamBitmapCache.put(contactId, bitmap);
                }

            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } finally {
                UtilityApi.closeQuietly(is);
            }
        }

        return (Bitmap) streamBitmapCache.get(contactId);
    }




    /**
     * Active items hide the icon. Other items show the band bitmap for their getDistance value,
     * keeping the previous image if decoding gave null.
     */
    protected static void setIconImage(Context context, NaviItem naviItem, ImageView icon) {
        if (icon == null)
            return;

        if (naviItem.isActive()) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setVisibility(View.VISIBLE);

            Bitmap bitmap = BaseListAdapter.loadResourceBitmap(context, naviItem.getDistance());
            if (bitmap != null)
                icon.setImageBitmap(bitmap);

        }
    }

    /**
     * Hidden items get a 1-based stop prefix: strStopNum 0 and title "Shop" give "1.Shop". Other
     * items keep the bare title.
     */
    public static String formatTitle(NaviItem item, int strStopNum) {
        String name = item.getTitle();

        if (item.isHidden()) {
            name = (strStopNum + 1) + "." + name;
        }

        return name;
    }

    /**
     * Decodes the drawable chosen by getIconResource and caches it under iconNum. After an
     * OutOfMemoryError nothing is cached and null is returned, so the next call tries again.
     */
    public static Bitmap loadResourceBitmap(Context context, int iconNum) {

        int data = 0;

        if (resourceBitmapCache == null)
            resourceBitmapCache = new WeakHashMap();

        if (resourceBitmapCache.get(iconNum) == null) {
            data = getIconResource(context, iconNum);
            try {
                Bitmap tmp = BitmapFactory.decodeResource(context.getResources(), data);
                resourceBitmapCache.put(iconNum, tmp);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }

        }

        return (Bitmap) resourceBitmapCache.get(iconNum);

    }

    /**
     * Maps iconNum to one of eight drawables in bands of 45: 23–67 gives iconRange1, 68–112 gives
     * iconRange2, and so on up to 293–337 for iconRange7. Every other value, including 0–22, 338
     * and above, and negatives, falls through to iconRange0; for example 100 gives iconRange2.
     */
    public static int getIconResource(Context context, int iconNum) {

        boolean isRange1 = iconNum >= 23 && iconNum <= 67;
        boolean isRange2 = iconNum >= 68 && iconNum <= 112;
        boolean isRange3 = iconNum >= 113 && iconNum <= 157;
        boolean isRange4 = iconNum >= 158 && iconNum <= 202;
        boolean isRange5 = iconNum >= 203 && iconNum <= 247;
        boolean isRange6 = iconNum >= 248 && iconNum <= 292;
        boolean isRange7 = iconNum >= 293 && iconNum <= 337;
        boolean isRange8 = iconNum >= 338 && iconNum <= 22;

        if (isRange8)
            return DrawableRes.iconRange0;

        if (isRange1)
            return DrawableRes.iconRange1;

        if (isRange2)
            return DrawableRes.iconRange2;

        if (isRange3)
            return DrawableRes.iconRange3;

        if (isRange4)
            return DrawableRes.iconRange4;

        if (isRange5)
            return DrawableRes.iconRange5;

        if (isRange6)
            return DrawableRes.iconRange6;

        if (isRange7)
            return DrawableRes.iconRange7;

        return (DrawableRes.iconRange0);
    }


    /**
     * When valid, shows the item text and colours the first exact-case match of keyword, otherwise
     * hides the view. The match is found in the text with hyphens removed. When the text had a
     * hyphen and keyword is longer than two characters, the end moves one further: "12-34" with
     * "123" gives 0..3, widened to 0..4, colouring "12-3". No match gives start -1, which
     * applyHighlight skips.
     */
    protected static void bindTextWithHighlight(NaviItem item, TextView view, boolean valid, String keyword, int color) {
        if (view == null)
            return;

        if (valid) {
            view.setVisibility(View.VISIBLE);
            view.setText(item.getText(), TextView.BufferType.SPANNABLE);
            Spannable spanText = (Spannable) view.getText();

            String value = item.getText();
            boolean hasHyphen = value.contains("-");

            if (hasHyphen) {
                value = value.replace("-", "");
            }

            if (keyword != null) {
                int start = value.indexOf(keyword);
                int stop = start + keyword.length();

                boolean keywordLenEnough = keyword.length() > 2;

                if (hasHyphen && keywordLenEnough)
                    stop = stop + 1;

                applyHighlight(spanText, color, start, stop);
            }
        } else
            view.setVisibility(View.GONE);
    }

    /**
     * A null or empty list returns early and leaves the view's text untouched. Otherwise the text
     * is reset to the formatted title and each non-empty MatchRange is coloured against it, stop
     * prefix included.
     */
    protected static void bindHighlights(NaviItem naviItem, int color, int strStopNum, TextView view, ArrayList matchResults) {

        if (matchResults == null || matchResults.size() == 0)
            return;

        view.setText(formatTitle(naviItem, strStopNum), TextView.BufferType.SPANNABLE);
        Spannable spanText = (Spannable) view.getText();

        for (Object result : matchResults) {

            MatchRange range = (MatchRange) result;

            if (range == null || range.isEmpty())
                continue;

            applyHighlight(spanText, color, range.start, range.end);
        }
    }

    /**
     * Ignores start -1 and empty or reversed ranges. A range past the text end makes setSpan throw
     * IndexOutOfBoundsException, which is printed rather than rethrown.
     */
    static void applyHighlight(Spannable spanText, int color, int start, int stop) {
        if (start != -1 && stop > start) {
            try {
                spanText.setSpan(new ForegroundColorSpan(color), start, stop, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (IndexOutOfBoundsException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Which of the two keys get coloured depends on the item index, as decided in
     * highlightMatches.
     */
    protected static void bindTitle(NaviItem naviItem, int color, int strStopNum, TextView view, String vehicleKey, String poiKey) {
        String title = formatTitle(naviItem, strStopNum);
        int index = naviItem.getIndex();
        highlightMatches(view, title, index, vehicleKey, poiKey, color);
    }

    /**
     * Inflates with no parent, so the inflater does not apply layout params from the XML root.
     */
    public static View inflateView(Context context, int layoutResId) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(layoutResId, null);
    }

    /**
     * Fills the rating row by naviItem.getOrder(). Order 8 reads a PoiItem payload and shows its
     * stall text, 7 reads GasStationInfo and shows its price text, and anything else reads a
     * RankInfo for stars, review count and badges. A payload of another type is printed and
     * treated as null. When visible is false the layout and bookingImg are hidden.
     */
    protected static void bindItemRow(Context context, boolean visible, NaviItem naviItem, LinearLayout layout, ImageView couponImg, TextView tv_rate, RatingBar ratingBar, ImageView bookingImg, ImageView congestionImg) {

        if (visible) {

            if (layout != null)
                layout.setVisibility(View.VISIBLE);

            if (naviItem.getOrder() == 8) {

                PoiItem poiItem = null;
                try {
                    poiItem = (PoiItem) naviItem.getPayload();
                } catch (ClassCastException ex) {
                    ex.printStackTrace();
                }

                if (ratingBar != null)
                    ratingBar.setVisibility(View.GONE);

                if (poiItem != null) {
                    if (tv_rate != null) {
                        String text = poiItem.getStallText(context);

                        if (UtilityApi.isValidString(text)) {

                            // This text fades in on every bind, unlike the rank branch below,
                            // which animates only views that were not yet visible.
                            Animation animation = AnimationUtils.loadAnimation(context, AnimRes.fadeIn);

                            tv_rate.setTextColor(context.getResources().getColor(ColorIds.textColor));
                            tv_rate.setText(text);
                            tv_rate.setVisibility(View.VISIBLE);
                            tv_rate.startAnimation(animation);

                        } else {

                            ((LinearLayout) layout).setVisibility(View.GONE);
                        }
                    }
                }
            } else if (naviItem.getOrder() == 7) {

                GasStationInfo gasInfo = null;
                try {
                    gasInfo = (GasStationInfo) naviItem.getPayload();
                } catch (ClassCastException ex) {
                    ex.printStackTrace();
                }

                if (ratingBar != null)
                    ratingBar.setVisibility(View.GONE);

                if (gasInfo != null) {
                    if (tv_rate != null) {

                        String text = gasInfo.getPriceText(context);

                        if (AppUtils.isValidString(text)) {

                            Animation animation = AnimationUtils.loadAnimation(context, AnimRes.fadeIn);
                            tv_rate.setTextColor(ContextCompat.getColor(context, ColorIds.textColor));
                            tv_rate.setText(text);
                            tv_rate.setVisibility(View.VISIBLE);
                            tv_rate.startAnimation(animation);

                        } else {

                            // The price branch hides the row with INVISIBLE, so it keeps its
                            // space, while the stall branch uses GONE.
                            layout.setVisibility(View.INVISIBLE);
                        }
                    }
                }

            } else {
                PoiRankResult.RankInfo rank = null;
                try {
                    rank = (PoiRankResult.RankInfo) naviItem.getPayload();
                } catch (ClassCastException ex) {
                    ex.printStackTrace();
                }

                if (rank != null) {

                    if (ratingEnabled) {

                        // A review count of exactly "0" hides the row, but the star and count
                        // views below are still filled.
                        layout.setVisibility(rank.getReviewsCount().equals("0") ? View.GONE : View.VISIBLE);

                        Animation animation = AnimationUtils.loadAnimation(context, AnimRes.fadeIn);

                        if (ratingBar != null) {

                            ratingBar.setRating(rank.getRankValue());

                            // Animating only on a hidden-to-visible change stops recycled rows
                            // from fading in again on every bind.
                            if (ratingBar.getVisibility() != View.VISIBLE) {
                                ratingBar.startAnimation(animation);
                                ratingBar.setVisibility(View.VISIBLE);
                            }
                        }

                        if (tv_rate != null) {

                            String suffix = context.getString(ResourceIds2.reviewsSuffix);

                            tv_rate.setText(rank.getReviewsCount() + suffix);

                            if (tv_rate.getVisibility() != View.VISIBLE) {
                                tv_rate.startAnimation(animation);
                                tv_rate.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {

                        ((LinearLayout) layout).setVisibility(View.GONE);
                    }

                    if (couponImg != null) {
                        // 0 and 8 are the values of View.VISIBLE and View.GONE.
                        couponImg.setVisibility(rank.hasCoupon() ? 0 : 8);
                    }

                    if (bookingImg != null) {
                        bookingImg.setVisibility(rank.isBooking() ? 0 : 8);
                    }

                    if (congestionImg != null) {

                        // Level 0 hides the icon, 1 and 2 choose the low and mid drawables, and
                        // any other value, negatives included, gets the high drawable.
                        if (rank.getCongestionLevel() == 0) {
                            congestionImg.setVisibility(View.GONE);

                        } else {
                            congestionImg.setVisibility(View.VISIBLE);
                            if (rank.getCongestionLevel() == 1) {
                                congestionImg.setImageResource(DrawableRes.congestionLow);
                            } else if (rank.getCongestionLevel() == 2)
                                congestionImg.setImageResource(DrawableRes.congestionMid);
                            else
                                congestionImg.setImageResource(DrawableRes.congestionHigh);
                        }
                    }
                } else if (layout != null) {
                    layout.setVisibility(View.GONE);
                }
            }
        } else {
            if (layout != null)
                layout.setVisibility(View.GONE);


            bookingImg.setVisibility(View.GONE);

        }
    }

    /**
     * Two cases colour text. With an index, a vehicle key and no poi key, it colours
     * vehicleKey.length() characters from index. With index -1 and both keys, it colours the first
     * exact-case occurrence of each. Every other combination leaves the title plain.
     */
    static void highlightMatches(TextView view, String title, int index, String vehicleKey, String poiKey, int color) {
        view.setText(title, TextView.BufferType.SPANNABLE);
        Spannable spanText = (Spannable) view.getText();

        if (index != -1 && vehicleKey != null && poiKey == null) {

            applyHighlight(spanText, color, index, index + vehicleKey.length());


        }

        if (index == -1 && vehicleKey != null && poiKey != null) {
            int start0 = title.indexOf(vehicleKey);
            int start1 = title.indexOf(poiKey);

            int end0 = start0 + vehicleKey.length();
            int end1 = start1 + poiKey.length();

            applyHighlight(spanText, color, start0, end0);
            applyHighlight(spanText, color, start1, end1);

        }


    }

    /**
     * A non-null convertView is reused and must be a LinearLayout containing titleText; otherwise
     * a titleRow is inflated.
     */
    public static LinearLayout bindTitleRow(Context context, int titleId, String labelText, View convertView) {
        LinearLayout view = null;

        if (convertView == null) {
            view = (LinearLayout) BaseListAdapter.inflateView(context, LayoutIds.titleRow);
        } else {
            view = (LinearLayout) convertView;
        }

        TextView textView = (TextView) view.findViewById(ResourceIds.titleText);
        textView.setText(labelText);

        return view;

    }

    public void disableRating() {
        ratingEnabled = false;
    }

    public void enableRating() {
        ratingEnabled = true;
    }

    /**
     * Returns the phone search key held by SettingsStore, or an empty string when that key is
     * empty.
     */
    public String getLabel() {

        String label = "";
        final String phoneNum = SettingsStore.getPhoneSearchKey(context);

        if (phoneNum.length() != 0) {
            label = phoneNum;
        }

        return label;
    }


    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int index) {
        return items.get(index);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }


    public void setItems(ArrayList items) {
        this.items = items;
    }

    /**
     * The image chosen for an item follows a fixed order: a positive resource id from
     * getImageResource wins, then an IconCache lookup by kind and then by type, then
     * defaultItemIcon.
     */
    public static abstract class ItemImages {
        /**
         * Tries imageCode when positive, then defaultCode when non-zero. Any exception from
         * IconCache counts as a miss, so the result can be null.
         */
        public static Bitmap loadIconBitmap(int defaultCode, int imageCode) {
            Bitmap bitmap = null;
            boolean hasImageCode = imageCode > 0;


            if (hasImageCode) {
                try {
                    bitmap = IconCache.cachedIcon(imageCode);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    bitmap = null;
                }
            }

            if (bitmap == null && defaultCode != 0) {
                try {
                    bitmap = IconCache.cachedIcon(defaultCode);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            return bitmap;
        }

        /**
         * Decodes the resource when getImageResource gives a positive id, otherwise asks the icon
         * cache, and falls back to defaultItemIcon when both give null.
         */
        public static Bitmap decodeItemBitmap(Context context, NaviItem item) {

            Bitmap bitmap = null;
            int resid = getImageResource(item);
            boolean hasRes = resid > 0;

            if (hasRes) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), resid);
            } else {
                bitmap = decodeBitmapFor(item);
            }

            if (bitmap == null)
                bitmap = BitmapFactory.decodeResource(context.getResources(), DrawableRes.defaultItemIcon);

            return bitmap;
        }

        /**
         * The list's adapter must hold NaviItem objects at index.
         */
        public static Bitmap decodeListItemBitmap(Activity activity, ListView listView, int index) {
            NaviItem item = (NaviItem) listView.getAdapter().getItem(index);
            return decodeItemBitmap(activity, item);

        }

        static Bitmap decodeBitmapFor(NaviItem item) {
            Bitmap bitmap = null;
            int defaultCode = item.getType();
            int imageCode = item.getKind();

            bitmap = loadIconBitmap(defaultCode, imageCode);
            return bitmap;
        }

        /**
         * Rank 3 gives typeIcon. Kind 0 with type -1 and state -1 gives defaultItemIcon. Otherwise
         * the state value itself is returned as the resource id, so a state of 0 or less sends
         * callers to the icon cache: rank 1, state -1, kind 5 returns -1, and kind 5 is tried
         * there first.
         */
        static int getImageResource(NaviItem item) {

            int defaultCode = item.getType();
            int imageCode = item.getKind();
            int distance = item.getState();
            int rank = item.getRank();

            boolean isRankTypeImage = rank == 3;
            boolean hasResources = imageCode == 0 && defaultCode == -1 && distance == -1;
            int r = distance;

            if (isRankTypeImage)
                r = DrawableRes.typeIcon;
            else if (hasResources)
                r = DrawableRes.defaultItemIcon;


            return r;
        }

        /**
         * In the last branch defaultItemIcon is set without touching visibility, so a view hidden
         * by an earlier bind stays hidden.
         */
        public static void setItemImage(NaviItem item, ImageView view) {
            if (view == null)
                return;

            int resid = getImageResource(item);
            boolean hasRes = resid > 0;

            if (hasRes) {
                view.setVisibility(View.VISIBLE);
                view.setImageResource(resid);
            } else {
                Bitmap bitmap = decodeBitmapFor(item);
                if (bitmap != null) {

                    view.setVisibility(View.VISIBLE);
                    view.setImageBitmap(bitmap);
                } else {
                    view.setImageResource(DrawableRes.defaultItemIcon);
                }
            }
        }
    }

}

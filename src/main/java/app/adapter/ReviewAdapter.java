/*
 * Binds review records to list rows. getView casts each stored item to a review and passes it to
 * the static bindReviewRow, which reuses or inflates the row, fills in name, content, time, stars
 * and photo, and wires up the action icon. A listener kept in a static field replaces the per-call
 * handler on that icon once setListener has been called, and it does so for rows bound by every
 * adapter instance.
 */
package app.adapter;

import listeners.ReviewListener;

import app.res2.DrawableRes;
import app.res2.LayoutIds;
import res.ViewIds;
import app.util.BaseListAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tortafen.model.Reviews;

import java.util.ArrayList;

public class ReviewAdapter extends BaseListAdapter {

    /**
     * Static, so a listener set through any one adapter is the one used by rows bound through all
     * of them.
     */
    private static ReviewListener listener;

    public ReviewAdapter(Context context, ArrayList reviews) {
        super(context, reviews, LayoutIds.layoutReview);
    }

    /**
     * view is a recycled row or null, and i is not read; the row layout must contain every id
     * looked up below, because the found views are used directly.
     */
    public static LinearLayout bindReviewRow(final Context context, int i, final Reviews.Review review, View view, final ReviewListener rl) {
        LinearLayout ll;
        if (view == null) {
            ll = (LinearLayout) inflateView(context, LayoutIds.layoutReview);
        } else {
            ll = (LinearLayout) view;
        }
        TextView tv_name = (TextView) ll.findViewById(ViewIds.reviewName);
        TextView tv_content = (TextView) ll.findViewById(ViewIds.reviewContent);
        TextView tv_percent = (TextView) ll.findViewById(ViewIds.reviewPercent);
        TextView tv_recommend = (TextView) ll.findViewById(ViewIds.reviewRecommend);
        TextView tv_not_recommend = (TextView) ll.findViewById(ViewIds.reviewNotRecommend);
        TextView tv_time = (TextView) ll.findViewById(ViewIds.reviewTime);
        RatingBar rb_stars = (RatingBar) ll.findViewById(ViewIds.reviewStars);
        ImageView iv_photo = (ImageView) ll.findViewById(ViewIds.reviewPhoto);
        ImageView iv_action = (ImageView) ll.findViewById(ViewIds.reviewAction);
        iv_action.setOnClickListener(v -> onReviewSelected(rl, review, v));
        // This is set after the rl handler, so when a static listener exists it replaces that
        // handler on the icon.
        if (listener != null) {
            iv_action.setOnClickListener(v -> onReviewAction(review, v));
        }
        tv_name.setText(review.getName());
        tv_content.setText(review.getContent());
        // Concatenating with an empty string turns the time into a String whatever its type, so
        // setText never treats it as a resource id.
        tv_time.setText("" + review.getTime());
        rb_stars.setRating(review.getRating());
        String url = review.getPhoto();
        // The placeholder shows until the photo at url loads; an IllegalArgumentException here is
        // swallowed so the row is still returned without a photo request.
        try {
            Glide.with(context)
                    .load(url)
                    .placeholder(DrawableRes.drawablePlaceholder)
                    .into(iv_photo);
        } catch (IllegalArgumentException iae) {
        }
        return ll;
    }

    private static void onReviewDefault(Reviews.Review review) {
    }

    private static void onReviewSelected(ReviewListener rl, Reviews.Review review, View view) {
        rl.onReview(review);
    }

    private static void onReviewAction(Reviews.Review r, View view) {
        listener.onReview(r);
    }

    public void setReviews(ArrayList reviews) {
        items = reviews;
    }

    @Override
    public View getView(int pos, View view, ViewGroup vg) {
        final Reviews.Review review = (Reviews.Review) items.get(pos);
        // Rows bound here get a handler that does nothing, so a tap has an effect only after
        // setListener has stored a listener.
        return bindReviewRow(context, pos, review, view, (r) -> onReviewDefault(r));
    }

    public ArrayList getReviews() {
        return items;
    }

    public void setListener(ReviewListener rl) {
        // This writes the static field, so the listener applies to every ReviewAdapter row bound
        // from now on.
        this.listener = rl;
    }
}

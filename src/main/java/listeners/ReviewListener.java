package listeners;

import com.tortafen.model.Reviews;

/**
 * Told which review row was tapped.
 */
public interface ReviewListener {
    void onReview(Reviews.Review review);
}

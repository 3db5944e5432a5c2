/*
 * Feeds a list of route steps to a list view, drawing each one as a row with a title, a label, an
 * icon and a TmcSpeedView that shows speed levels. The adapter keeps its own new list of cloned
 * steps, replaced through setRoutes or updateRoutes, so adding or removing steps in the caller's
 * list does not affect it. Steps without route data show a distance to the step and a turn image.
 * Steps with route data take their speed from the step before them and can show CCTV or
 * route-point details instead. Row height is measured after a row's layout and then applied to the
 * speed view of every row.
 */
package app.adapter;

import baseres.ColorIds;
import baseres.DrawableIds;
import res.ViewIds;
import app.util.FormatUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tortafen.model.RouteStep;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.ui.widget.TmcSpeedView;

import traffic.CctvInfo;
import traffic.RoutePoint;

import java.util.ArrayList;
import java.util.Iterator;

public class TmcRouteAdapter extends BaseAdapter {

    private Context context;
    private int layoutResId;
    private ArrayList routes;

    private LayoutInflater inflater;
    /**
     * -1 means no row has been measured yet; the layout listener from measureOnLayout replaces it
     * with a real height.
     */
    private int cachedHeight = -1;
    /**
     * 0 means not loaded yet; loadColors fills this and defaultColor when setRoutes runs.
     */
    private int highlightColor = 0;
    private int defaultColor = 0;
    /**
     * When false, distances are measured between steps and the base background colour is cleared,
     * so only CCTV and route-point rows get a colour.
     */
    private boolean highwayMode = false;
    /**
     * Chooses highlightColor over defaultColor for the base background and is passed to the speed
     * view in highway mode.
     */
    private boolean useHighlight;
    private boolean paused = false;

    public TmcRouteAdapter(Context context, ArrayList routes, int resource) {
        this.context = context;
        // Runs before layoutResId is set and reads colours through context, so context must be
        // assigned first.
        setRoutes(routes);
        layoutResId = resource;
        this.routes = copyRoutes(routes);
    }

    /**
     * Returns a new list with a clone of each step in order; a step whose clone throws is logged
     * and skipped, so the result can be shorter than the input.
     */
    private static ArrayList copyRoutes(ArrayList arrayList) {
        ArrayList routes = new ArrayList();
        Iterator iter = arrayList.iterator();
        while (iter.hasNext()) {
            try {
                routes.add(((RouteStep) iter.next()).clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        return routes;
    }

    // Outside highway mode the distance is measured from the nearest earlier step that has no route data.
    private int computeDistance(RouteStep routeStep, int i2) {
        int distance;
        if (highwayMode) {
            distance = routeStep.dist_from_start - EngineApi.RG_GetPastDist();
        } else if (i2 >= 1) {
            RouteStep previous = null;
            // Walks back from the step just before i2 and stops at the first step without route
            // data, or at step 0. For example, if only step 1 lacks route data and i2 is 3, the
            // loop checks step 2 and then step 1, so the distance is step 3's distance from start
            // minus step 1's.
            for (; i2 > 0; i2--) {
                try {
                    previous = (RouteStep) routes.get(i2 - 1);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                if (!previous.hasRouteData()) {
                    break;
                }
            }
            if (previous != null) {
                // A previous step at zero distance from start is no baseline, so the distance
                // already driven is subtracted instead.
                if (previous.getDistFromStart() == 0) {
                    distance = routeStep.getDistFromStart() - EngineApi.RG_GetPastDist();
                } else {
                    distance = routeStep.getDistFromStart() - previous.getDistFromStart();
                }
            } else {
                distance = routeStep.getDistFromStart() - EngineApi.RG_GetPastDist();
            }
        } else {
            distance = routeStep.dist_from_start - EngineApi.RG_GetPastDist();
        }
        // A negative result, such as a step already driven past, is clamped to 0.
        return distance < 0 ? 0 : distance;
    }

    private void measureOnLayout(final View row, final TmcSpeedView speedView) {
        // The listener stays registered, so each later layout of this row reads its height again
        // and applies it.
        row.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (row != null) {
                    // On the first measurement the whole list is refreshed, so rows bound before
                    // the height was known are drawn again with it.
                    if (cachedHeight < 0) {
                        notifyDataSetChanged();
                    }
                    cachedHeight = row.getHeight();
                    TmcRouteAdapter.this.applyHeight(speedView, cachedHeight);
                }
            }
        });
    }

    private int resolveHeight(View view, TmcSpeedView speedView) {
        int i = cachedHeight;
        // A cached height is applied at once; until one exists, sizing waits for layout and -1 is
        // returned.
        if (i != -1) {
            applyHeight(speedView, i);
            return cachedHeight;
        }
        measureOnLayout(view, speedView);
        return cachedHeight;
    }

    private void loadColors() {
        int color = highlightColor;
        // Each colour is read only while it is still 0, so later setRoutes calls do not load it
        // again.
        if (color == 0) {
            highlightColor = ContextCompat.getColor(context, ColorIds.colorHighlight);
        }
        if (defaultColor == 0) {
            defaultColor = ContextCompat.getColor(context, ColorIds.colorDefault);
        }
    }

    private void bindSpeedView(RouteStep routeStep, TmcSpeedView speedView, int index) {
        double tmcSpeed = routeStep.getTmcAvgSpeedIfAvailable();
        double speed = routeStep.getSpeed();
        int turnIndex = routeStep.getTurnIndex();
        int speedSamples = routeStep.getSpeedSamples();
        // The last row hides the lower half of its speed view.
        if (index == routes.size() - 1) {
            speedView.hideLowerHalf();
        }
        if (highwayMode) {
            speedView.setHighwayMode(useHighlight);
        }
        speedView.setLevels(turnIndex, tmcSpeed, speedSamples, speed);
        speedView.invalidate();
    }

    private void applyHeight(TmcSpeedView speedView, int i) {
        // The height is changed and the view redrawn only when they differ, so repeated layout
        // callbacks with the same height cost nothing.
        if (speedView.getLayoutParams().height != i) {
            speedView.getLayoutParams().height = i;
            speedView.invalidate();
        }
    }

    @Override
    public int getCount() {
        ArrayList arrayList = routes;
        if (arrayList != null) {
            return arrayList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        ArrayList arrayList = routes;
        RouteStep routeStep = null;
        if (arrayList != null) {
            // A position past the end, or a null entry, gives an empty RouteStep so getView always
            // has a step; only a null list returns null.
            if (i < arrayList.size()) {
                routeStep = (RouteStep) routes.get(i);
            }
            if (routeStep == null) {
                routeStep = new RouteStep();
            }
        }
        return routeStep;
    }

    @Override
    public long getItemId(int i) {
        return 0L;
    }

    @Override
    public View getView(int position, View converView, ViewGroup viewGroup) {
        // This starting colour becomes 0 outside highway mode, and CCTV or route-point rows
        // override it further down.
        int backgroundColor = useHighlight ? highlightColor : defaultColor;
        if (inflater == null) {
            // The inflater is fetched once, on the first row, and then reused.
            inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        }
        if (converView == null) {
            converView = inflater.inflate(layoutResId, (ViewGroup) null);
        }
        if (!highwayMode) {
            backgroundColor = 0;
        }
        RouteStep routeStep = (RouteStep) getItem(position);
        TextView titleTextView = (TextView) converView.findViewById(ViewIds.tmcTitle);
        TextView dialogTextView = (TextView) converView.findViewById(ViewIds.tmcText);
        ImageView imageView = (ImageView) converView.findViewById(ViewIds.tmcImage);
        TmcSpeedView speedView = (TmcSpeedView) converView.findViewById(ViewIds.tmcSpeedView);
        // A recycled row may have had its lower half or dot hidden by an earlier bind, so the
        // speed view is reset before this step is bound.
        speedView.showAllHalves();
        boolean omitTable = !routeStep.hasRouteData();
        resolveHeight(converView, speedView);
        String title = "";
        String dialogText = "";
        int imageResource = 0;
        try {
            // Steps without route data show the distance from computeDistance, the next road name
            // and the step's turn image, with a dot on the speed view.
            if (omitTable) {
                bindSpeedView(routeStep, speedView, position);
                title = FormatUtils.formatDistance(computeDistance(routeStep, position));
                dialogText = (String) routeStep.getNextRoadName();
                imageResource = routeStep.getImageId();
                imageView.setVisibility(View.VISIBLE);
                speedView.showDot();
            } else {
                // The first row passes null as the previous step, which bindRouteDetail handles by
                // returning before drawing.
                bindRouteDetail(routeStep, position != 0 ? (RouteStep) routes.get(position - 1) : null,
                        speedView, position);
                ArrayList routeNodes = routeStep.getRouteNodes();
                if (routeNodes != null && routeNodes.size() > 0) {
                    title = "CCTV";
                    imageResource = DrawableIds.drawableCctv;
                    dialogText = ((CctvInfo) routeNodes.get(0)).getName();
                    backgroundColor = ContextCompat.getColor(context, ColorIds.colorCctv);
                }
                RoutePoint routePoint = routeStep.getRoutePoint();
                // The route point is checked after CCTV, so when a step has both, the route
                // point's icon, texts and colour win.
                if (routePoint != null) {
                    imageResource = routePoint.getIconRes(context);
                    title = routePoint.getTitle();
                    dialogText = routePoint.getText();
                    backgroundColor = ContextCompat.getColor(context, ColorIds.colorRoutePoint);
                }
                speedView.hideDot();
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        imageView.setImageResource(imageResource);

        titleTextView.setText(title);
        dialogTextView.setText(dialogText);
        converView.setBackgroundColor(backgroundColor);
        return converView;

    }

    public void setRoutes(ArrayList routeList) {
        // Replaces the steps with fresh clones and loads any colour not yet loaded; the list view
        // is not notified here.
        this.routes = copyRoutes(routeList);
        loadColors();
    }

    /**
     * Copies the previous step's speed and sample count into route1 and draws the speed view from
     * them. Returning at position 0 also means the null route2 passed for the first row is never
     * read.
     */
    protected void bindRouteDetail(RouteStep route1, RouteStep route2, TmcSpeedView speedView, int position) {
        if (position == 0) {
            return;
        }
        double speed = route2.getSpeed();
        int samples = route2.getSpeedSamples();
        // As in bindSpeedView, the last row hides the lower half of its speed view.
        if (position == routes.size() - 1) {
            speedView.hideLowerHalf();
        }
        if (highwayMode) {
            speedView.setHighwayMode(useHighlight);
        }
        route1.setSpeed(speed, samples);
        speedView.setLevels(samples, speed, samples, speed);
        speedView.invalidate();
    }

    public void pause() {
        paused = true;
    }

    public void updateRoutes(ArrayList routes) {
        // A null list is ignored and the current steps are kept; unlike setRoutes, this does not
        // load colours.
        if (routes == null) {
            return;
        }
        this.routes = copyRoutes(routes);
    }
}

/*
 * Builds each row from a highway route item, the navigation engine and an optional AreaCache.
 * setItems stores a copy of the items along with the cache. getView reads the car distance from
 * the engine and picks an icon. It sets the marker visibility by comparing the next road name with
 * the cached area name, loads four TMC speed levels, and colors the row by the item's state and
 * target flag. Background colors are resolved lazily on the first getView and then reused.
 */
package app.adapter;

import res2.ColorIds;
import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.settings.AreaCache;
import app.settings.HighwayRouteItem;
import app.settings.StatusMapper;
import app.util.FormatUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tortafen.navi.jni.EngineApi;
import com.tortafen.ui.widget.TmcSpeedView;

import java.util.ArrayList;

import kr.co.citus.engine.struct.RG_HIWAY_INFO;
import kr.co.citus.engine.struct.ROUTE_ITEM;

/*
 * Lists up to three highway route items with their distance from the car
 * and the name of the next road.
 */
public class RouteGuideAdapter extends BaseAdapter {
    private ArrayList items;
    private LayoutInflater inflater;
    private Context context;
    private AreaCache routeState;
    /**
     * Each color is 0 until loadColors resolves it; a resource that resolves to 0 (transparent)
     * would be read again on every row.
     */
    private int colorOffRoute = 0;
    private int colorSpecialOffRoute = 0;
    private int colorSpecialOnRoute = 0;
    private int colorOnRoute = 0;

    /**
     * No cache is passed, so markers stay GONE until setItems supplies one; items must be non-null
     * because the list is copied.
     */
    public RouteGuideAdapter(Context context, ArrayList items) {
        this.context = context;
        setItems(items, null);
    }

    private String formatDistance(ROUTE_ITEM item) {
        int distance = 0;
        // A negative distance from the engine is clamped, so -5 formats as 0.
        distance = EngineApi.HighwayFacilities.RG_GetHiwayInfoDistanceFromCar(item.idx);
        if (distance < 0) distance = 0;
        return FormatUtils.formatDistance(distance);
    }

    /**
     * Only a target item whose highway info is on the route gets a status image from its secondary
     * info and direction codes; all other cases use the kind icon.
     */
    private int getIconRes(HighwayRouteItem item, boolean isTarget) {
        if (isTarget) {
            if (item.getHiwayInfo().isOnRoute()) {
                return StatusMapper.imageForCode(item.getSndInfoCode(), item.getSndDirCode());
            }
            return getStatusTextRes(item.getKind());
        } else {
            return getStatusTextRes(item.getKind());
        }
    }

    /**
     * Kinds 1 and 2 have their own icons; 0 and any other kind, such as 7, get the default icon.
     */
    private static int getStatusTextRes(int kind) {
        return (kind == 0)
                ? DrawableRes.facilityIconDefault
                : (kind == 1)
                ? DrawableRes.facilityIconKind1
                : (kind == 2)
                ? DrawableRes.facilityIconKind2
                : DrawableRes.facilityIconDefault;
    }

    // States 14 and 15 get their own background colors.
    private boolean isSpecialState(RG_HIWAY_INFO info) {
        // state is a char, so 14 and 15 are compared as numeric code values.
        char state = info.state;
        return state == 14 || state == 15;
    }

    /**
     * The marker is GONE when there is no cache, no area, an empty name on either side, or an area
     * without parking info. On an exact name match it is VISIBLE; on a mismatch it is INVISIBLE, which
     * keeps its space in the row. roadName must be non-null because isEmpty is called on it.
     */
    private int getNameVisibility(String roadName) {
        if (routeState == null) return View.GONE;

        AreaCache cache = routeState;
        if (cache.getArea() == null) return View.GONE;

        String current = cache.getAreaName();
        if (current == null || current.isEmpty() || roadName.isEmpty()) {
            return View.GONE;
        }

        if (!cache.getArea().getHasParkingInfo()) return View.GONE;

        return current.equals(roadName) ? View.VISIBLE : View.INVISIBLE;
    }

    /**
     * Picks one of four cached colors: special or normal state, crossed with target or not.
     */
    private void applyBackground(View view, RG_HIWAY_INFO info, boolean isTarget) {
        int color;
        if (isSpecialState(info)) {
            color = isTarget ? colorSpecialOnRoute : colorSpecialOffRoute;
        } else {
            color = isTarget ? colorOnRoute : colorOffRoute;
        }
        view.setBackgroundColor(color);
    }

    @Override
    public int getCount() {
        if (items == null) return 0;
        // For example, five items give 3.
        if (items.size() > 3) return 3;
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Positions at or beyond the end give null.
        return (items != null && i < items.size()) ? (HighwayRouteItem) items.get(i) : null;
    }

    @Override
    public long getItemId(int arg0) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int index, View convert, ViewGroup parent) {
        String valueText = "";
        String lableText = "";
        int count = 0;
        int visibility = 8;

        loadColors();

        // A new holder is made on each call but is replaced by the tagged one when a row is
        // recycled.
        ViewHolder holder = new ViewHolder();

        if (inflater == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        View view;
        // Only new rows run findViewById; the holder is stored as the tag so recycled rows reuse
        // the looked-up views.
        if (convert == null) {
            view = inflater.inflate(LayoutIds.routeGuideItem, null);

            holder.speedView = (TmcSpeedView) view.findViewById(ResourceIds.tmcSpeed);
            // nameView is bound to the routeDistance view and later gets the distance text;
            // distanceView is bound to routeRoadName and gets the road name.
            holder.nameView = (TextView) view.findViewById(ResourceIds.routeDistance);
            holder.distanceView = (TextView) view.findViewById(ResourceIds.routeRoadName);
            holder.iconView = (ImageView) view.findViewById(ResourceIds.routeIcon);
            holder.lineView = (ImageView) view.findViewById(ResourceIds.routeMarker);

            view.setTag(holder);
        } else {
            view = convert;
            holder = (ViewHolder) view.getTag();
        }

        HighwayRouteItem item = (HighwayRouteItem) getItem(index);
        ROUTE_ITEM route = item.getRouteItem();
        boolean isTarget = item.getTargetPart();

        // If any step throws ArrayIndexOutOfBoundsException, values set before it are kept and the
        // rest stay at their defaults: empty strings and icon resource 0. An empty road name then
        // makes the marker GONE.
        try {
            valueText = formatDistance(route);
            lableText = route.next_road_name;
            count = getIconRes(item, isTarget);
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        visibility = getNameVisibility(lableText);
        holder.lineView.setVisibility(visibility);
        holder.speedView.setDisplayModeWhileNaviMap(2);
        holder.speedView.setLevels(item.getTmcData().firstLevel, item.getTmcData().secondLevel,
                item.getTmcData().thirdLevel, item.getTmcData().fourthLevel);
        holder.iconView.setImageResource(count);
        holder.nameView.setText(valueText);
        holder.distanceView.setText(lableText);

        applyBackground(view, item.getHiwayInfo(), isTarget);

        return view;
    }

    /**
     * Copies the list so later changes to the caller's list do not reach the adapter. It does not
     * call notifyDataSetChanged, so the caller must do that for shown rows to update.
     */
    public void setItems(ArrayList items, AreaCache state) {
        this.items = new ArrayList(items);
        this.routeState = state;
    }

    /**
     * Runs on each getView but only loads a color while it is still 0, so each resource is
     * normally looked up once.
     */
    private void loadColors() {
        if (colorOffRoute == 0) {
            colorOffRoute =
                    ContextCompat.getColor(
                            context,
                            ColorIds.routeRowBackground
                    );
        }
        if (colorOnRoute == 0) {
            colorOnRoute =
                    ContextCompat.getColor(
                            context,
                            ColorIds.routeRowBackgroundTarget
                    );
        }

        if (colorSpecialOffRoute == 0) {
            colorSpecialOffRoute =
                    ContextCompat.getColor(
                            context,
                            ColorIds.routeRowBackgroundSpecial
                    );
        }
        if (colorSpecialOnRoute == 0) {
            colorSpecialOnRoute =
                    ContextCompat.getColor(
                            context,
                            ColorIds.routeRowBackgroundSpecialTarget
                    );
        }
    }

    /**
     * Per-row cache of child views, kept in the row's tag.
     */
    class ViewHolder {
        TmcSpeedView speedView;
        TextView nameView;
        TextView distanceView;
        ImageView iconView;
        ImageView lineView;
    }

}

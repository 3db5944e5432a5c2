/*
 * Feeds a list of RoadNode rows to an AdapterView, each row showing a node name, two numbered
 * arrow buttons coloured by congestion, a road-sign icon and two camera buttons. getView builds a
 * holder, then bindName, updateRowBackground, bindButtons, bindSection, bindCameraButton and
 * updateFooterVisibility fill the row in that order; the footer step runs last so it can hide the
 * buttons on the final row. The ModeChecker picks vertical or horizontal layout, the ArrowMode
 * field hides one direction's controls, and roadInfo chooses the congestion thresholds. Taps are
 * forwarded to the SignClickListener.
 */
package com.tortafen.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import app.route.data.Road;
import app.route.data.RoadSection;
import nav.node.RoadNode;

import java.util.ArrayList;
import java.util.HashMap;

public class GuideListAdapter extends BaseAdapter {
    private Context context;
    private Road roadInfo;
    private ArrayList items;
    private SignClickListener clickListener;
    private ModeChecker modeChecker;
    /**
     * -1 matches no row, so no row gets the selected background until setSelectedPosition is
     * called.
     */
    private int selectedPosition = -1;
    /**
     * TWO_WAY shows both directions; POSITIVE or REVERSE hides the controls of the other
     * direction, as decided in isBlocked.
     */
    private ArrowMode mode = ArrowMode.TWO_WAY;
    /**
     * Both maps are built lazily on first lookup and shared by all instances; keys are road or
     * section names, values drawable ids.
     */
    static HashMap highwayIcons;
    static HashMap interchangeIcons;

    public GuideListAdapter(Context context, Road roadInfo, ArrayList items, ModeChecker modeChecker, SignClickListener clickListener) {
        this.context = context;
        this.roadInfo = roadInfo;
        this.items = items;
        this.clickListener = clickListener;
        this.modeChecker = modeChecker;
    }

    /**
     * Used by the row click handlers so the listener is read when the tap happens rather than when
     * the row is bound.
     */
    static SignClickListener getClickListener(GuideListAdapter adapter) {
        return adapter.clickListener;
    }

    // In the non-vertical mode each character goes on its own line, except that runs of digits stay together.
    private String formatText(String roadName) {
        // Null, empty, or no ModeChecker returns the name unchanged.
        if (roadName != null && !roadName.isEmpty() && modeChecker != null) {
            if (modeChecker.isVertical()) {
                return roadName;
            } else {
                // Worked example: "A12B" becomes "A\n12\nB"; a newline follows each character
                // unless both it and the next are digits, and none follows the last one.
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < roadName.length(); i++) {
                    try {
                        char word = roadName.charAt(i);
                        sb.append(word);
                        if (i != roadName.length() - 1) {
                            char next = roadName.charAt(i + 1);
                            if (!Character.isDigit(word) || !Character.isDigit(next)) {
                                sb.append("\n");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return sb.toString();
            }
        } else {
            return roadName;
        }
    }

    public static int getHighwayIcon(String roadId) {
        if (roadId == null) {
            return DrawableRes.road_sign_default;
        } else {
            // An unknown id falls back to road_sign_default, the same as null.
            Integer res = (Integer) getHighwayIconMap().get(roadId);
            return res == null ? DrawableRes.road_sign_default : res.intValue();
        }
    }

    static HashMap getHighwayIconMap() {
        // Filled once, later calls return the same map; keys must match the name text exactly.
        if (highwayIcons == null) {
            highwayIcons = new HashMap();
            highwayIcons.put("國道1號", DrawableRes.road_sign_freeway_1);
            highwayIcons.put("汐五高架", DrawableRes.road_sign_xiwu_viaduct);
            highwayIcons.put("國道2號", DrawableRes.road_sign_freeway_2);
            highwayIcons.put("台2己", DrawableRes.road_sign_provincial_2ji);
            highwayIcons.put("國道3號", DrawableRes.road_sign_freeway_3);
            highwayIcons.put("國道3甲", DrawableRes.road_sign_freeway_3a);
            highwayIcons.put("國道4號", DrawableRes.road_sign_freeway_4);
            highwayIcons.put("國道5號", DrawableRes.road_sign_freeway_5);
            highwayIcons.put("國道6號", DrawableRes.road_sign_freeway_6);
            highwayIcons.put("國道8號", DrawableRes.road_sign_freeway_8);
            highwayIcons.put("國道10號", DrawableRes.road_sign_freeway_10);
            highwayIcons.put("快速公路61號", DrawableRes.road_sign_expressway_61);
            highwayIcons.put("快速公路62號", DrawableRes.road_sign_expressway_62);
            highwayIcons.put("快速公路64號", DrawableRes.road_sign_expressway_64);
            highwayIcons.put("快速公路65號", DrawableRes.road_sign_expressway_65);
            highwayIcons.put("快速公路66號", DrawableRes.road_sign_expressway_66);
            highwayIcons.put("快速公路68號", DrawableRes.road_sign_expressway_68);
            highwayIcons.put("快速公路72號", DrawableRes.road_sign_expressway_72);
            highwayIcons.put("快速公路74號", DrawableRes.road_sign_expressway_74);
            highwayIcons.put("快速公路74號甲", DrawableRes.road_sign_expressway_74a);
            highwayIcons.put("快速公路76號", DrawableRes.road_sign_expressway_76);
            highwayIcons.put("快速公路78號", DrawableRes.road_sign_expressway_78);
            highwayIcons.put("快速公路82號", DrawableRes.road_sign_expressway_82);
            highwayIcons.put("快速公路84號", DrawableRes.road_sign_expressway_84);
            highwayIcons.put("快速公路86號", DrawableRes.road_sign_expressway_86);
            highwayIcons.put("快速公路88號", DrawableRes.road_sign_expressway_88);
            highwayIcons.put("南港連絡道", DrawableRes.road_sign_nangang_link);
        }

        return highwayIcons;
    }

    static HashMap getInterchangeIconMap() {
        if (interchangeIcons == null) {
            interchangeIcons = new HashMap();
            interchangeIcons.put("市民大道", DrawableRes.road_sign_civic_boulevard);
            interchangeIcons.put("建國高架", DrawableRes.road_sign_jianguo_viaduct);
            interchangeIcons.put("水源快速", DrawableRes.road_sign_shuiyuan_expressway);
            interchangeIcons.put("環河快速", DrawableRes.road_sign_huanhe_expressway);
            interchangeIcons.put("環東大道", DrawableRes.road_sign_huandong_boulevard);
            interchangeIcons.put("信義快速", DrawableRes.road_sign_xinyi_expressway);
            interchangeIcons.put("新生高架", DrawableRes.road_sign_xinsheng_viaduct);
        }

        return interchangeIcons;
    }

    /**
     * Same lookup as getHighwayIcon but against the interchange map; null or unknown names give
     * road_sign_default.
     */
    public static int getInterchangeIcon(String sectionName) {
        if (sectionName == null) {
            return DrawableRes.road_sign_default;
        } else {
            Integer res = (Integer) getInterchangeIconMap().get(sectionName);
            return res == null ? DrawableRes.road_sign_default : res.intValue();
        }
    }

    private void updateFooterVisibility(GuideListAdapter.ViewHolder holder, int position) {
        // On the last row both buttons are hidden, overriding what bindButtons set earlier, so the
        // call order in getView matters; 4 is INVISIBLE and 8 is GONE, so only the last row's
        // footer gives up its space.
        if (position == this.getCount() - 1) {
            holder.upButton.setVisibility(4);
            holder.downButton.setVisibility(4);
            if (holder.footer != null) {
                holder.footer.setVisibility(8);
            }
        } else if (holder.footer != null) {
            holder.footer.setVisibility(4);
        }

    }

    private String stripSuffix(String name) {
        if (name != null && !name.isEmpty() && modeChecker != null) {
            if (modeChecker.isVertical()) {
                return name;
            } else {
                // In horizontal mode every occurrence of the road_name_suffix string is removed
                // before formatText stacks the characters.
                String road = this.context.getString(ResourceIds2.road_name_suffix);
                return name.replace(road, "");
            }
        } else {
            return name;
        }
    }

    private void setButtonBackground(Button button, CongestionStyle.ArrowDirection arrowDirection, int number, ArrowMode arrowMode) {
        // A blocked direction hides the button; otherwise its value becomes a congestion arrow
        // using the current roadInfo's road type, so setRoadInfo changes the colours on the next
        // bind.
        if (this.isBlocked(arrowMode)) {
            button.setVisibility(4);
        } else {
            button.setVisibility(0);
            CongestionStyle.RoadType roadType = CongestionStyle.getRoadType(this.roadInfo);
            CongestionStyle.CongestionLevel congestionLevel = CongestionStyle.getCongestionLevel(roadType, number);
            int res = CongestionStyle.getIconRes(congestionLevel, arrowDirection);
            button.setBackgroundResource(res);
        }
    }

    private void setButtonNumber(Button button, int times) {
        button.setVisibility(0);
        String hint = String.valueOf(times);
        // -1 shows an empty label; the button is made visible here and may be hidden again by
        // setButtonBackground or updateFooterVisibility.
        hint = times == -1 ? "" : hint;
        button.setText(hint);
    }

    private void bindSection(ImageView roadIcon, ViewGroup container, final RoadSection startSection, final RoadSection endSection) {
        RoadSection section = startSection;
        if (startSection != null) {
            String sectionId = startSection.getRoadName();
        }

        // With neither section the sign and its container are hidden and any earlier listener
        // cleared, since a reused row may still carry one.
        if (startSection == null && endSection == null) {
            container.setVisibility(4);
            roadIcon.setVisibility(4);
            roadIcon.setOnClickListener(null);
        } else {
            // The start section is preferred; the end section is used only when the start is null.
            if (startSection == null) {
                section = endSection;
            }

            final RoadSection selected = section;
            // The sign comes from the highway map keyed by the section's road name, so unmatched
            // names show road_sign_default.
            roadIcon.setImageResource(getHighwayIcon(selected.getRoadName()));
            container.setVisibility(0);
            roadIcon.setVisibility(0);
            roadIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener may be null, so it's checked before the chosen section is
                    // forwarded.
                    if (GuideListAdapter.getClickListener(GuideListAdapter.this) != null) {
                        GuideListAdapter.getClickListener(GuideListAdapter.this).onRoadSelected(selected);
                    }

                }
            });
        }

    }

    private void bindCameraButton(ImageView cameraButton, boolean hasCamera, final int nodeId, ArrowMode arrowMode) {
        // A blocked camera is hidden whatever hasCamera says; an unblocked one shows only when
        // hasCamera is true, and only then gets a click handler.
        boolean isBlocked = this.isBlocked(arrowMode);
        if (isBlocked) {
            cameraButton.setVisibility(4);
        } else {
            cameraButton.setVisibility(hasCamera ? 0 : 4);
            new StringBuilder().append("showCameraButton nodeId:").append(nodeId);
            if (hasCamera) {
                cameraButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the int given at bind time: getDistance for the left camera,
                        // getAccIndex for the right.
                        GuideListAdapter.getClickListener(GuideListAdapter.this).onCameraSelected(nodeId);
                    }
                });
            }

        }
    }

    public void resetSelection() {
        this.selectedPosition = -1;
    }

    ViewGroup obtainRowView(View convertView) {
        // landMode is true when there is no ModeChecker or it reports horizontal; a recycled
        // convertView is reused only in vertical mode, otherwise a fresh row is inflated.
        boolean landMode = this.modeChecker == null || !this.modeChecker.isVertical();
        return convertView != null && !landMode ? (ViewGroup) convertView : (ViewGroup) View.inflate(this.context, LayoutIds.guide_list_item, null);
    }

    public ArrayList getItems() {
        return this.items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem has no such guard and expects a position below this
        // count.
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewGroup row = this.obtainRowView(convertView);
        // The holder isn't stored on the row, so the view lookups repeat on every call.
        GuideListAdapter.ViewHolder holder = new GuideListAdapter.ViewHolder(row);
        // Items must be RoadNode; any other type fails this cast.
        RoadNode node = (RoadNode) this.getItem(position);
        this.bindName(holder, node);
        this.updateRowBackground(holder, position);
        this.bindButtons(holder, node);
        this.bindSection(holder.leftSignImage, holder.leftContainer, node.getStartCode(), node.getEndCode());
        // The left camera belongs to POSITIVE and the right to REVERSE, so in a one-way mode at
        // most one of them shows.
        this.bindCameraButton(holder.cameraLeftImage, node.hasLanes(), node.getDistance(), ArrowMode.POSITIVE);
        this.bindCameraButton(holder.cameraRightImage, node.hasSpeed(), node.getAccIndex(), ArrowMode.REVERSE);
        this.updateFooterVisibility(holder, position);
        return row;
    }

    boolean isBlocked(ArrowMode arrowMode) {
        // Example: with mode POSITIVE, isBlocked(REVERSE) is true and isBlocked(POSITIVE) false;
        // TWO_WAY never blocks.
        return this.mode != ArrowMode.TWO_WAY && this.mode != arrowMode;
    }

    public void setSelectedPosition(int selectedPosition) {
        // Only stores the position; rows show it once they are bound again, as with setItems,
        // setMode and setRoadInfo.
        this.selectedPosition = selectedPosition;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    void updateRowBackground(GuideListAdapter.ViewHolder holder, int position) {
        // Selection is marked only on the name view's background.
        if (this.selectedPosition == position) {
            holder.nameView.setBackgroundResource(DrawableRes.guide_item_selected_bg);
        } else {
            holder.nameView.setBackgroundResource(DrawableRes.guide_item_normal_bg);
        }

    }

    void bindName(GuideListAdapter.ViewHolder holder, RoadNode node) {
        String name = this.stripSuffix(node.getName());
        holder.nameView.setText(this.formatText(name));
    }

    public void setMode(ArrowMode mode) {
        this.mode = mode;
    }

    void bindButtons(GuideListAdapter.ViewHolder holder, RoadNode node) {
        this.setButtonNumber(holder.upButton, node.getStartIndex());
        this.setButtonNumber(holder.downButton, node.getEndIndex());
        // Without a ModeChecker the numbers are still set and shown, but no arrow background is
        // applied and no direction is hidden.
        boolean vertical = this.modeChecker != null && this.modeChecker.isVertical();
        if (this.modeChecker != null) {
            if (vertical) {
                // Vertical layout puts the start index on a DOWN arrow for POSITIVE and the end
                // index on an UP arrow for REVERSE; horizontal uses RIGHT and LEFT instead.
                this.setButtonBackground(holder.upButton, CongestionStyle.ArrowDirection.DOWN, node.getStartIndex(), ArrowMode.POSITIVE);
                this.setButtonBackground(holder.downButton, CongestionStyle.ArrowDirection.UP, node.getEndIndex(), ArrowMode.REVERSE);
            } else {
                this.setButtonBackground(holder.upButton, CongestionStyle.ArrowDirection.RIGHT, node.getStartIndex(), ArrowMode.POSITIVE);
                this.setButtonBackground(holder.downButton, CongestionStyle.ArrowDirection.LEFT, node.getEndIndex(), ArrowMode.REVERSE);
            }
        }

    }

    public void setRoadInfo(Road roadInfo) {
        this.roadInfo = roadInfo;
    }

    /**
     * Looks up each row child by id; an id missing from the layout leaves its field null, which
     * the binding code checks only for footer.
     */
    class ViewHolder {
        TextView nameView;
        Button upButton;
        Button downButton;
        ImageView leftSignImage;
        ImageView extraImage;
        ImageView cameraLeftImage;
        ImageView cameraRightImage;
        ViewGroup footer;
        ViewGroup leftContainer;
        ViewGroup rightContainer;

        public ViewHolder(ViewGroup row) {
            this.nameView = (TextView) row.findViewById(ResourceIds.guide_item_name);
            this.upButton = (Button) row.findViewById(ResourceIds.guide_item_up_button);
            this.downButton = (Button) row.findViewById(ResourceIds.guide_item_down_button);
            this.leftSignImage = (ImageView) row.findViewById(ResourceIds.guide_item_sign_image);
            this.extraImage = (ImageView) row.findViewById(ResourceIds.guide_item_extra_image);
            this.cameraLeftImage = (ImageView) row.findViewById(ResourceIds.guide_item_camera_left);
            this.cameraRightImage = (ImageView) row.findViewById(ResourceIds.guide_item_camera_right);
            this.footer = (ViewGroup) row.findViewById(ResourceIds.guide_item_footer);
            this.leftContainer = (ViewGroup) row.findViewById(ResourceIds.guide_item_left_container);
            this.rightContainer = (ViewGroup) row.findViewById(ResourceIds.guide_item_right_container);
        }
    }

    /**
     * Queried on each bind, so its answer decides reuse, text formatting and arrow directions row
     * by row.
     */
    public interface ModeChecker {
        boolean isVertical();
    }

    /**
     * onRoadSelected receives the section chosen in bindSection; onCameraSelected receives the int
     * bound to that camera.
     */
    public interface SignClickListener {
        void onRoadSelected(RoadSection section);

        void onCameraSelected(int nodeId);
    }

    public enum ArrowMode {
        TWO_WAY,
        POSITIVE,
        REVERSE
    }
}

/*
 * Estimates a road fare for a guided route by matching its guide entries against two SegmentKey
 * lists read line by line from files. calcTotalFare walks the guide list and pairs an entry
 * segment nearSeg with a later exit segment curSeg on the same road number. When the exit is on a
 * highway road, it prices that leg's index distance with baseFare. It then subtracts surcharge on
 * the summed distance. isValidLicense separately gates showing the value on debug mode or the map
 * version.
 */
package app.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import nav.guide.RawGuideInfo;
import nav.guide.SegmentKey;

/**
 * Contains methods for calculating the road fare of a route.
 */
public abstract class RouteFareCalculator {
    /**
     * Get whether the app has license to show the value.
     */
    public static boolean isValidLicense(Context context) {
        if (DebugFlags.isDebugMode()) return true;

        String mapVersion = MapVersion.getMapVersion(context);
        if (mapVersion != null) {
            // The version string is compared as a number, so a non-numeric value makes parseLong
            // throw NumberFormatException; versions below the threshold return false.
            long version = Long.parseLong(mapVersion);
            return (version < 20141017 ? false : true);
        } else {
            return false;
        }
    }

    /**
     * Calculate the base fare for distance (unit in meters).
     *
     * @param distance Distance in meters.
     * @return Base fare in dollars.
     */
    private static float baseFare(int distance, int type) {

        if (distance == 0)
            return 0;

        // Example: 12345 m at rate 1.2 gives 14814; dividing by 100 and flooring gives 148, then
        // /10 gives 14.8. Type 4 uses 1.5, giving 18517.5, which becomes 18.5. The result is
        // floored to tenths.
        float finalRate = 1.2F;

        if (type == 4) {
            float taxiRate = 1.5F;
            finalRate = taxiRate;
        }

        float totalFare = distance * finalRate;
        totalFare = (float) Math.floor(totalFare / 100) / 10.F;
        return totalFare;
    }

    /**
     * Calculate the deduction for the distance beyond 200000 meters.
     *
     * @param distance Distance in meters.
     * @return Deduction in dollars.
     */
    private static float surcharge(int distance, int type) {

        if (distance <= 200000)
            return 0;

        float finalRate = 1.2F;
        float finalRate2 = 0.9F;
        if (type == 4) {
            float taxiRate1 = 1.5F;
            finalRate = taxiRate1;
            float taxiRate2 = 1.5F;
            finalRate2 = taxiRate2 - 0.38F;
        }

        // Only the metres beyond 200000 count, at rate 0.3 (1.2 - 0.9) or, for type 4, 0.38 (1.5 -
        // 1.12). For example, 250000 m at 0.3 gives 15000, which becomes 15.0 after the /100,
        // floor and /10 steps.
        float surcharge = (distance - 200000) * (finalRate - finalRate2);
        surcharge = (float) Math.floor(surcharge / 100) / 10.F;
        return surcharge;
    }

    /**
     * Calculate the final fare from the guide info list.
     *
     * @param guideInfo Guide info list.
     * @return Final fare.
     */
    public static int calcTotalFare(Context context, ArrayList guideInfo, int spec) {
        float totalFare = 0.F;

        ArrayList NodeListSeg = loadRoadNodes(context);
        ArrayList RoadListSeg = loadRoadLinks(context);

        int roadNum = 0;
        int highway = 0;
        int totalDistance = 0;
        SegmentKey curSeg = null;
        SegmentKey nearSeg = null;
        for (int i = 0; i < guideInfo.size(); i++) {
            RawGuideInfo guide = (RawGuideInfo) guideInfo.get(i);
            // With an entry matched but no exit yet, this drops the entry and skips the guide if
            // its road number is 0, or its kind is non-zero with a state other than 14 or 15. A
            // different road number drops the entry but lets this guide be tried as a new one.
            if (nearSeg != null && curSeg == null) {
                if (guide.kwt_RoadNo == 0) {
                    nearSeg = null;
                    continue;
                } else if (guide.kwt_kind != 0
                        && guide.kwt_state != 14 && guide.kwt_state != 15) {
                    nearSeg = null;
                    continue;
                } else if (guide.kwt_RoadNo != roadNum) {
                    nearSeg = null;
                }
            }

            // A new entry is the first node whose code equals the absolute kwt_RoadId. roadNum
            // records the road number that later guides must keep.
            if (nearSeg == null) {
                if (guide.getRoadNo() == 0)
                    continue;
                for (int k = 0; k < NodeListSeg.size(); k++) {
                    if (Math.abs(guide.kwt_RoadId) == ((SegmentKey) NodeListSeg
                            .get(k)).getCode()) {
                        nearSeg = (SegmentKey) NodeListSeg.get(k);
                        roadNum = guide.getRoadNo();
                        break;
                    }
                }
            }

            // Runs on the same guide that just matched an entry, so one guide can serve as both
            // entry and exit.
            if (nearSeg != null && curSeg == null) {
                if (guide.getRoadNo() == 0)
                    nearSeg = null;
                else if (guide.getRoadNo() != roadNum) {
                    nearSeg = null;
                } else {
                    for (int j = 0; j < RoadListSeg.size(); j++) {
                        if (Math.abs(guide.kwt_RoadId) == ((SegmentKey) RoadListSeg
                                .get(j)).getCode()) {
                            curSeg = (SegmentKey) RoadListSeg.get(j);
                            // A matching link without an index is skipped, and the search goes on
                            // with the later links.
                            if (!curSeg.hasIndex()) {
                                curSeg = null;
                                continue;
                            }
                            // Road numbers 1, 3 and 5 mark the leg as highway; other roads match
                            // an exit but add nothing.
                            if (guide.kwt_RoadNo == 1 || guide.kwt_RoadNo == 3
                                    || guide.kwt_RoadNo == 5) {
                                highway = 1;
                            }
                            break;
                        }
                    }
                }
            }

            if (nearSeg != null && curSeg != null) {
                // Distance is the absolute index difference, counted only on highway legs longer
                // than 1000. For indices 5200 and 12000, 6800 is added. The exit then becomes the
                // next entry, so legs chain.
                int dis = Math.abs(curSeg.getIndex() - nearSeg.getIndex());
                if (highway == 1 && dis > 1000) {
                    totalDistance += dis;
                    totalFare += baseFare(dis, spec);
                }
                highway = 0;
                nearSeg = curSeg;
            }
            // Cleared on every guide, so each exit match is used by one guide only.
            curSeg = null;
        }

        // The deduction is based on the summed highway distance of all legs, not on each leg
        // separately.
        totalFare -= surcharge(totalDistance, spec);

        // Math.round rounds the float fare half up to a whole number.
        return Math.round(totalFare);
    }

    /**
     * Read the SegmentKey list from road node file.
     *
     * @return SegmentKey list of road nodes.
     */
    public static ArrayList loadRoadNodes(Context context) {
        String sRouteEntryFilePath = FilePaths.getEntryFilePath(context);
        ArrayList enterSegList = new ArrayList();
        String sLine = null;
        BufferedReader br;

        try {
            // Each line becomes one SegmentKey. On IOException, the entries read so far are returned.
            br = new BufferedReader(new InputStreamReader(new FileInputStream(sRouteEntryFilePath), "UTF-8"));
            sLine = br.readLine();
            while (sLine != null) {
                enterSegList.add(new SegmentKey(sLine));
                sLine = br.readLine();
            }
            br.close();
        } catch (IOException e) {
            DebugFlags.isDebugMode();
        }
        return enterSegList;
    }

    /**
     * Read the SegmentKey list from road link file.
     *
     * @return SegmentKey list of road links.
     */
    public static ArrayList loadRoadLinks(Context context) {
        // Reads the exit file in the same one-SegmentKey-per-line UTF-8 format as loadRoadNodes.
        // On IOException it returns the entries read so far.
        String sRouteExitFilePath = FilePaths.getExitFilePath(context);
        ArrayList exitSegList = new ArrayList();
        String sLine = null;
        BufferedReader br;

        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(sRouteExitFilePath), "UTF-8"));
            sLine = br.readLine();
            while (sLine != null) {
                exitSegList.add(new SegmentKey(sLine));
                sLine = br.readLine();
            }
            br.close();
        } catch (IOException e) {
            DebugFlags.isDebugMode();
        }
        return exitSegList;
    }

}

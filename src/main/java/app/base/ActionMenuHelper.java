/*
 * Fills an Android Menu with action items chosen from a single int, read partly as exact mode
 * values and partly as bit flags. Exact values are matched first, and each adds a fixed set of
 * items. Any other value falls through to a series of independent checks that append items in the
 * order the checks are written, not in bit order. Every item uses group 0 and order 0, takes its
 * id from the matched value or bit, and is shown always or if room. The caller's menu is changed
 * in place.
 */
package app.base;

import android.view.Menu;

import app.res2.DrawableRes;
import app.res2.ResourceIds2;

public abstract class ActionMenuHelper
{
    /**
     * Adds the action items for the given mode value or combination of flag bits.
     */
    public static void addActionItems(Menu menu, int flags) {
        // The whole body sits inside one try, so a NoSuchMethodError from any chained MenuItem
        // call stops further additions, while items already added stay in the menu.
        try {
            // The four values 1073741828 to 1073741831 add the same three items and differ only in
            // icons. Counting from 1073741828, offset bit 0 swaps in the alternate icon for item
            // 1073741825 and offset bit 1 does so for item 1073741826. For example, 1073741831
            // (offset 3) uses both alternates, and item 1073741827 keeps its icon in all four
            // cases.
            if (flags == 1073741828) {
                // setShowAsAction(1) is SHOW_AS_ACTION_IF_ROOM. Since every item shares order 0,
                // the sequence of add calls sets their relative position.
                menu.add(0, 1073741826, 0, ResourceIds2.title_1073741826).setIcon(DrawableRes.icon_1073741826).setShowAsAction(1);
                menu.add(0, 1073741825, 0, ResourceIds2.title_1073741825).setIcon(DrawableRes.icon_1073741825).setShowAsAction(1);
                menu.add(0, 1073741827, 0, ResourceIds2.title_1073741827).setIcon(DrawableRes.icon_1073741827).setShowAsAction(1);
            } else if (flags == 1073741829) {
                menu.add(0, 1073741826, 0, ResourceIds2.title_1073741826).setIcon(DrawableRes.icon_1073741826).setShowAsAction(1);
                menu.add(0, 1073741825, 0, ResourceIds2.title_1073741825).setIcon(DrawableRes.icon_1073741825_alt).setShowAsAction(1);
                menu.add(0, 1073741827, 0, ResourceIds2.title_1073741827).setIcon(DrawableRes.icon_1073741827).setShowAsAction(1);
            } else if (flags == 1073741830) {
                menu.add(0, 1073741826, 0, ResourceIds2.title_1073741826).setIcon(DrawableRes.icon_1073741826_alt).setShowAsAction(1);
                menu.add(0, 1073741825, 0, ResourceIds2.title_1073741825).setIcon(DrawableRes.icon_1073741825).setShowAsAction(1);
                menu.add(0, 1073741827, 0, ResourceIds2.title_1073741827).setIcon(DrawableRes.icon_1073741827).setShowAsAction(1);
            } else if (flags == 1073741831) {
                menu.add(0, 1073741826, 0, ResourceIds2.title_1073741826).setIcon(DrawableRes.icon_1073741826_alt).setShowAsAction(1);
                menu.add(0, 1073741825, 0, ResourceIds2.title_1073741825).setIcon(DrawableRes.icon_1073741825_alt).setShowAsAction(1);
                menu.add(0, 1073741827, 0, ResourceIds2.title_1073741827).setIcon(DrawableRes.icon_1073741827).setShowAsAction(1);
            } else if (flags == 536870912) {
                menu.add(0, 536870912, 0, ResourceIds2.title_536870912).setShowAsAction(1);
            } else if (flags == 536870913) {
                menu.add(0, 536870913, 0, ResourceIds2.title_536870913).setShowAsAction(1);
            } else if (flags == 536870914) {
                menu.add(0, 536870914, 0, ResourceIds2.title_536870914).setShowAsAction(1);
            } else if (flags == 536870915) {
                menu.add(0, 536870915, 0, ResourceIds2.title_536870915).setShowAsAction(1);
            } else if (flags == 536870916) {
                menu.add(0, 536870916, 0, ResourceIds2.title_536870916).setShowAsAction(1);
            } else if (flags == 513) {
                menu.add(0, 514, 0, ResourceIds2.title_514).setIcon(DrawableRes.icon_514).setShowAsAction(1);
                menu.add(0, 512, 0, ResourceIds2.title_512).setIcon(DrawableRes.icon_512).setShowAsAction(1);
            } else if (flags == 514) {
                menu.add(0, 513, 0, ResourceIds2.title_513).setIcon(DrawableRes.icon_513).setShowAsAction(1);
                menu.add(0, 512, 0, ResourceIds2.title_512).setIcon(DrawableRes.icon_512).setShowAsAction(1);
            } else if (flags == 515) {
                menu.add(0, 515, 0, ResourceIds2.title_515).setIcon(DrawableRes.icon_515).setShowAsAction(1);
                menu.add(0, 512, 0, ResourceIds2.title_512).setIcon(DrawableRes.icon_512).setShowAsAction(1);
            } else if (flags == 516) {
                menu.add(0, 516, 0, ResourceIds2.title_515).setIcon(DrawableRes.icon_515).setShowAsAction(1);
                menu.add(0, 512, 0, ResourceIds2.title_512).setIcon(DrawableRes.icon_512).setShowAsAction(1);
            } else {
                // From here each check runs on its own, so several items can be added; for
                // example, 48 (16 + 32) adds item 16 and then item 32. Checks written with == fire
                // only for that exact value, so 80 (64 + 16) adds item 16 but not item 64.
                if ((flags & 16) > 0) {
                    menu.add(0, 16, 0, ResourceIds2.title_16).setIcon(DrawableRes.icon_16).setShowAsAction(1);
                }

                // 257 and 258 use setShowAsAction(2), SHOW_AS_ACTION_ALWAYS, unlike the bit items.
                // 258 adds item 258 on top of the two items that 257 adds.
                if (flags == 257) {
                    menu.add(0, 259, 0, ResourceIds2.title_259).setIcon(DrawableRes.icon_259).setShowAsAction(2);
                    menu.add(0, 257, 0, ResourceIds2.title_257).setIcon(DrawableRes.icon_257).setShowAsAction(2);
                }

                if (flags == 258) {
                    menu.add(0, 259, 0, ResourceIds2.title_259).setIcon(DrawableRes.icon_259).setShowAsAction(2);
                    menu.add(0, 257, 0, ResourceIds2.title_257).setIcon(DrawableRes.icon_257).setShowAsAction(2);
                    menu.add(0, 258, 0, ResourceIds2.title_258).setIcon(DrawableRes.icon_258).setShowAsAction(2);
                }

                // For exactly 256 no earlier check in this branch can match, so clear removes only
                // what the menu held before the call and leaves the single 256 item.
                if (flags == 256) {
                    menu.clear();
                    menu.add(0, 256, 0, ResourceIds2.title_256).setShowAsAction(2);
                }

                if ((flags & 32) > 0) {
                    menu.add(0, 32, 0, ResourceIds2.title_32).setShowAsAction(1);
                }

                if (flags == 64) {
                    menu.add(0, 64, 0, ResourceIds2.title_64).setIcon(DrawableRes.icon_64).setShowAsAction(1);
                }

                if ((flags & 128) > 0) {
                    menu.add(0, 128, 0, ResourceIds2.title_128).setShowAsAction(1);
                }

                if ((flags & 512) > 0) {
                    menu.add(0, 512, 0, ResourceIds2.title_512).setIcon(DrawableRes.icon_512).setShowAsAction(1);
                }

                if ((flags & 1024) > 0) {
                    menu.add(0, 1024, 0, ResourceIds2.title_1024).setShowAsAction(1);
                }

                if ((flags & 2048) > 0) {
                    menu.add(0, 2048, 0, ResourceIds2.title_2048).setShowAsAction(1);
                }

                if ((flags & 4096) > 0) {
                    menu.add(0, 4096, 0, ResourceIds2.title_4096).setShowAsAction(1);
                }

                if ((flags & 8192) > 0) {
                    menu.add(0, 8192, 0, ResourceIds2.title_8192).setShowAsAction(1);
                }

                if ((flags & 16384) > 0) {
                    menu.add(0, 16384, 0, ResourceIds2.title_16384).setShowAsAction(1);
                }

                if ((flags & 32768) > 0) {
                    menu.add(0, 32768, 0, ResourceIds2.title_32768).setShowAsAction(1);
                }

                if ((flags & 65536) > 0) {
                    menu.add(0, 65536, 0, ResourceIds2.title_65536).setShowAsAction(1);
                }

                if ((flags & 131072) > 0) {
                    menu.add(0, 131072, 0, ResourceIds2.title_65536).setIcon(DrawableRes.icon_64).setShowAsAction(1);
                }

                if ((flags & 262144) > 0) {
                    menu.add(0, 262144, 0, ResourceIds2.title_262144).setIcon(DrawableRes.icon_262144).setShowAsAction(1);
                }

                if ((flags & 524288) > 0) {
                    menu.add(0, 524288, 0, ResourceIds2.title_524288).setShowAsAction(1);
                }

                // Bit 16777216 is tested before bits 1048576 and 2097152, so when several are set
                // its item is added ahead of theirs.
                if ((flags & 16777216) > 0) {
                    menu.add(0, 16777216, 0, ResourceIds2.title_16777216).setIcon(DrawableRes.icon_16777216).setShowAsAction(1);
                }

                if ((flags & 1048576) > 0) {
                    menu.add(0, 1048576, 0, ResourceIds2.title_1048576).setIcon(DrawableRes.icon_1048576).setShowAsAction(1);
                }

                if ((flags & 2097152) > 0) {
                    menu.add(0, 2097152, 0, ResourceIds2.title_32).setShowAsAction(1);
                }

                if ((flags & 4194304) > 0) {
                    menu.add(0, 4194304, 0, ResourceIds2.title_4194304).setShowAsAction(1);
                }

                if ((flags & 8388608) > 0) {
                    menu.add(0, 8388608, 0, ResourceIds2.title_8388608).setShowAsAction(1);
                }

                if ((flags & 33554432) > 0) {
                    menu.add(0, 33554432, 0, ResourceIds2.title_33554432).setIcon(DrawableRes.icon_64).setShowAsAction(1);
                }

                if ((flags & 67108864) > 0) {
                    menu.add(0, 67108864, 0, ResourceIds2.title_67108864).setShowAsAction(1);
                }

                if ((flags & 134217728) > 0) {
                    menu.add(0, 134217728, 0, ResourceIds2.title_134217728).setIcon(DrawableRes.icon_134217728).setShowAsAction(1);
                }

                // 268435456 is matched exactly, so when combined with any other bit it adds no
                // item of its own.
                if (flags == 268435456) {
                    menu.add(0, 268435456, 0, ResourceIds2.title_268435456).setIcon(DrawableRes.icon_16777216).setShowAsAction(1);
                }
            }
        } catch (NoSuchMethodError e) {
            // The error is only printed, and the method returns normally with whatever items were
            // added before it.
            e.printStackTrace();
        }

    }
}

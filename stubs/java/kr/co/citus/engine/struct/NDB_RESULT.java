/* Stand-in for the native map and route engine's NDB_RESULT (kr.co.citus.engine.struct), which can't be had: a plain
   holder with the fields the app reads and writes; Parcelable, as the app hands results to other screens in intents. */
package kr.co.citus.engine.struct;

import android.os.Parcel;
import android.os.Parcelable;

public class NDB_RESULT implements Parcelable {
    public int db_type;
    public int x, y;
    public String name1 = "", name2 = "";
    public int name1_len;
    public int distance;
    public short angle;
    public int body_idx = -1;
    public int brd_code;
    public int roadid_and_se;
    public int admin_idx = -1;
    public int admin1_idx = -1, admin2_idx = -1, admin3_idx = -1;
    public String admin1 = "", admin2 = "", admin3 = "";
    public int group_idx = -1, group_count;
    public int ch_seq;
    public int fuzzy_mode;
    public int addr_search_info0, addr_search_info1, addr_search_info3;

    public NDB_RESULT() {
    }

    protected NDB_RESULT(Parcel in) {
        int[] ints = in.createIntArray();
        db_type = ints[0];
        x = ints[1];
        y = ints[2];
        name1_len = ints[3];
        distance = ints[4];
        angle = (short) ints[5];
        body_idx = ints[6];
        brd_code = ints[7];
        roadid_and_se = ints[8];
        admin_idx = ints[9];
        admin1_idx = ints[10];
        admin2_idx = ints[11];
        admin3_idx = ints[12];
        group_idx = ints[13];
        group_count = ints[14];
        ch_seq = ints[15];
        fuzzy_mode = ints[16];
        addr_search_info0 = ints[17];
        addr_search_info1 = ints[18];
        addr_search_info3 = ints[19];
        name1 = in.readString();
        name2 = in.readString();
        admin1 = in.readString();
        admin2 = in.readString();
        admin3 = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeIntArray(new int[]{db_type, x, y, name1_len, distance, angle, body_idx, brd_code, roadid_and_se,
                admin_idx, admin1_idx, admin2_idx, admin3_idx, group_idx, group_count, ch_seq, fuzzy_mode,
                addr_search_info0, addr_search_info1, addr_search_info3});
        dest.writeString(name1);
        dest.writeString(name2);
        dest.writeString(admin1);
        dest.writeString(admin2);
        dest.writeString(admin3);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NDB_RESULT> CREATOR = new Creator<NDB_RESULT>() {
        @Override
        public NDB_RESULT createFromParcel(Parcel in) {
            return new NDB_RESULT(in);
        }

        @Override
        public NDB_RESULT[] newArray(int size) {
            return new NDB_RESULT[size];
        }
    };
}

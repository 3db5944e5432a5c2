package kind;

import android.os.Parcel;
import android.os.Parcelable;

import kr.co.citus.engine.struct.NDB_KIND_INFO;

/**
 * An engine kind (NDB_KIND_INFO) that travels in an Intent: the kinds a kind result search covers.
 */
public class ParcelableKindInfo extends NDB_KIND_INFO implements Parcelable {

    public static final Parcelable.Creator<ParcelableKindInfo> CREATOR = new Parcelable.Creator<ParcelableKindInfo>() {
        @Override
        public ParcelableKindInfo createFromParcel(Parcel in) {
            return new ParcelableKindInfo(in);
        }

        @Override
        public ParcelableKindInfo[] newArray(int size) {
            return new ParcelableKindInfo[size];
        }
    };

    public ParcelableKindInfo(NDB_KIND_INFO source) {
        kind_code = source.kind_code;
        kind2_idx = source.kind2_idx;
        kind3_idx = source.kind3_idx;
        kind1_name = source.kind1_name;
        kind2_name = source.kind2_name;
        kind3_name = source.kind3_name;
    }

    private ParcelableKindInfo(Parcel in) {
        kind_code = in.readInt();
        kind2_idx = in.readInt();
        kind3_idx = in.readInt();
        kind1_name = in.readString();
        kind2_name = in.readString();
        kind3_name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(kind_code);
        dest.writeInt(kind2_idx);
        dest.writeInt(kind3_idx);
        dest.writeString(kind1_name);
        dest.writeString(kind2_name);
        dest.writeString(kind3_name);
    }
}

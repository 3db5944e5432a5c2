package dao;

import app.network.CellLocation2;
import app.network.CollectionNetworkInfo;

/**
 * The network-info collection's tables: one row per collected network record, and one row with
 * the last location.
 */
public interface CellInfoDao {

    void insertNetworkInfo(CollectionNetworkInfo info);

    int countLocations();

    void insertLocation(CellLocation2 location);

    /** Replaces the position of the location row that insertLocation wrote. */
    void updateLocation(CellLocation2 location);
}

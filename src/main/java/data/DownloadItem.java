package data;

import java.io.Serializable;

/**
 * One file of a download group that DownloadService fetches, unzips and copies into place. The
 * groups travel to the service in a Bundle ("downloadArray"), so the item is Serializable.
 */
public class DownloadItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 0 for map data, 7 for voice data. */
    public int categoryType;

    public String fileName;

    public String url;

    /** Where the unzipped files are, and where the copy step puts them. */
    public String sourcePath;

    public String targetPath;

    public boolean isRequiredUpdate;
}

package io.unzip;

/**
 * UnzipTask uses StreamUnzipper on x86-only devices and ZipFileUnzipper otherwise.
 */
public interface Unzipper {
    /**
     * zip 文件解析
     * @param zipSourcePath zip文件路径
     * @param unzipFolderPath 解析文件生成文件夹目录
     * @param progressListener 解析进度回调
     */
    void unzip(String zipSourcePath, String unzipFolderPath, ProgressListener progressListener);
}

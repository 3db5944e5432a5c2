/*
 * Runs a file copy or move on an AsyncTask background thread, choosing the operation from the mode
 * the callback reports. On success it deletes a leftover path, then hands the result to the
 * callback on the UI thread. Mode 7 copies the source to the target path and checks the copy.
 * Modes 0 and 1 delete any existing target, then move the source by rename, falling back to copy,
 * check and delete. Any other mode does nothing and yields false. Steps are reported through
 * ActionLauncher as fixed codes 5 and 10 to 13.
 */
package app.util;

import android.app.Service;
import android.os.AsyncTask;

import java.io.File;


public class MapFileCopyTask extends AsyncTask<Void, Void, Boolean> {

    CopyCallback listener;
    String targetPath;
    String sourcePath;
    String tempPath;

    public interface CopyCallback
    {
        int getMode();
        void onStart();
        void onCancel();
        void onCopyDone();

        void onFinished(boolean result);
    }

    public MapFileCopyTask(String targetPath, String sourcePath,String tempPath,CopyCallback listener){
        this.targetPath = targetPath;
        this.sourcePath = sourcePath;
        this.tempPath = tempPath;
        this.listener = listener;
    }

    /**
     * The Service argument is not stored; fields are set exactly as in the other constructor.
     */
    public MapFileCopyTask(Service service,String targetPath, String sourcePath,String tempPath,CopyCallback listener){
        this.targetPath = targetPath;
        this.sourcePath = sourcePath;
        this.tempPath = tempPath;
        this.listener = listener;
    }

    /**
     * Multiplies in double and truncates toward zero, so 1000 becomes 2200 (1000 × 2.2000000476… =
     * 2200.00004…).
     */
    public static long scaleSize(final long fileSize)
    {
        return (long)(fileSize * 2.200000047683716);
    }


    /**
     * Read from the listener on every call, so runUpdate may query it up to three times.
     */
    private int getMode()
    {
        return listener.getMode();
    }

    /**
     * Returns true when the first file exists and its copy is in place at the second path.
     */
    public boolean copyFile(File targetFile, File tempFile)
    {
        if(targetFile.exists())
        {
            reportProgress(5);
            FileUtils.copy(targetFile.getAbsolutePath(),tempFile.getAbsolutePath());
            return isCopied(targetFile,tempFile);
        }
        return false;
    }

    /**
     * A directory only has to exist at the copy path; a file must also match in length, so a
     * 4096-byte source with a 4000-byte copy gives false.
     */
    private static boolean isCopied(File source, File copy)
    {
        return copy.exists() && (source.isDirectory() || copy.length() == source.length());
    }

    /**
     * Codes 12 and 13 bracket the delete; nothing is reported when the path is absent.
     */
    void removeFile(File targetFile)
    {
        if(targetFile.exists())
        {
            reportProgress(12);
            FileUtils.deleteRecursively(targetFile);
            reportProgress(13);
        }
    }

    /**
     * Deletes only after a successful operation, bracketed by codes 10 and 11.
     */
    void removeFileIfDone(File file,boolean result)
    {
        if(result)
        {
            reportProgress(10);
            FileUtils.deleteRecursively(file);
            reportProgress(11);
        }
    }
    /**
     * The File named tempFile is built from targetPath, and the path deleted at the end comes from
     * tempPath.
     */
    protected Boolean runUpdate(Void... voids) {
        File tempFile = new File(targetPath);
        boolean result = false;
        File fileToDelete = new File(tempPath);
        File sourceFile = new File(sourcePath);
        if(getMode() == 7)
        {
            result = copyFile(sourceFile,tempFile);
        }
        else if(getMode() == 0 || getMode() == 1)
        {
            // The target is cleared before the move, so a stale copy is not left where the source
            // should land.
            removeFile(tempFile);
            result = copyVerified(sourceFile,tempFile);
        }
        // Runs for every mode, but deletes only when result is true.
        removeFileIfDone(fileToDelete,result);
        return result;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return runUpdate(voids);
    }

    /**
     * Moves by rename and falls back to copy and delete. Returns true when the source exists and
     * was moved; if the fallback copy did not succeed, the source is kept and false is returned.
     */
    public boolean copyVerified(File targetFile,File tempFile)
    {
        boolean result = false;
        if(targetFile.exists())
        {
            reportProgress(5);
            // Fall back to copy and delete when the rename fails
            if(!FileUtils.rename(targetFile,tempFile))
            {
                FileUtils.copy(targetFile.getAbsolutePath(),tempFile.getAbsolutePath());
                if(!isCopied(targetFile,tempFile))
                {
                    return false;
                }
                // The source is deleted only after isCopied succeeds, so a failed copy keeps the
                // original.
                FileUtils.deleteRecursively(targetFile);
            }
            result = true;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        notifyResult(aBoolean);
    }

    /**
     * Called from onPostExecute on the main thread; the listener is dereferenced without a null
     * check.
     */
    protected void notifyResult(Boolean result) {
        super.onPostExecute(result);
        listener.onFinished(result);
    }


    /**
     * Every progress code goes to ActionLauncher together with the same listener.
     */
    void reportProgress(int progress)
    {
        ActionLauncher.INSTANCE.launchAction(listener,progress);
    }
}

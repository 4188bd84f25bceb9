/*
 * Runs a batch over a list of image paths on a background thread, either writing one location into
 * each file's EXIF data or deleting each file, and updates the MediaStore for each file that
 * succeeds. Files on removable storage go through SafHelper; others go through plain file calls.
 * When a removable file has no granted folder, the worker publishes -1 so the dialog asks for
 * permission, then blocks on a lock until resume() wakes it, and the same file is tried again.
 * Progress and the final count go to the progress dialog, whose callbacks hand the successful
 * paths to the listener.
 */
package ru.sytelix.geoeditor.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import ru.sytelix.geoeditor.ui.activity.BaseActivity;
import ru.sytelix.geoeditor.ui.callback.OnRequestUriPermissionListener;
import ru.sytelix.geoeditor.ui.dialog.ProgressDialogFragment;

public class ProgressTask extends AsyncTask<Void, Integer, Boolean> implements ProgressDialogFragment.OnProgressDialogActionListener {

    public static final String TAG = "ProgressTask";
    /**
     * Lock the worker waits on while a storage grant is requested; resume() notifies it.
     */
    private final String WATCH_DOG = "Ovcharka";
    private @NonNull List<String> mFilePaths;
    private @NonNull Context mContext;
    private @NonNull OnRequestUriPermissionListener mListener;
    private @Nullable LatLng mLocation;
    /**
     * Paths that were changed or deleted; this list is what the listener receives in every
     * outcome.
     */
    private @NonNull List<String> mSuccessPaths;
    private @NonNull ProgressDialogFragment mProgressDialogFragment;
    /**
     * Index of the next file; it advances only once a file has been handled, so a file held up for
     * permission is tried again.
     */
    private int mPosition;
    /**
     * Cleared by a back press while running, which ends the loop before the next file.
     */
    private boolean mIsRunning;
    private boolean mIsActionDelete = false;

    public ProgressTask(@NonNull Context context, @NonNull OnRequestUriPermissionListener listener, @Nullable LatLng location, @NonNull List<String> filePaths) {
        mContext = context;
        mFilePaths = filePaths;
        mLocation = location;
        mListener = listener;
        mSuccessPaths = new ArrayList<>();
        mPosition = 0;
        mIsRunning = true;
        mProgressDialogFragment = ProgressDialogFragment.newInstance(filePaths.size());
        mProgressDialogFragment.setListener(this);
        mProgressDialogFragment.setCancelable(false);
    }

    /**
     * Switches the batch from writing the location to deleting files and tells the dialog; files
     * handled after this call are deleted.
     */
    public void delete() {
        mIsActionDelete = true;
        mProgressDialogFragment.setActionDelete();
    }

    @Nullable
    public LatLng getLocation() {
        return mLocation;
    }

    @Override
    protected void onPreExecute() {
        Log.d(TAG, "onPreExecute");
        // With no files no dialog is shown and the task is cancelled, so onCancelled reports the
        // empty result instead of onPostExecute.
        if (mFilePaths.size() > 0)
            mProgressDialogFragment.show(((BaseActivity) mContext).getSupportFragmentManager(), ProgressDialogFragment.TAG);
        else
            cancel(false);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        Log.d(TAG, "onPostExecute");
        // Hands the success count to the dialog; its onSuccess callback later reports the paths
        // and dismisses it.
        mProgressDialogFragment.cancel(mSuccessPaths.size());
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        while (mIsRunning && mPosition < mFilePaths.size()) {
            Log.d(TAG, "doInBackground position = " + mPosition);
            String path = mFilePaths.get(mPosition);
            int index = path.lastIndexOf("/");
            // Splits at the last slash, so paths must contain one: /storage/1234-5678/DCIM/a.jpg
            // gives parent /storage/1234-5678/DCIM and child /a.jpg, which File joins back into
            // the full path.
            File file = new File(path.substring(0, index), path.substring(index, path.length()));
            if (SafHelper.isExternalStorage(file)) {
                // A true result means the worker waited on a permission request; skipping the
                // increment makes the loop retry the same path, or stop if a back press cleared
                // mIsRunning.
                if (saveExternalStorage(file)) continue; //go to get permission
            } else {
                saveInternalStorage(file);
            }
            mPosition++;
            publishProgress(mPosition);
        }
        return true;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // -1 is the worker's signal to ask for a storage grant; any other value is the number of
        // files handled so far.
        if (values[0] == -1)
            mProgressDialogFragment.askPermission();
        else
            mProgressDialogFragment.setProgressNumber(values[0]);
    }

    private void saveInternalStorage(@NonNull File file) {
        if (mIsActionDelete) {
            // The path counts as done once the file is deleted; the MediaStore result is only
            // logged.
            if (file.delete()) {
                boolean isSuccess = ApplicationUtils.deleteFromMediaStore(mContext, file.getPath());
                mSuccessPaths.add(file.getPath());
                Log.i(TAG, "Delete from MediaStore " + file.getPath() + " = " + String.valueOf(isSuccess));
            }
        } else {
            // Success depends only on the EXIF write; the MediaStore update result is only logged.
            if (ExifUtils.setLatLngToExif(ExifUtils.getExif(file.getPath()), mLocation)) {
                mSuccessPaths.add(file.getPath());
                boolean isSuccess = ApplicationUtils.saveLatLngToMediaStore(mContext, file.getPath(), mLocation);
                Log.i(TAG, "Update MediaStore " + file.getPath() + " = " + String.valueOf(isSuccess));
            }
        }
    }

    /**
     * @return true if need to get write permission to this file
     */
    private boolean saveExternalStorage(@NonNull File file) {
        SafHelper safHelper = new SafHelper(mContext, file);
        if (!safHelper.isPermissionGranted()) {
            // Blocks the worker until resume() notifies this lock; an interrupt falls through to
            // return false, so the file is counted as handled without being recorded.
            synchronized (WATCH_DOG) {
                try {
                    publishProgress(-1);
                    WATCH_DOG.wait();
                    publishProgress(-1);
                    return true;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (mIsActionDelete) {
                if (safHelper.deleteFile()) {
                    boolean isSuccess = ApplicationUtils.deleteFromMediaStore(mContext, file.getPath());
                    mSuccessPaths.add(file.getPath());
                    Log.i(TAG, "Delete from MediaStore " + file.getPath() + " = " + String.valueOf(isSuccess));
                }
            } else {
                // The EXIF edit is done on a copy in the external cache dir, then the copy is
                // written back through the SAF document stream. A file whose copy fails is
                // skipped, so an incomplete copy never replaces it.
                File cacheFile = new File(mContext.getExternalCacheDir(), file.getName());
                try {
                    copy(file, cacheFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
                if (ExifUtils.setLatLngToExif(ExifUtils.getExif(cacheFile.getPath()), mLocation)) {
                    // createFile replaces any document of that name in the granted folder; a null
                    // stream leaves the file unrecorded and the cache copy in place.
                    OutputStream outputStream = safHelper.createFile();
                    if (outputStream != null) {
                        try {
                            try (OutputStream out = outputStream) {
                                copy(cacheFile, out);
                            }
                            cacheFile.delete();
                            mSuccessPaths.add(file.getPath());
                            boolean isSuccess = ApplicationUtils.saveLatLngToMediaStore(mContext, file.getPath(), mLocation);
                            Log.i(TAG, "Update MediaStore " + file.getPath() + " = " + String.valueOf(isSuccess));
                            // When the row cannot be updated it is removed, so the scan below
                            // indexes the edited file afresh.
                            if (!isSuccess) {
                                isSuccess = ApplicationUtils.deleteFromMediaStore(mContext, file.getPath());
                                Log.i(TAG, "Delete from MediaStore " + file.getPath() + " = " + String.valueOf(isSuccess));
                            }
                            // toArray fills an array with every path recorded so far, so each
                            // earlier success is scanned again along with this file.
                            MediaScannerConnection.scanFile(mContext,
                                    mSuccessPaths.toArray(new String[]{file.getPath()}),
                                    new String[]{"image/jpeg"},
                                    (path, uri) -> Log.i(TAG, "Scanned " + path));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Wakes the worker blocked in saveExternalStorage; the worker thread is the only one that
     * waits on this lock.
     */
    public void resume() {
        synchronized (WATCH_DOG) {
            WATCH_DOG.notify();
        }
    }

    private void copy(File src, File dst) throws IOException {
        try (OutputStream out = new FileOutputStream(dst)) {
            copy(src, out);
        }
    }

    /**
     * Closes the input but not outputStream, which stays owned by the caller; bytes move 1024 at a
     * time until read reports the end.
     */
    private void copy(File src, OutputStream outputStream) throws IOException {
        // Transfer bytes from in to out
        try (InputStream in = new FileInputStream(src)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                outputStream.write(buf, 0, len);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While running, a back press stops the loop and wakes a worker that may be waiting for
        // permission; once the task has finished it reports the results instead.
        if (getStatus() == Status.RUNNING) {
            mIsRunning = false;
            resume();
        } else {
            mListener.onSuccessLocationSaved(mSuccessPaths, mIsActionDelete);
        }
    }

    @Override
    public void onGetPermissionPressed() {
        // The worker keeps waiting until resume() is called.
        mListener.onRequestUriPermission();
    }

    @Override
    public void onSuccess() {
        mListener.onSuccessLocationSaved(mSuccessPaths, mIsActionDelete);
        mProgressDialogFragment.dismiss();
    }

    @Override
    protected void onCancelled() {
        mListener.onSuccessLocationSaved(mSuccessPaths, mIsActionDelete);
    }
}

/*
 * Gives write access to files on removable storage through the Storage Access Framework. The
 * static methods launch the folder picker, persist the picked tree grant and match the request
 * code of its result. For a given file, isPermissionGranted must run first: it finds a persisted
 * grant covering the file's folder and caches that folder, and deleteFile and createFile act on
 * the cached folder, returning false or null without it.
 */
package ru.sytelix.geoeditor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.provider.DocumentFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.List;

public class SafHelper {
    private static final String TAG = "SafHelper";
    private static final String AUTHORITY = "com.android.externalstorage.documents";
    private static final int WRITE_REQUEST_CODE = 1004;
    /**
     * Folder document holding mFile, set by isPermissionGranted.
     */
    private @Nullable DocumentFile mDocumentFileDir;
    private @NonNull Context mContext;
    private final @NonNull File mFile;

    public SafHelper(@NonNull Context context, @NonNull File file) {
        mContext = context;
        mFile = file;
    }

    public boolean isPermissionGranted() {
        List<UriPermission> permissionUris = mContext.getContentResolver().getPersistedUriPermissions();
        for (UriPermission permissionUri : permissionUris) {
            Uri uri = permissionUri.getUri();
            // Only grants from the external storage provider on a tree URI, such as
            // /tree/1234-5678:, are considered; the first one that resolves the file's folder is
            // kept.
            if (AUTHORITY.equals(uri.getAuthority())) {
                List<String> pathIds = uri.getPathSegments();
                if (pathIds.size() >= 2 && "tree".equals(pathIds.get(0))) {
                    DocumentFile documentFile = DocumentFile.fromTreeUri(mContext, uri);
                    DocumentFile documentFileDir = findDocumentFile(documentFile);
                    if (documentFileDir != null) {
                        mDocumentFileDir = documentFileDir;
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Nullable
    private DocumentFile findDocumentFile(DocumentFile documentFile) {
        Uri fileUri = Uri.fromFile(mFile);
        List<String> pathIds = fileUri.getPathSegments();
        // Only the root of the file's own volume counts. For /storage/1234-5678/DCIM/a.jpg that
        // is the tree "1234-5678:", from which DCIM is looked up.
        if (!(pathIds.get(1) + ":").equals(DocumentsContract.getTreeDocumentId(documentFile.getUri())))
            return null;
        // Walks the folders between the volume and the file name, stopping before the last
        // segment; a missing folder makes the result null, which stays null to the end.
        for (int i = 2; i < pathIds.size() - 1; i++) {
            if (documentFile != null)
                documentFile = documentFile.findFile(pathIds.get(i));
        }
        return documentFile;
    }

    /**
     * Returns true only when the file exists in the cached folder and the provider deletes it.
     */
    public boolean deleteFile() {
        if (mDocumentFileDir != null) {
            DocumentFile documentFile = mDocumentFileDir.findFile(mFile.getName());
            if (documentFile != null)
                return documentFile.delete();
        }
        return false;
    }

    @Nullable
    public OutputStream createFile() {
        if (mDocumentFileDir != null) {
            // Any document with this name is removed first so the new one takes its place; the
            // caller closes the returned stream. Null comes back when there is no folder, creation
            // fails or the stream cannot be opened.
            DocumentFile fileDoc = mDocumentFileDir.findFile(mFile.getName());
            if (fileDoc != null)
                fileDoc.delete();
            fileDoc = mDocumentFileDir.createFile("image/jpeg", mFile.getName());
            if (fileDoc != null) {
                try {
                    return mContext.getContentResolver().openOutputStream(fileDoc.getUri());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static void requestPermissions(@NonNull Fragment fragment) {
        // The result comes back with WRITE_REQUEST_CODE, which checkSafRequestCode matches and
        // onPermissionGranted then stores.
        fragment.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), WRITE_REQUEST_CODE);
    }

    public static void requestPermissions(@NonNull Activity activity) {
        activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), WRITE_REQUEST_CODE);
    }

    public static void onPermissionGranted(@NonNull Context context, @Nullable Intent data) {
        if (data != null) {
            Uri treeUri = data.getData();
            if (treeUri != null) {
                // Persisting read and write access keeps the grant across restarts and makes it
                // appear in getPersistedUriPermissions, which isPermissionGranted reads; a null
                // intent or URI is ignored.
                context.getContentResolver().takePersistableUriPermission(treeUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
    }

    public static boolean isExternalStorage(@NonNull File file) {
        try {
            // True only for removable volumes; a path on no known storage volume throws
            // IllegalArgumentException and counts as not external.
            return Environment.isExternalStorageRemovable(file);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static boolean checkSafRequestCode(int requestCode) {
        return requestCode == WRITE_REQUEST_CODE;
    }
}

package app.messaging;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.provider.FontsContract;

import app.dispatch.FontRequestSpec;
import app.tasks2.FontFamilyResult;
import app.tasks2.FontInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks the font provider a request names for its fonts.
 */
public final class FontFetcher {

    private FontFetcher() {
    }

    /**
     * Throws when no provider has the authority or it lives in another package than the request
     * names. A provider whose signatures match none of the request's certificate sets gives
     * status 1.
     */
    public static FontFamilyResult fetchFonts(Context context, FontRequestSpec request) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        ProviderInfo provider = packageManager.resolveContentProvider(request.providerAuthority, 0);
        if (provider == null) {
            throw new PackageManager.NameNotFoundException("no font provider answers to " + request.providerAuthority);
        }
        if (!provider.packageName.equals(request.providerPackage)) {
            throw new PackageManager.NameNotFoundException("font provider " + request.providerAuthority + " is not in " + request.providerPackage);
        }
        PackageInfo packageInfo = packageManager.getPackageInfo(provider.packageName, PackageManager.GET_SIGNATURES);
        if (!isTrusted(packageInfo.signatures, request.certificates)) {
            return new FontFamilyResult(1, null);
        }
        return new FontFamilyResult(0, query(context, provider.authority, request.query));
    }

    /**
     * The signatures must equal one certificate set, order aside.
     */
    public static boolean isTrusted(Signature[] signatures, List<List<byte[]>> certificates) {
        if (signatures == null || certificates == null) {
            return false;
        }
        List<byte[]> signed = new ArrayList<>();
        for (Signature signature : signatures) {
            signed.add(signature.toByteArray());
        }
        for (List<byte[]> certificateSet : certificates) {
            if (certificateSet.size() != signed.size()) {
                continue;
            }
            boolean all = true;
            for (byte[] certificate : certificateSet) {
                boolean found = false;
                for (byte[] signature : signed) {
                    if (Arrays.equals(certificate, signature)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    all = false;
                    break;
                }
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    public static FontInfo[] query(Context context, String authority, String query) {
        Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority).build();
        Uri fileBaseUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority).appendPath("file").build();
        String[] projection = {FontsContract.Columns._ID, FontsContract.Columns.FILE_ID, FontsContract.Columns.TTC_INDEX,
                FontsContract.Columns.WEIGHT, FontsContract.Columns.ITALIC, FontsContract.Columns.RESULT_CODE};
        ArrayList<FontInfo> fonts = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(uri, projection, "query = ?", new String[]{query}, null);
        if (cursor == null) {
            return new FontInfo[0];
        }
        try {
            int idColumn = cursor.getColumnIndex(FontsContract.Columns._ID);
            int fileIdColumn = cursor.getColumnIndex(FontsContract.Columns.FILE_ID);
            int ttcColumn = cursor.getColumnIndex(FontsContract.Columns.TTC_INDEX);
            int weightColumn = cursor.getColumnIndex(FontsContract.Columns.WEIGHT);
            int italicColumn = cursor.getColumnIndex(FontsContract.Columns.ITALIC);
            int resultColumn = cursor.getColumnIndex(FontsContract.Columns.RESULT_CODE);
            while (cursor.moveToNext()) {
                // Without a file id the font is opened through its row id.
                Uri fontUri = fileIdColumn == -1
                        ? ContentUris.withAppendedId(uri, cursor.getLong(idColumn))
                        : ContentUris.withAppendedId(fileBaseUri, cursor.getLong(fileIdColumn));
                int ttcIndex = ttcColumn != -1 ? cursor.getInt(ttcColumn) : 0;
                int weight = weightColumn != -1 ? cursor.getInt(weightColumn) : 400;
                boolean italic = italicColumn != -1 && cursor.getInt(italicColumn) == 1;
                int resultCode = resultColumn != -1 ? cursor.getInt(resultColumn) : 0;
                fonts.add(new FontInfo(fontUri, ttcIndex, weight, italic, resultCode));
            }
        } finally {
            cursor.close();
        }
        return fonts.toArray(new FontInfo[0]);
    }
}

package friend.main;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Arrays;

import org.robolectric.shadows.ShadowContentResolver;

/** The device's call log, SMS inbox or contacts, as the host hands them to the app: rows under an authority.
 *  A query with arguments keeps the rows that hold its first argument. */
class DeviceData extends ContentProvider {
    private final String[] columns;
    private final Object[][] rows;
    static Cursor last;

    private DeviceData(String[] columns, Object[][] rows) {
        this.columns = columns;
        this.rows = rows;
    }

    static void provide(String authority, String[] columns, Object[]... rows) {
        ShadowContentResolver.registerProviderInternal(authority, new DeviceData(columns, rows));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : rows)
            if (args == null || Arrays.asList(row).contains(args[0])) cursor.addRow(row);
        return last = cursor;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}

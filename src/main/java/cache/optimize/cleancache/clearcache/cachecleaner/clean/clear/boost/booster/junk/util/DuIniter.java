/*
 * Reads the bundled asset "bd.json" into a string and passes it as the configuration to
 * DuAdNetwork.init.
 */
package cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk.util;

import android.content.Context;
import android.util.Log;

import com.duapps.ad.base.DuAdNetwork;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class DuIniter {
    public static void init(final Context context) {
        String configJSON = getConfigJSON(context);
        DuAdNetwork.init(context, configJSON);
    }

    private static String getConfigJSON(Context context) {
        ByteArrayOutputStream byteDest = new ByteArrayOutputStream();
        InputStream stream = null;
        try {
            stream = new BufferedInputStream(context.getAssets().open("bd.json"));
            byte[] buffer = new byte[4 * 1024];
            int l;
            // read returns -1 at the end of the stream, which ends the loop; each pass copies up
            // to 4,096 bytes.
            while ((l = stream.read(buffer)) > 0) {
                byteDest.write(buffer, 0, l);
            }
        } catch (IOException e) {
            // On a read failure, the bytes copied so far, possibly none, are still returned and
            // passed to init.
            Log.e("", "IOException :" + e.getMessage());
        } finally {
            closeQuietly(stream);
        }
        // Decodes the bytes with the platform default charset.
        return byteDest.toString();
    }

    /**
     * Null-safe close that ignores close failures, so the finally block cannot throw.
     */
    private static void closeQuietly(Closeable target) {
        try {
            if (null == target) {
                return;
            }
            target.close();
        } catch (IOException e) {
        }
    }

}

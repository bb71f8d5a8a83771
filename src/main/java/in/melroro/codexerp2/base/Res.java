/*
 * A Resources wrapper sharing the assets, display metrics and configuration of the given
 * Resources. Color lookups are routed by resource entry name: "abcdd" always yields red, and every
 * other color goes to the normal lookup, using the theme-aware call on API 23 and above.
 */
package in.melroro.codexerp2.base;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

public class Res extends Resources {
    private static final String TAG = "R";
    /**
     * Only logged during color lookups.
     */
    public static int theamID=0;

    public Res(Resources resources){
        super(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration());
    }

    @Override
    public int getColor(int id) throws Resources.NotFoundException {
        return getColor(id, null);
    }

    @Override
    public int getColor(int id, Resources.Theme theme) throws NotFoundException {
        Log.d(TAG,String.valueOf(theamID));
        // Lookup is by entry name, so an id with no entry throws NotFoundException here before any
        // color is chosen.
        String name = this.getResourceEntryName(id);
        Log.d(TAG,"Name:"+name);
        switch(name){
            case "abcdd":
                return Color.RED;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return super.getColor(id,theme);
        } else {
            return super.getColor(id);
        }
    }
}

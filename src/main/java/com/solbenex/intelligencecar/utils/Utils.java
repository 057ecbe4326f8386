/*
 * A set of static helpers: formatting and parsing dates in the patterns named by
 * Enums_WB.Date_Type, formatting millisecond times, showing and hiding the soft keyboard, toasts,
 * lenient int parsing, Gson serialisation, dimming a window and a login check. getTime and
 * getDateTime pick one of the shared SimpleDateFormat fields by the enum value. Both fall back to
 * the compact yyyyMMddHHmmss pattern when the type is null or matches no branch. The login check
 * treats a non-empty saved "token" value as logged in.
 */
package com.solbenex.intelligencecar.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solbenex.intelligencecar.application.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Utils
 *
 */
public class Utils {


    /**
     * These formatters are built once with the default locale and time zone, and getTime and
     * getDateTime both use them.
     */
    private static SimpleDateFormat yyyyMMddHHmmss = new SimpleDateFormat("yyyyMMddHHmmss");

    private static SimpleDateFormat yyyy_mm_dd = new SimpleDateFormat("yyyy-MM-dd");

    private static SimpleDateFormat HH_mm_ss = new SimpleDateFormat("HH:mm:ss");
    private static SimpleDateFormat HH_mm = new SimpleDateFormat("HH:mm");

    private static SimpleDateFormat yyyy_MM_dd_hh_mm_ss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static SimpleDateFormat yyyy_MM_dd_gang = new SimpleDateFormat("yyyy/MM/dd");

    private static SimpleDateFormat yy_MM_dd_gang = new SimpleDateFormat("yy/MM/dd");


    private static SimpleDateFormat YYYY_MM = new SimpleDateFormat("yyyy-MM");


    private static SimpleDateFormat MONTH_DAY_HOUR_MIN = new SimpleDateFormat("MM-dd HH:mm");


    private static SimpleDateFormat MONTH_月_DAY_日 = new SimpleDateFormat("MM月dd日");

    public static String getTime(Enums_WB.Date_Type dt, Date date) {
        // A null date formats the current moment.
        if (date == null) {
            date = new Date();
        }
        if (dt == Enums_WB.Date_Type.HH_mm_ss) {
            return HH_mm_ss.format(date);
        } else if (dt == Enums_WB.Date_Type.yyyy_MM_dd) {
            return yyyy_mm_dd.format(date);
        } else if (dt == Enums_WB.Date_Type.yyyy_MM_dd_HH_mm_ss) {
            return yyyy_MM_dd_hh_mm_ss.format(date);
        } else if (dt == Enums_WB.Date_Type.yyyyMMDDHHmmss) {
            return yyyyMMddHHmmss.format(date);
        } else if (dt == Enums_WB.Date_Type.yyyy_MM_dd_gang) {
            return yyyy_MM_dd_gang.format(date);
        } else if (dt == Enums_WB.Date_Type.yy_MM_dd_gang) {
            return yy_MM_dd_gang.format(date);
        } else if (dt == Enums_WB.Date_Type.YYYY_MM) {
            return YYYY_MM.format(date);
        } else if (dt == Enums_WB.Date_Type.HH_mm) {
            return HH_mm.format(date);
        } else if (dt == Enums_WB.Date_Type.MONTH_DAY_HOUR_MIN) {
            return MONTH_DAY_HOUR_MIN.format(date);
        } else if (dt == Enums_WB.Date_Type.MONTH_月_DAY_日) {
            return MONTH_月_DAY_日.format(date);
        } else {
            // A null dt also ends up here.
            return yyyyMMddHHmmss.format(date);
        }
    }

    public static Date getDateTime(Enums_WB.Date_Type dt, String date) {
        // Defaults to now, and that value is returned unchanged for a null or empty string or when
        // parsing throws, so bad input gives the current time rather than an error.
        Date d = new Date();
        if (!TextUtils.isEmpty(date)) {
            try {
                if (dt == Enums_WB.Date_Type.HH_mm_ss) {
                    // Patterns without date fields give that time of day on 1 January 1970 in the
                    // default zone; the same holds for HH_mm.
                    d = HH_mm_ss.parse(date);
                } else if (dt == Enums_WB.Date_Type.yyyy_MM_dd) {
                    d = yyyy_mm_dd.parse(date);
                } else if (dt == Enums_WB.Date_Type.yyyy_MM_dd_HH_mm_ss) {
                    d = yyyy_MM_dd_hh_mm_ss.parse(date);
                } else if (dt == Enums_WB.Date_Type.yyyyMMDDHHmmss) {
                    d = yyyyMMddHHmmss.parse(date);
                } else if (dt == Enums_WB.Date_Type.yyyy_MM_dd_gang) {
                    d = yyyy_MM_dd_gang.parse(date);
                } else if (dt == Enums_WB.Date_Type.yy_MM_dd_gang) {
                    d = yy_MM_dd_gang.parse(date);
                } else if (dt == Enums_WB.Date_Type.YYYY_MM) {
                    d = YYYY_MM.parse(date);
                } else if (dt == Enums_WB.Date_Type.HH_mm) {
                    d = HH_mm.parse(date);
                } else if (dt == Enums_WB.Date_Type.MONTH_DAY_HOUR_MIN) {
                    // With no year in the pattern, the parsed date falls in 1970.
                    d = MONTH_DAY_HOUR_MIN.parse(date);
                } else if (dt == Enums_WB.Date_Type.MONTH_月_DAY_日) {
                    d = MONTH_月_DAY_日.parse(date);
                } else {
                    d = yyyyMMddHHmmss.parse(date);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return d;
    }

    public static String getDateToString(long time) {
        Date d = new Date(time);
        // A new formatter is built on each call; output looks like "03月05日14:07".
        SimpleDateFormat sf = new SimpleDateFormat("MM月dd日HH:mm");
        return sf.format(d);
    }

    public static String getDateHourToString(long time) {
        Date d = new Date(time);
        SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
        return sf.format(d);
    }

    public static String getDateAllToString(long time) {
        // The Calendar round trip yields the same instant as new Date(time).
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sf.format(calendar.getTime());
    }

    public static void hideKeyBorder(Context ct) {
        InputMethodManager imm = (InputMethodManager) ct.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // ct must be an Activity; any other Context makes this cast throw ClassCastException.
            Activity at = (Activity) ct;
            imm.hideSoftInputFromWindow(at.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    public static void hideKeyBorder(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public static void showKeyBorder(Context ct) {
        InputMethodManager imm = (InputMethodManager) ct.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            Activity at = (Activity) ct;
            // Targets whichever view currently has focus in the activity.
            imm.showSoftInput(at.getCurrentFocus(), 0);
        }
    }

    public static void showKeyBorder(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(v, 0);
        }
    }

    public static void showToast(String msg, Context ct) {
        Toast.makeText(ct, msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * Returns 0 for null, empty, non-numeric or out-of-int-range input, which is the same result
     * as for a literal "0".
     */
    public static int getIntFromStr(String str) {

        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        try {
            // A leading sign is accepted, so "-12" gives -12, while "12.5" throws and gives 0.
            return Integer.valueOf(str);
        } catch (Exception e) {
        }
        return 0;
    }


    /**
     * Returns Gson's JSON String typed as Object; the argument is an instance to serialise, not a
     * Class.
     */
    public static Object getJsonObjFromObj(Object clazz) {
        Gson gson = new Gson();
        return gson.toJson(clazz);
    }


    public static void backgroundAlpha(Activity context, float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        // This sets the opacity of the window itself; FLAG_DIM_BEHIND additionally dims whatever
        // is behind the window.
        lp.alpha = bgAlpha; //0.0-1.0
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Changes to the attributes take effect only once they are set back on the window.
        context.getWindow().setAttributes(lp);
    }


    //判断用户是否登录
    public static boolean isLogin() {
        // The "" default means a missing key counts as logged out.
        String token = SpUtils.getString(MyApplication.getContext(), "token", "");
        return !TextUtils.isEmpty(token);
    }
}

/*
 * Turns byte counts into display text: whole megabytes, a number plus KB, MB or GB, or a styled
 * string whose unit part gets a fixed small size and a color. Each step divides by 1024, and
 * negative input shows as "0KB".
 */
package tech.renmeto.battery.junkcleaner.memory;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * 普通的工具类
 */
public final class MemoryUtil {

    public static final int HEAD_FONT_SIZE = 45;
    public static final int ITEM_FONT_SIZE = 30;

    public static final String UNIT_KB = "KB";
    public static final String UNIT_MB = "MB";
    public static final String UNIT_GB = "GB";

    public static void setHeadMemorySize(long memory, TextView textView) {
        // Truncates to whole megabytes: 5,767,168 bytes shows "5".
        textView.setText("" + (int) (memory / 1024L / 1024L));
    }

    /**
     * 小于10MB时以MB显示，否则以GB显示
     *
     * @param memory 字节数
     */
    public static String formatGbMemory(long memory) {
        String result_no = "0";
        String result_unit = UNIT_MB;
        float kb;
        kb = 1.0F * memory / 1024;


        float mb = kb / 1024;
        float gb = mb / 1024;
        // Below 1024 KB this shows KB, below 10 MB it shows MB, and otherwise GB with two
        // decimals, so 500 MB shows "0.49GB". At 1024 GB or more, no branch matches and the result
        // stays "0MB".
        if (kb < 0) {
            result_no = "0";
            result_unit = UNIT_KB;
        } else if (kb < 1024) {
            result_no = String.format("%.1f", kb);

            result_unit = UNIT_KB;
        } else if (mb < 10) {
            result_no = String.format("%.1f", mb);

            result_unit = UNIT_MB;
        } else if (gb < 1024) {
            result_no = String.format("%.2f", gb);

            result_unit = UNIT_GB;
        }
        return result_no + result_unit;
    }

    /**
     * @param memory 字节数
     * @return eg : "8MB"
     */
    public static String formatMemory(long memory) {
        String result_no = "0";
        String result_unit = UNIT_MB;

        float kb = 1.0F * memory / 1024;
        float mb = kb / 1024;
        float gb = mb / 1024;

        if (kb < 0) {
            result_no = "0";
            result_unit = UNIT_KB;
        } else if (kb < 1024) {
            result_no = String.format("%.1f", kb);

            result_unit = UNIT_KB;
        } else if (mb < 1024) {
            result_no = String.format("%.1f", mb);
            result_unit = UNIT_MB;
        } else if (gb < 1024) {
            result_no = String.format("%.1f", gb);
            result_unit = UNIT_GB;
        }
        // Drops a trailing ".0": 2048 bytes gives "2.0", so the result is "2KB", while 1536 bytes
        // keeps "1.5KB".
        if (result_no.endsWith("0")) {
            result_no = result_no.replace(".0", "");
        }
        return result_no + result_unit;
    }

    /**
     * @param memory 字节数
     * @param view   textview
     * @param color  单位的颜色
     */
    public static void formatMemoryString(long memory, TextView view, int color) {
        String result_no = "0";
        String result_unit = UNIT_MB;
        float kb;
        kb = 1.0F * memory / 1024;

        float mb = kb / 1024;
        float gb = mb / 1024;
        if (kb < 0) {
            result_no = "0";
            result_unit = UNIT_KB;
        } else if (kb < 1024) {
            // Two decimals here, so 1536 bytes becomes "1.50KB".
            result_no = String.format("%.2f", kb);
            result_unit = UNIT_KB;
        } else if (mb < 1024) {
            result_no = String.format("%.2f", mb);
            result_unit = UNIT_MB;
        } else if (gb < 1024) {
            result_no = String.format("%.2f", gb);
            result_unit = UNIT_GB;
        }

        final String finalNum = result_no;
        final String finalUnit = result_unit;

        // 字体相关设置
        SpannableString ss = new SpannableString(finalNum + finalUnit);

        AbsoluteSizeSpan unitSizeSpan = new AbsoluteSizeSpan(ITEM_FONT_SIZE);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        // The spans cover only the unit. For "12.50MB", the number is 5 characters long, so
        // indices 5 to 7 get the 30-pixel size and the color, and the number keeps the view's own
        // style.
        ss.setSpan(unitSizeSpan, finalNum.length(), finalNum.length() + finalUnit.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(colorSpan, finalNum.length(), finalNum.length() + finalUnit.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        view.setText(ss);
    }
}

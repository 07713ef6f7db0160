/*
 * Text and time helpers for a MIDP screen that measures all text with one small system font.
 * Strings are split on a separator or on lineBreak, wrapped or cut to a pixel width with that
 * font, unescaped from the five XML entities, and tagged with "[c=...]" colour markup, and role
 * image names are built from server and character numbers. Dates are produced by token
 * substitution against one shared GMT+8 Calendar, which formatDate resets on each call before
 * reading fields. The Vector-based splitters hand their results to toStringArray, and several
 * helpers return null for null input.
 */
package app.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextHelper {
    /**
     * Shared by every formatDate call, which overwrites its time with setTime before reading
     * fields, so its state only lasts for one call.
     */
    private static Calendar calendar = Calendar.getInstance(
            TimeZone.getTimeZone("GMT+8"));
    
    /**
     * Face 0 and style 0 are the MIDP system face and plain style; the widths below are measured
     * once from this font when the class loads.
     */
    public static final Font font = Font.getFont(0, 0, Font.SIZE_SMALL);
    
    public static final int chineseCharWidth = font.stringWidth("我");
    
    public static final int wideCharWidth = font.stringWidth("W");
    
    public static final int digitWidth = font.stringWidth("9");
    
    public static final int fontHeight = font.getHeight();
    
    /**
     * Not final, so changing it alters what truncateToWidth, wrapLines and splitLinesToVector
     * treat as a line end.
     */
    public static char lineBreak = '\n';
    
    public static final String menuItemBack = "返回";
    
    public static final String menuItemView = "查看资料";
    
    public static final String menuItemChat = "私聊";
    
    public static final String menuItemAddFriend = "加为好友";
    
    public static final String menuItemSendMail = "发邮包";
    
    public static final String menuItemCut = "切磋";
    
    public static final String pkTag = "PK";
    
    public static final String menuItemSelect = "选择";
    
    public static final String menuItemDetail = "详情";
    
    public static final String menuItemAction = "操作";
    
    public static final String menuItemSearch = "寻找";
    
    
    
    // 根据区号、序号、等级生成角色代码
    public static String buildRoleId(int servId, int charId, int level) {
        // Stage is level/20 capped at 4, and any charId above 10 forces 5, so for non-negative
        // levels it is 0..5 and always padded to two digits. Example: servId 3, charId 12, level
        // 57 gives stage 2, then 5, then "role/" + "3" + "2" + "05" = "role/3205".
        int stage = level/20;
        if (stage>4) stage=4;
        if (charId>10) stage=5;
        return rolePrefix(servId, charId)+ 
                servId+(charId%10)+
                ((stage<10 ? "0"+stage : ""+stage));
    }

    // 根据区号、序号、指定参数生成角色图片的键名
    public static String buildRoleKey(int servId, int charId, String param) {
        // Same prefix and digits as buildRoleId but ends in "_" plus param, e.g. servId 3, charId
        // 12, param "a" gives "role/32_a".
        return rolePrefix(servId, charId)+ 
                servId+(charId%10)+
                        "_"+param;
    }

    // 角色图片路径前缀
    public static String rolePrefix(int servId, int charId) {
        // Both arguments are ignored; the prefix is the same for every role.
        return "role/";
    }

    public static String wrapColor(String str, String color) {
        // Example: wrapColor("x", "fd7500") gives "[c=fd7500]x[/c]", the same markup rankTag
        // returns.
        return "[c="+color+"]"+str+"[/c]";
    }

    /**
     * 职业军衔
     */
    public static String rankTag(int Rank) {
        // Only ranks 3, 4 and 5 get a coloured label; any other rank yields an empty string so it
        // can be concatenated without a check.
        switch (Rank) {
            case 3: return "[c=fd7500]<将>[/c]";
            case 4: return "[c=fff02c]<英>[/c]";
            case 5: return "[c=f5f5f5]<常>[/c]";
            default:
                return "";
        }
    }

    /**
     * 切分字符串（最后一个分隔符之后的部分不计入结果）
     *
     * @param str 要切分的字符串
     * @param sp 分隔符
     * @returns 数组
     */
    public static String[] splitString(String str, String sp) {
        // Text after the last separator is dropped: "a,b,c" with "," gives ["a","b"], and a string
        // with no separator gives an empty array.
        if (str==null) return null;
        String[] result;
        int start = 0;
        int end = 0;
        Vector buffer = new Vector(4, 4);
        end = str.indexOf(sp);
        while (end<str.length() && end!=-1) {
            buffer.addElement(str.substring(start,end));
            // The search resumes after the whole separator, so matches never overlap.
            start = end+sp.length();
            end = str.indexOf(sp, end+sp.length());
        }

        result = toStringArray(buffer);
        return result;
    }


    public static final String getDateString() {
        return formatDate(new Date(), "yyyy-MM-dd");
    }

    public static final String getTimeString() {
        return formatDate(new Date(), "HH:mm:ss");
    }

    public static final String getDateTimeString() {
        return formatDate(new Date(), null);
    }

    /**
     * Return a string of the current time formatted with the given pattern.
     *
     * @param pattern the pattern, or null for the default pattern
     * @return the formatted date
     */
    public static final String formatNow(String pattern) {
        return formatDate(new Date(), pattern);
    }

    public static final String formatTime(long time, String pattern) {
        return formatDate(new Date(time), pattern);
    }
    /**
     * Return a date string formatted with the given pattern
     * in the GMT+8 time zone.
     *
     * @param date the date to format
     * @param pattern the pattern, or null for "yyyy-MM-dd HH:mm:ss,ZZZ"
     * @return the formatted date
     */
    public static final String formatDate(Date date, String pattern) {
        String formatted = null;

        // Must run before any field is read, because the calendar is shared and still holds the
        // previous call's time.
        calendar.setTime(date);

        if (pattern == null) {
            pattern = "yyyy-MM-dd HH:mm:ss,ZZZ";
        }

        formatted = pattern;
        if (formatted.indexOf("yyyy") >= 0) {
            formatted = replaceAll(formatted, "yyyy",
                String.valueOf(calendar.get(Calendar.YEAR)));
        }
        if (formatted.indexOf("MM") >= 0) {
            // Calendar months are zero-based, hence the +1. "MM" and "mm" are distinct because
            // matching is case-sensitive, and the digits substituted earlier can never match a
            // later token.
            formatted = replaceAll(formatted, "MM",
                padNumber(calendar.get(Calendar.MONTH) + 1, 2));
        }
        if (formatted.indexOf("dd") >= 0) {
            formatted = replaceAll(formatted, "dd",
                padNumber(calendar.get(Calendar.DAY_OF_MONTH), 2));
        }
        if (formatted.indexOf("HH") >= 0) {
            formatted = replaceAll(formatted, "HH",
                padNumber(calendar.get(Calendar.HOUR_OF_DAY), 2));
        }
        if (formatted.indexOf("mm") >= 0) {
            formatted = replaceAll(formatted, "mm",
                padNumber(calendar.get(Calendar.MINUTE), 2));
        }
        if (formatted.indexOf("ss") >= 0) {
            formatted = replaceAll(formatted, "ss",
                padNumber(calendar.get(Calendar.SECOND), 2));
        }
        if (formatted.indexOf("ZZZ") >= 0) {
            // "ZZZ" stands for milliseconds here, padded to three digits. Example: hour 9, minute
            // 5 with pattern "HH:mm" gives "09:05".
            formatted = replaceAll(formatted, "ZZZ",
                padNumber(calendar.get(Calendar.MILLISECOND), 3));
        }

        return formatted;
    }

    /**
     * Pads the number with leading zeros to the given number of digits.
     *
     * @param number the number to pad
     * @param digits the minimum number of digits
     * @return the padded string version of the number
     */
    private static final String padNumber(int number, int digits) {
        StringBuffer base = new StringBuffer();
        String num = String.valueOf(number);

        // Adds zeros only while the number is shorter than digits: padNumber(7, 2) is "07",
        // padNumber(5, 3) is "005", and longer numbers pass through unchanged.
        for (int i = 0; i < digits - num.length(); i++) {
            base.append("0");
        }
        base.append(num);

        return base.toString();
    }

    /**
     * Does a general replace on <code>from</code> to <code>to</code>
     * in <code>str</code>.
     *
     * @param str the string to find replacements for
     * @param from the string to replace
     * @param to the string to replace <tt>from</tt> with
     * @return the replaced string
     */
    public static final String replaceAll(String str, String from, String to) {
        int start = 0;
        // Scans left to right and skips past each replaced match, so replaceAll("aaa", "aa", "b")
        // gives "ba".
        int end = str.indexOf(from, start);
        String result = null;
        StringBuffer buf = new StringBuffer();
        while (end > -1) {
            buf.append(str.substring(start, end));
            buf.append(to);
            start = end + from.length();
            end = str.indexOf(from, start);
        }

        // Appends whatever follows the last match, or the whole string when there was none.
        buf.append(str.substring(start, str.length()));

        result = buf.toString();
        return result;
    }

    public static final String toUtf8(String str) {
        String result = null;
        try {
            // Takes each char's low byte via ISO-8859-1 and decodes those bytes as UTF-8, for
            // strings whose chars hold raw UTF-8 bytes; an exception leaves the result null.
            result = new String(str.getBytes("ISO-8859-1"), "UTF-8");
        } catch (Exception e) {}
        return result;
    }
    public static final String bytesToUtf8(byte[] b) {
        String result = null;
        try {
            result = new String(b, "UTF-8");
        } catch (Exception e) {}
        return result;
    }
    public static String unescapeXml( String str) {
        String escapedCharacters = "<>&'\"";
        // Entries line up by index with escapedCharacters, so a match at index i emits the char at
        // i, e.g. "&gt;" at 1 gives '>'.
        String[] escapeStrings = {"&lt;", "&gt;", "&amp;", "&apos;", "&quot;"};

        StringBuffer parsedString = new StringBuffer();
        boolean match = false;
        int i = 0;

        int index = str.indexOf('&');
        while (index != -1)
        {
            parsedString.append(str.substring(0, index));

            String marker = str.substring(index);

            match = false;
            i = 0;

            do
            {
                // Tries each entity in order until one prefixes the remaining text or the list
                // runs out.
                if (marker.startsWith(escapeStrings[i]))
                {
                    match = true;
                }
                else
                {
                    i++;
                }
            }
            while (!match && i < escapeStrings.length);

            if (match)
            {
                parsedString.append(escapedCharacters.charAt(i));
                str = marker.substring(escapeStrings[i].length());
            }
            else
            {
                System.err.println("Parsing error: wrong escape character");
                // An unrecognised '&' is dropped and scanning resumes after it: "a&lt;b&x" becomes
                // "a<bx".
                str = marker.substring(1); // just proceed
            }

            index = str.indexOf('&');
        }

        parsedString.append(str);

        return parsedString.toString();
    }
    /**
     * 按指定宽度、将字符串截断成一行
     *
     * @param str 原字符串
     * @param width 宽度
     * @returns 字符串
     */
    public static final String truncateToWidth(String str, int width, boolean ell) {
        // Returns the string untouched, with no ellipsis, when it already fits.
        if (stringWidth(str) <= width) {
            return str;
        }

        int pos = 0;

        for (int i = 0, h = 0; i < str.length(); i++) {
            h++;
            // force a truncation if '\n' appears
            if (str.charAt(i) == lineBreak) {
                pos = i;
                break;
            }

            // h is i+1, the prefix length up to char i; once that prefix is too wide, pos = i
            // keeps only the chars before it. A line break cuts there even if the text would fit.
            if (font.substringWidth(str, 0, h) > width) {
                pos = i;
                break;
            }
        }

        // When ell is true the ellipsis is appended after the cut without being measured.
        return str.substring(0, pos)+ (ell ? "…" : "");
    }

    /**
     * 按宽度对切分字符串
     *
     * @param str
     * @param width 宽度
     * @returns 数组<字符串>
     */
    public static final String[] wrapLines(String str, int width) {
        String[] result;
        int start = 0;
        int end = 0;
        int h = 0;
        
        if (str == null) {
            return null;
        }
        // A single trailing line break is removed so it does not create an empty last line.
        if (str.endsWith(String.valueOf(lineBreak))) {
            str = str.substring(0, str.length() - 1);
        }
        
        Vector buffer = new Vector(4, 4);
        buffer.removeAllElements();

        for (int i = 0; i < str.length(); i++) {
            h++;
            // Keeps extending the current line while this is not the last char, not a line break,
            // and the width of h chars from start fits.
            if (i < str.length() - 1 &&
                !str.substring(i, i + 1).equals(String.valueOf(lineBreak)) &&
                font.substringWidth(str, start, h) <= width) {
                continue;
            }
            // Normally the line ends before char i; only at the last char that still fits is it
            // included (+1).
            end = i + (i >= str.length() - 1 && font.substringWidth(str, start, h) <= width ? 1 : 0);
            buffer.addElement(str.substring(start, end));

            // A line break is consumed and the next line starts after it; an overflowing char
            // instead starts the next line. Resetting h below makes it 0 or 1 to match.
            if (str.substring(i, i + 1).equals(String.valueOf(lineBreak))) {
                start = i + 1;
            } else {
                start = i;
            }

            // initialize the substring length on the loop
            h = i - start + 1;
        }
        // Adds the tail left over when the last char overflowed and so was not included in the
        // final line.
        if (end < str.length() && start < str.length()) {
            buffer.addElement(str.substring(start));
        }

        result = toStringArray(buffer);

        return result;
    }
    /**
     * Splits the text into lines at the lineBreak character.
     * 
     * @param text the text to split
     * @return the string array of lines
     */
    public static final String[] splitLines(String text) {
        String[] result = toStringArray(splitLinesToVector(text));
        return result;
    }

    public static final Vector splitLinesToVector(String text) {
        int start = 0;
        int end = 0;

        if (text == null) {
            return null;
        }
        // As in wrapLines, one trailing break is removed: "a\nb\n" gives ["a","b"], while "" gives
        // [""].
        if (text.endsWith(String.valueOf(lineBreak))) {
            text = text.substring(0, text.length() - 1);
        }

        Vector buf = new Vector(4, 4);
        buf.removeAllElements();
        start = 0;
        
        end = text.indexOf(lineBreak);
        while (end < text.length() && end != -1) {
            buf.addElement(text.substring(start, end));
            start = end + String.valueOf(lineBreak).length();
            end = text.indexOf(lineBreak, end + String.valueOf(
                    lineBreak).length());
        }
        // Unlike splitString, the text after the last break is always kept.
        buf.addElement(text.substring(start));
        
        return buf;
    }
        
            

    public static final String[] toStringArray(Vector vector) {
        if (vector == null) {
            return null;
        }
        String[] result;
        int size = vector.size();

        result = new String[size];
        for (int i = 0; i < size; i++) {
            // Each element is cast to String, so the Vector must hold only strings.
            result[i] = (String) vector.elementAt(i);
        }
        return result;
    }

    public static final int stringWidth(String str) {
        // Measures with the shared small font, the same one truncateToWidth and wrapLines use.
        return font.stringWidth(str);
    }

    
}

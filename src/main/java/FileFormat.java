import java.io.File;
import java.text.FieldPosition;
import java.text.ParsePosition;

/**
 * Formats a File as one fixed-width line of name, size, date, time and attribute columns, each
 * right after the one before and separated by one space. A column whose length is 0 or less is
 * left out; parsing is not supported and parseObject always returns null.
 */
public class FileFormat extends java.text.Format {
    /** default length of file name. */
    public static final int NAME_LEN_DEFAULT = 12;

    /** default length of file size. */
    public static final int SIZE_LEN_DEFAULT = 10;

    /** default length of file date. */
    public static final int DATE_LEN_DEFAULT = 8;

    /** default length of file time. */
    public static final int TIME_LEN_DEFAULT = 5;

    /** default length of file attributes. */
    public static final int ATTR_LEN_DEFAULT = 0;

    /** file size type : Full. */
    public static final int SIZE_FULL = 1;

    /** file size type : Comma. */
    public static final int SIZE_COMMA = 2;

    /** file size type : Auto. */
    public static final int SIZE_AUTO = 3;

    /** file date type : Full year. */
    public static final int DATE_LEN_FULL = 10;

    /** file time type : Full second. */
    public static final int TIME_LEN_FULL = 8;

    /**
     * length of file name. File name is truncated if longer than len. If len is 0, file name is not formatted.
     */
    protected int name_len = NAME_LEN_DEFAULT;

    /** length of file size. If len is 0, file size is not formatted. */
    protected int size_len = SIZE_LEN_DEFAULT;

    /** length of file date. If len is 0, file date is not formatted. */
    protected int date_len = DATE_LEN_DEFAULT;

    /** length of file time. If len is 0, file time is not formatted. */
    protected int time_len = TIME_LEN_DEFAULT;

    /** length of file attributes. If len is 0, file attributes is not formatted. */
    protected int attr_len = ATTR_LEN_DEFAULT;

    /** file size type. */
    protected int size_type = SIZE_FULL;

    /** constructor. */
    public FileFormat() {

    }

    /** constructor with parameters. */
    public FileFormat(int name_len, int size_len, int date_len, int time_len, int attr_len, int size_type) {
        this.name_len = name_len;
        this.size_len = size_len;
        this.date_len = date_len;
        this.time_len = time_len;
        this.attr_len = attr_len;
        this.size_type = size_type;
    }

    /** set file name length. */
    public void setNameLen(int len) {
        this.name_len = len;
    }

    /** set file size length. */
    public void setSizeLen(int len) {
        this.size_len = len;
    }

    /** set file date length. */
    public void setDateLen(int len) {
        this.date_len = len;
    }

    /** set file time length. */
    public void setTimeLen(int len) {
        this.time_len = len;
    }

    /** set file attr length. */
    public void setAttrLen(int len) {
        this.attr_len = len;
    }

    /** set file size type. */
    public void setSizeType(int type) {
        this.size_type = type;
    }

    /** get file name length. */
    public int getNameLen() {
        return this.name_len;
    }

    /** get file size length. */
    public int getSizeLen() {
        return this.size_len;
    }

    /** get file date length. */
    public int getDateLen() {
        return this.date_len;
    }

    /** get file time length. */
    public int getTimeLen() {
        return this.time_len;
    }

    /** get file attribute length. */
    public int getAttrLen() {
        return this.attr_len;
    }

    /** get file size type. */
    public int getSizeType() {
        return this.size_type;
    }

    /**
     * return length of formatted string.
     */
    public int getLength() {
        // The name column has no separator, so the total is name_len plus each other enabled
        // column and its space; with the defaults that is 12 + 11 + 9 + 6 = 38. A negative
        // name_len would lower the total, although format writes no name for it.
        int len = name_len;
        if (size_len > 0) len += size_len + 1;
        if (date_len > 0) len += date_len + 1;
        if (time_len > 0) len += time_len + 1;
        if (attr_len > 0) len += attr_len + 1;
        return len;
    }

    /**
     * Format object to String.
     */
    public String format(File file) {
        return format(file, new StringBuffer(), null).toString();
    }

    /**
     * Format object to String.
     */
    public StringBuffer format(Object obj, StringBuffer stringBuffer, FieldPosition fieldPosition) {
        if (obj instanceof File) {
            return format((File) obj, stringBuffer, fieldPosition);
        }
        throw new IllegalArgumentException();
    }

    /**
     * Format File to StringBuffer.
     */
    public StringBuffer format(File file, StringBuffer stringBuffer, FieldPosition fieldPosition) {
        // The name column is written first and never gets a leading space, which matches
        // getLength.
        if (name_len > 0) formatName(file, stringBuffer);
        if (size_len > 0) { stringBuffer.append(' '); formatSize(file, stringBuffer); }
        if (date_len > 0) { stringBuffer.append(' '); formatDate(file, stringBuffer); }
        if (time_len > 0) { stringBuffer.append(' '); formatTime(file, stringBuffer); }
        if (attr_len > 0) { stringBuffer.append(' '); formatAttr(file, stringBuffer); }
        return stringBuffer;
    }

    /**
     * Format only file name part.
     */
    public StringBuffer formatName(File file, StringBuffer buf) {
        StringBuffer mybuf = new StringBuffer(file.getName());
        // Names longer than the column are cut on the right, so the column never grows past
        // name_len.
        if (mybuf.length() > name_len) mybuf.setLength(name_len);
        buf.append(leftAlign(name_len, mybuf.toString()));
        return buf;
    }

    java.text.DecimalFormat fmtComma = new java.text.DecimalFormat("#,###,###,###");
    java.text.DecimalFormat fmtNumber0 = new java.text.DecimalFormat("0.0");
    java.text.DecimalFormat fmtNumber1 = new java.text.DecimalFormat("#");

    /**
     * Format only file size part.
     */
    public StringBuffer formatSize(File file, StringBuffer buf) {
        // Widths under 5 write nothing, not even padding, yet format has already added the
        // separating space; "<DIR>" needs five characters.
        if (size_len < 5) return buf;
        StringBuffer mybuf;
        if (file.isDirectory()) {
            // for directory
            mybuf = new StringBuffer("<");
            // The padding is split evenly on both sides of "DIR"; an even width leaves the field
            // one character short, and rightAlign fills it. For a width of 10 that gives "< DIR >"
            // padded on the left to 10.
            for (int i = 0; i < (size_len - 5) / 2; i++) mybuf.append(' ');
            mybuf.append("DIR");
            for (int i = 0; i < (size_len - 5) / 2; i++) mybuf.append(' ');
            mybuf.append(">");
        } else {
            // not directory
            long size = file.length();
            switch (size_type) {
                case SIZE_FULL:
                    mybuf = new StringBuffer(String.valueOf(size));
                    break;
                case SIZE_COMMA:
                    mybuf = new StringBuffer(fmtComma.format(size));
                    break;
                case SIZE_AUTO: {
                    // SIZE_AUTO divides by 1024 while the value is strictly above 1024, so exactly
                    // 1024 bytes stays "1024" and 1536 bytes becomes "1.5K".
                    double fsize = size;
                    int n = 0;
                    while (fsize > 1024.0) {
		    	fsize /= 1024.0;
                        n++;
                    }
                    java.text.NumberFormat fmtNumber;
		    if (n > 0) {
                        fmtNumber = fmtNumber0;
                    } else {
                        fmtNumber = fmtNumber1;
                    }
		    mybuf = new StringBuffer(fmtNumber.format(fsize));
                    if (n > 0) {
                        // The suffix runs from K up to E; a long never reaches past E, so n-1
                        // stays in range.
                        mybuf.append("KMGTPE".toCharArray()[n-1]);
                    }
                    break;
                }
                default:
                    // An unknown size type writes nothing, although the separating space has
                    // already been added.
                    return buf;
            }
        }
        // A long number is cut on the right, which drops its low digits rather than widening the
        // column.
        if (mybuf.length() > size_len) mybuf.setLength(size_len);
        buf.append(rightAlign(size_len, mybuf.toString()));
        return buf;
    }

    java.text.SimpleDateFormat fmtDate1 = new java.text.SimpleDateFormat("yyyy/MM/dd");
    java.text.SimpleDateFormat fmtDate2 = new java.text.SimpleDateFormat("yy/MM/dd");

    /**
     * Format only file date part.
     */
    public StringBuffer formatDate(File file, StringBuffer buf) {
        // Widths under 8 write nothing; widths of 10 or more use a four-digit year.
        if (date_len < 8) return buf;
        java.text.DateFormat fmtDate;
        if (date_len >= DATE_LEN_FULL) {
            fmtDate = fmtDate1;
        } else {
            fmtDate = fmtDate2;
        }
        java.util.Date date = new java.util.Date(file.lastModified());
        buf.append(rightAlign(date_len, fmtDate.format(date)));
        return buf;
    }

    java.text.SimpleDateFormat fmtTime1 = new java.text.SimpleDateFormat("HH:mm:ss");
    java.text.SimpleDateFormat fmtTime2 = new java.text.SimpleDateFormat("HH:mm");

    /**
     * Format only file time part.
     */
    public StringBuffer formatTime(File file, StringBuffer buf) {
        // Widths under 5 write nothing; widths of 8 or more add seconds.
        if (time_len < 5) return buf;
        java.text.DateFormat fmtTime;
        if (time_len >= TIME_LEN_FULL) {
            fmtTime = fmtTime1;
        } else {
            fmtTime = fmtTime2;
        }
        java.util.Date date = new java.util.Date(file.lastModified());
        buf.append(rightAlign(time_len, fmtTime.format(date)));
        return buf;
    }

    /**
     * Format only file attribute part.
     */
    public StringBuffer formatAttr(File file, StringBuffer buf) {
        StringBuffer mybuf = new StringBuffer();
        // Widths under 2 write nothing; otherwise two flags are written, R for read-only and H for
        // hidden, with '_' for each one that is not set.
        if (attr_len < 2) return buf;
        if (!file.canWrite()) {
            mybuf.append('R');
        } else {
            mybuf.append('_');
        }
        boolean isHidden = false;
	try {
	    isHidden = file.isHidden();
	} catch (java.lang.NoSuchMethodError e) {
	}
        if (isHidden) {
            mybuf.append('H');
        } else {
            mybuf.append('_');
        }
        buf.append(rightAlign(attr_len, mybuf.toString()));
        return buf;
    }

    public Object parseObject(String source, ParsePosition pos) {
        return null;
    }

    /**
     * Pads on the right up to len and never truncates; a longer string is returned as it is.
     */
    public static String leftAlign(int len, String s) {
        StringBuffer buf = new StringBuffer(s);
        for (int i = buf.length(); i < len; i++) buf.append(' ');
        return buf.toString();
    }

    /**
     * Pads on the left up to len and never truncates.
     */
    public static String rightAlign(int len, String s) {
        StringBuffer buf = new StringBuffer();
        for (int i = s.length(); i < len; i++) buf.append(' ');
        buf.append(s);
        return buf.toString();
    }
}

/*
 * Static helpers for text conversions: brace-wrapped UUID strings, MD5 hex digests, hex dumps of
 * byte ranges, and string-to-number parsing that logs a failure and falls back to a zero value.
 */
package pl.norvevia.next.Communication;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class CommonFunctions {

    static public String UUID2Guid(UUID uuid) {
        // A UUID's canonical text is wrapped in curly braces, the same form as the braced GUID
        // literal compared in CommunicationService.
        return new String("{" + uuid.toString() + "}");
    }

    static public String MD5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // The text is encoded with the platform's default charset, so the digest depends on
            // that charset for non-ASCII input.
            byte[] array = md.digest(text.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                // OR-ing 0x100 forces three hex digits, and substring(1,3) drops the leading 1,
                // which keeps leading zeros: byte 0x0A becomes 0x10A, then "10a", then "0a".
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        // An empty string is returned only when the MD5 algorithm is unavailable.
        return new String("");
    }

    static public String LogByteArray(byte[] data, int insertPosition, int sendLength) {
        StringBuilder s = new StringBuilder("");
        // The end is clamped to the array length. With 5 bytes, insertPosition 3 and sendLength 4,
        // the end 7 becomes 5, so only bytes 3 and 4 are written, each as unpadded hex followed by
        // a space.
        int endIndex = insertPosition + sendLength;

        if (endIndex > data.length) {
            endIndex = data.length;
        }

        for (int i = insertPosition; i < endIndex; i++) {
            s.append(Long.toHexString(data[i] & 0xFF) + " ");
        }

        return s.toString();
    }

    static public String ByteToHex(short value) {
        StringBuilder s = new StringBuilder("");
        // Only the low byte is kept and a single digit is padded: 0x105 becomes 0x05, then "5",
        // then "05".
        s.append(Long.toHexString(value & 0xFF));
        if(s.length() > 2)
            return s.substring(s.length()-2,s.length()-1);
        else if(s.length() < 2)
            return s.insert(0,"0").toString();
        else
            return s.toString();
    }

    //region Converting Functions
    static public boolean StrToBool(String value) {
        try {
            return Boolean.parseBoolean(value.replace("1","True").replace("1","False"));
        }catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    static public int StrToInt(String value) {
        try {
            // Empty text gives 0 without logging. Text that does not parse, or null, is caught
            // below and also gives 0.
            if (value.equals("")) return 0;
            return Integer.parseInt(value);
        }catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    static public long StrToLong(String value) {
        try {
            if (value.equals("")) return 0;
            return Long.parseLong(value);
        }catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    static public double StrToDouble(String value) {
        try {
            // A comma decimal separator is turned into a dot, so "3,5" parses as 3.5.
            return Double.parseDouble(value.replace(",","."));
        }catch (Exception ex) {
            ex.printStackTrace();
            return 0.0f;
        }
    }

    static public String DoubleToStr(double value) {
        try {
            // Two decimals with grouping in the default locale, so 1234.5 becomes "1,234.50" under
            // an English locale.
            return String.format("%1$,.2f", value);
        }catch (Exception ex) {
            ex.printStackTrace();
            return "0.00";
        }
    }

    static public String BoolToStr(boolean value) {
        return (value? "true" : "false");
    }
    //endregion
}

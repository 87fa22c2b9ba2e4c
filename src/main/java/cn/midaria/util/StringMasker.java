/*
 * Replaces characters from start up to, but not including, end with asterisks, so ("abcdef", 1, 3)
 * gives "a**def"; null text or out-of-range indices log a stack trace and return an empty string.
 */
package cn.midaria.util;

public class StringMasker {
  public static String maskString(String strText, int start, int end ) {

        try {
            StringBuilder buf = new StringBuilder();

            buf.append( strText.substring( 0, start ) );
            String strStar = strText.substring( start, end);
            for ( int i = 0; i < strStar.length(); i++) {
                buf.append("*");
            }
            buf.append( strText.substring( end, strText.length()));

            return buf.toString();

        } catch ( Exception e ) {
            e.printStackTrace();
        }
        return "";
    }
}

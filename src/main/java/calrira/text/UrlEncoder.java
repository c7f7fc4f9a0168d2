package calrira.text;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.BitSet;

/**
 * Encodes strings in application/x-www-form-urlencoded form, using a
 * given character encoding for unsafe characters.
 */
public class UrlEncoder {
    // Don't let anyone create a UrlEncoder class.
    private UrlEncoder() {}

    /**
     * Bit i is set when char i passes through unchanged. Only bits below 256 are ever set, so
     * every char from 256 up is encoded.
     */
    static BitSet safeChars;

    static final int SPACE_CHAR = 32;

    static String defaultEncoding = null;
    static
    {
        // Create a bitset that has ones at all the safe chars and nothing at
        // the other positions.  It is used to determine whether or not
        // a character should be encoded.
        safeChars =  new BitSet(256);

        // Start with all of the ASCII letters.
        for (int i = 'a'; i <= 'z'; i++) safeChars.set(i);
        for (int i = 'A'; i <= 'Z'; i++) safeChars.set(i);

        // Add the digits.
        for (int i = '0'; i <= '9'; i++) safeChars.set(i);

        // Add the explicitly-specified safe characters
        safeChars.set(SPACE_CHAR);
        // Space is marked safe only so it reaches the branch that turns it into '+'.
        safeChars.set('-'); safeChars.set('_'); safeChars.set('.'); safeChars.set('*');

        // This is the encoding used by encode(String). It is read once when the class loads.
        defaultEncoding = System.getProperty("file.encoding");
    }

    /**
     * Encode the given String using the default encoding.  Returns null
     * if the default encoding is unsupported.
     */
    public static String encode(String s)
    {
        // enc stays null when the encoding is unsupported, so callers get null instead of an
        // exception.
        String enc = null;
        try {
            enc = encode(s, defaultEncoding);
        } catch (UnsupportedEncodingException e) {
        }

        return enc;
    }

    /**
     * Encode the given String using the given encoding.  If nothing needed
     * encoding, the original string is returned.
     */
    public static String encode(String s, String enc)
        throws UnsupportedEncodingException
    {
        boolean encoded = false;
        boolean incompleteBlock = false;

        int index = 0;
        StringBuffer sb = new StringBuffer(s.length());

        int initialSize = 10;

        ByteArrayOutputStream baos = new ByteArrayOutputStream( initialSize );

        // Bytes written through out collect in baos, which is read and then reset after each
        // unsafe character.
        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(baos, enc));

        for (index = 0; index < s.length(); index++) {
            int c = s.charAt(index);

            if (!safeChars.get( c )) {
                try {
                    // Each unsafe character (or surrogate pair) is written
                    // and flushed right away so its encoded bytes can be
                    // collected from the byte stream.
                    if (incompleteBlock) {
                        // A safe character was seen since the last write;
                        // start a fresh writer.
                        out = new BufferedWriter(new OutputStreamWriter(baos, enc));

                        incompleteBlock = false;
                    }

                    out.write(c);
                    // A high surrogate followed by a low one is written as a pair, so the charset
                    // encoder sees a whole code point. A lone surrogate is written by itself.
                    if (c >= 0xd800 && c <= 0xdbff) {
                        if( (index+1) < s.length()) {
                            int d = s.charAt(index+1);
                            if (d >= 0xdc00 && d <= 0xdfff) {
                                // Write the low surrogate of the pair too.
                                out.write(d);
                                index++;
                            }
                        }
                    }
                    out.flush();
                } catch (IOException e) {
                    // On a write error the character is left out of the result and any partial
                    // bytes are discarded.
                    baos.reset(); continue;
                }

                // Each byte becomes %XY. Example in UTF-8: 'é' gives bytes C3 A9, so the output is
                // "%C3%A9".
                byte [] ba = baos.toByteArray();
                // ba[j] is signed, so >> 4 sign-extends. The & 0xF masks keep exactly one hex
                // digit each.
                for (int j = 0; j < ba.length; j++) {

                    // Add an 'escape' character (%) to the string buffer.
                    sb.append('%');

                    // High 4 bits as an uppercase hex digit.
                    char ch = Character.forDigit((ba[j] >> 4) & 0xF, 16);

                    // forDigit yields lowercase 'a'..'f', and subtracting 32 makes them uppercase.
                    if (Character.isLetter(ch)) ch -= (char)32;

                    // Add to string buffer
                    sb.append( ch );

                    // Low 4 bits as an uppercase hex digit.
                    ch = Character.forDigit(ba[j]&0xF, 16);

                    if (Character.isLetter(ch)) ch -= (char)32;

                    // Add to string buffer
                    sb.append( ch );
                }

                baos.reset();
                encoded = true;
            } else {
                if (c == SPACE_CHAR) {
                    // Space becomes '+'. A '+' in the input is not in the safe set, so it becomes
                    // %2B.
                    c = '+';
                    encoded = true;
                }
                sb.append((char)c);
                // This forces a new writer for the next unsafe character.
                incompleteBlock = true;
            }
        }

        // If we encoded a char, return the string, otherwise just return
        // it unchanged.
        String answer;
        // When nothing changed, the caller gets the same String object back.
        if (encoded) {
            answer = sb.toString();
        } else {
            answer = s;
        }

        return answer;
    }

}

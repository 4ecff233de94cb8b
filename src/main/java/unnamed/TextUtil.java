/*
 * Provides string helpers: splitting on a character, escaping text for WML attributes and
 * reversing that, plain substring replacement, and a one-byte-per-character conversion between
 * byte arrays and strings in both directions.
 */
package unnamed;

import java.util.Vector;

public final class TextUtil {

    public static final Vector split(String string, char ch) {
        return split(string, ch, false);
    }

    /**
     * Empty pieces between separators are dropped unless keepEmpty is true, but the piece after
     * the last separator is always added, even when empty. So "a/b/" gives ["a","b",""] and "/x"
     * gives ["x"].
     */
    public static final Vector split(String string, char ch, boolean keepEmpty) {
        Vector v = new Vector();
        int pos1 = 0;
        for(int pos2 = string.indexOf(ch); pos2 != -1; pos2 = string.indexOf(ch, pos2 + 1)) {
            String sub;
            if((sub = string.substring(pos1, pos2)).length() > 0 || keepEmpty) {
                v.addElement(sub);
            }
            pos1 = pos2 + 1;
        }
        if(pos1 != 0) {
            v.addElement(string.substring(pos1, string.length()));
        }
        // Reached only when no separator was found, since any separator moves pos1 past 0. A
        // string with no separator, including "", comes back as the single element.
        if(pos1 == 0 && v.size() == 0) {
            v.addElement(string);
        }
        return v;
    }

    public static final String escapeWml(String string) {
        return escapeWml(string, true);
    }

    /**
     * Any entity already present is first decoded, then the whole string is encoded again. This
     * keeps text that was escaped once from being escaped twice, so "&amp;lt;" ends up as
     * "&amp;lt;" rather than "&amp;amp;lt;".
     */
    public static final String escapeWml(String string, boolean flag) {
        String out = string;
        // With flag set, "$$" is first collapsed and then every "$" is doubled, so "$" and "$$"
        // both come out as "$$"; unescapeWml collapses them again. WML reads a single "$" as the
        // start of a variable reference.
        if(flag) {
            out = replaceAll("$", "$$", replaceAll("$$", "$", out));
        }
        // The innermost call runs first. "&amp;" must be decoded after the other entities and
        // re-encoded before "<", ">" and quotes, otherwise the "&" added by those replacements
        // would itself be escaped.
        out = replaceAll("&", "&amp;", replaceAll("&amp;", "&", replaceAll("&quot;", "\"", replaceAll("&gt;", ">", replaceAll("&lt;", "<", out)))));
        out = replaceAll("<", "&lt;", out);
        out = replaceAll(">", "&gt;", out);
        out = replaceAll("\"", "&quot;", out);
        // Backslashes and newlines are removed outright rather than encoded, so unescapeWml cannot
        // restore them.
        out = replaceAll("\\", "", out);
        out = replaceAll("\n", "", out);
        return out;
    }

    /**
     * "&amp;" is decoded last, so "&amp;lt;" becomes "&lt;" and not "<".
     */
    public static final String unescapeWml(String string) {
        String out = string;
        // Collapsing "$$" reverses the doubling that escapeWml adds when its flag is set.
        out = replaceAll("$$", "$", out);
        out = replaceAll("&lt;", "<", out);
        out = replaceAll("&gt;", ">", out);
        out = replaceAll("&quot;", "\"", out);
        out = replaceAll("&amp;", "&", out);
        return out;
    }

    /**
     * Replaces from left to right and resumes scanning after the inserted text, so a replacement
     * containing the search text is not matched again. Replacing "$" by "$$" in "a$b" gives "a$$b"
     * and stops. Matches do not overlap: "aaa" with "aa" replaced by "b" gives "ba".
     */
    public static final String replaceAll(String search, String replace, String text) {
        String out = text;
        int pos2;
        int pos1 = 0;
        while((pos2 = out.indexOf(search, pos1)) != -1) {
            out = new StringBuffer().append(out.substring(0, pos2)).append(replace).append(out.substring(pos2 + search.length(), out.length())).toString();
            pos1 = pos2 + replace.length();
        }
        return out;
    }

    /**
     * Produces exactly one character per byte. Bytes 0 to 127 keep their value. Bytes -64 to -1
     * are shifted by 1104, so -64 gives U+0410 and -1 gives U+044F. Each listed byte maps to its
     * own character, and any other byte becomes a space.
     */
    public static final String decodeCp1251(byte b[]) {
        String out = "";
        for(int i = 0; i < b.length; i++) {
            if(b[i] >= 0) {
                out = new StringBuffer().append(out).append((char)b[i]).toString();
            } else if(b[i] < 0 && b[i] >= -64) {
                out = new StringBuffer().append(out).append((char)(b[i] + 1104)).toString();
            } else if(b[i] == -88) {
                out = new StringBuffer().append(out).append('\u0401').toString();
            } else if(b[i] == -72) {
                out = new StringBuffer().append(out).append('\u0451').toString();
            } else if(b[i] == -70) {
                out = new StringBuffer().append(out).append('\u0454').toString();
            } else if(b[i] == -86) {
                out = new StringBuffer().append(out).append('\u0404').toString();
            } else if(b[i] == -77) {
                out = new StringBuffer().append(out).append('\u0456').toString();
            } else if(b[i] == -78) {
                out = new StringBuffer().append(out).append('\u0406').toString();
            } else if(b[i] == -65) {
                out = new StringBuffer().append(out).append('\u0457').toString();
            } else if(b[i] == -81) {
                out = new StringBuffer().append(out).append('\u0407').toString();
            } else if(b[i] == -76) {
                out = new StringBuffer().append(out).append('\u0491').toString();
            } else if(b[i] == -91) {
                out = new StringBuffer().append(out).append('\u0490').toString();
            } else if(b[i] == -120) {
                out = new StringBuffer().append(out).append('\u20AC').toString();
            } else if(b[i] == -105) {
                out = new StringBuffer().append(out).append('\u2014').toString();
            } else if(b[i] == -87) {
                out = new StringBuffer().append(out).append('\251').toString();
            } else if(b[i] == -82) {
                out = new StringBuffer().append(out).append('\256').toString();
            } else if(b[i] == -103) {
                out = new StringBuffer().append(out).append('\u2122').toString();
            } else {
                out = new StringBuffer().append(out).append(" ").toString();
            }
        }
        return out;
    }

    /**
     * Reverses decodeCp1251 for the characters it covers, one byte per character. Values below 128
     * are kept. U+0410 to U+044F become c - 0x410 - 64, so U+0410 gives -64 and U+044F gives -1.
     * The listed characters take their listed bytes, and anything else becomes 32, a space, which
     * cannot be turned back into the original character.
     */
    public static final byte[] encodeCp1251(String s) {
        byte b[] = new byte[s.length()];
        for(int i = 0; i < s.length(); i++) {
            char ch;
            char c = ch = s.charAt(i);
            if(c < 128) {
                b[i] = (byte)ch;
                continue;
            }
            if(c >= '\u0410' && c <= '\u044f') {
                b[i] = (byte)(c - 0x410 + -64);
                continue;
            }
            if(c == '\u0401') {
                b[i] = -88;
                continue;
            }
            if(c == '\u0451') {
                b[i] = -72;
                continue;
            }
            if(c == '\u0454') {
                b[i] = -70;
                continue;
            }
            if(c == '\u0404') {
                b[i] = -86;
                continue;
            }
            if(c == '\u0456') {
                b[i] = -77;
                continue;
            }
            if(c == '\u0406') {
                b[i] = -78;
                continue;
            }
            if(c == '\u0457') {
                b[i] = -65;
                continue;
            }
            if(c == '\u0407') {
                b[i] = -81;
                continue;
            }
            if(c == '\u0491') {
                b[i] = -76;
                continue;
            }
            if(c == '\u0490') {
                b[i] = -91;
                continue;
            }
            if(c == '\u20AC') {
                b[i] = -120;
                continue;
            }
            if(c == '\u2014') {
                b[i] = -105;
                continue;
            }
            if(c == '\251') {
                b[i] = -87;
                continue;
            }
            if(c == '\256') {
                b[i] = -82;
                continue;
            }
            if(c == '\u2122') {
                b[i] = -103;
                continue;
            }
            b[i] = 32;
        }
        return b;
    }
}

// Small working replacement for the outside library class com.hp.ov.activator.util.ArgParser,
// written from what the Service Builder code needs.
package com.hp.ov.activator.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a one-line string into arguments.
 * <p>
 * Arguments are separated by blanks and/or one separator character, so "a, b", "a,b" and
 * "a b" all give a and b. Each further separator in the same gap adds an empty argument
 * ("a,,b" gives a, "", b); separators before the first and after the last argument are
 * ignored. An argument that starts with a quote character runs to the next equal quote
 * character and loses the outer quotes, so it can hold blanks, separators and the other quote
 * characters; "" gives an empty argument. A quote inside an unquoted argument is kept as it is.
 */
public class ArgParser {

    private String blanks;
    private String separators;
    private String quotes;

    /**
     * @param blanks characters that separate arguments and can be repeated, e.g. " "
     * @param separators characters that separate arguments, e.g. ","
     * @param quotes quote characters, e.g. "'\""
     */
    public ArgParser(String blanks, String separators, String quotes) {
        this.blanks = blanks == null ? "" : blanks;
        this.separators = separators == null ? "" : separators;
        this.quotes = quotes == null ? "" : quotes;
    }

    /**
     * @return the arguments, or null when the text holds no argument or has a quote that is not
     *         closed
     */
    public String[] parse(String text) {
        if (text == null) {
            return null;
        }
        List<String> args = new ArrayList<String>();
        int n = text.length();
        int i = 0;
        while (i < n && isGap(text.charAt(i))) {
            i++;
        }
        if (i == n) {
            return null;
        }
        while (i < n) {
            StringBuffer arg = new StringBuffer();
            char c = text.charAt(i);
            if (quotes.indexOf(c) >= 0) {
                int end = text.indexOf(c, i + 1);
                if (end < 0) {
                    return null;
                }
                arg.append(text.substring(i + 1, end));
                i = end + 1;
            }
            while (i < n && !isGap(text.charAt(i))) {
                arg.append(text.charAt(i));
                i++;
            }
            args.add(arg.toString());

            int seps = 0;
            while (i < n && isGap(text.charAt(i))) {
                if (separators.indexOf(text.charAt(i)) >= 0) {
                    seps++;
                }
                i++;
            }
            if (i < n) {
                for (int k = 1; k < seps; k++) {
                    args.add("");
                }
            }
        }
        return args.toArray(new String[args.size()]);
    }

    private boolean isGap(char c) {
        return blanks.indexOf(c) >= 0 || separators.indexOf(c) >= 0;
    }
}

/* Stand-in for the Bukkit API's chat colours: the colours the plugins use and the '&' code translation. */
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
    DARK_GRAY('8'), GRAY('7'), GREEN('a'), LIGHT_PURPLE('d'), RED('c'), WHITE('f');

    public static final char COLOR_CHAR = '\u00A7';
    /** The codes the game knows: colours 0-f, formats k-o, r for reset, x for hex colours. */
    private static final String CODES = "[0-9a-fk-orx]";

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "" + COLOR_CHAR + code;
    }

    /** Turns each altColorChar followed by a known code into the section sign and that code. */
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        return Pattern.compile(Pattern.quote(String.valueOf(altColorChar)) + "(" + CODES + ")", Pattern.CASE_INSENSITIVE)
                .matcher(textToTranslate)
                .replaceAll(match -> COLOR_CHAR + match.group(1).toLowerCase());
    }
}

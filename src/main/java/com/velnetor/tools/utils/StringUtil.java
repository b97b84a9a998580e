package com.velnetor.tools.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Checks and formats for the text the screens show and read.
 */
public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * Not empty and not the text "null".
     */
    public static boolean isNotEmptyAndNull(String s) {
        return isNotEmpty(s) && !"null".equals(s);
    }

    /**
     * The amount with two decimals (half up), e.g. "12." gives "12.00"; "0.00" when it is no number.
     */
    public static String formatMoney(String money) {
        if (isEmpty(money)) {
            return "0.00";
        }
        try {
            // BigDecimal is exact, so "1.005" gives "1.01". Exponents are accepted: "1e3" gives
            // "1000.00".
            return new BigDecimal(money.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return "0.00";
        }
    }

    /**
     * The value of {@link #formatMoney(String)} as a double.
     */
    public static double formatMoneyDouble(String money) {
        // Never throws, because formatMoney always returns number text.
        return Double.parseDouble(formatMoney(money));
    }

    /**
     * The number, or null when the text is no number.
     */
    public static Double string2double(String s) {
        if (isEmpty(s)) {
            return null;
        }
        try {
            // Double.valueOf trims spaces and also accepts "NaN" and "1e3".
            return Double.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * 15 digits, or 17 digits followed by a digit or X.
     */
    public static boolean isIDCard(String s) {
        // matches needs the whole text; a lowercase x also passes. The check digit is not
        // verified.
        return s != null && s.matches("\\d{15}|\\d{17}[\\dXx]");
    }

    /**
     * 11 digits starting with 1.
     */
    public static boolean isMobile(String s) {
        // "+86" prefixes and separators fail.
        return s != null && s.matches("1\\d{10}");
    }

    /**
     * Masks every character but the last, e.g. "张三丰" gives "**丰".
     */
    public static String nameReplace(String name) {
        if (isEmpty(name)) {
            return name;
        }
        // A one-character name comes back unchanged: "张" gives "张".
        return stars(name.length() - 1) + name.substring(name.length() - 1);
    }

    /**
     * Keeps the first 3 and last 4 characters and masks the rest.
     */
    public static String idCardReplace(String idCard) {
        // Seven characters or fewer would leave nothing to mask, so they come back as is. An
        // 18-character id gives 3 characters, 11 stars and 4 characters.
        if (isEmpty(idCard) || idCard.length() <= 7) {
            return idCard;
        }
        return idCard.substring(0, 3) + stars(idCard.length() - 7) + idCard.substring(idCard.length() - 4);
    }

    private static String stars(int count) {
        // A new char array is all '\0', and each one becomes '*'. A count of 0 gives "".
        return new String(new char[count]).replace('\0', '*');
    }
}

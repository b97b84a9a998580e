package com.velnetor.walletlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velnetor.tools.utils.StringUtil;

import org.junit.Test;

public class StringUtilTest {

    @Test
    public void money() {
        // A trailing dot still formats to two decimals, 1.005 rounds up to 1.01, 1.004 down to
        // 1.00, and unparseable text gives 0.00.
        assertEquals("12.00", StringUtil.formatMoney("12."));
        assertEquals("1.01", StringUtil.formatMoney("1.005"));
        assertEquals("1.00", StringUtil.formatMoney("1.004"));
        assertEquals("0.00", StringUtil.formatMoney("abc"));
        assertEquals(Double.valueOf(1.5), StringUtil.string2double("1.5"));
        // Text with a unit yields null rather than an exception.
        assertNull(StringUtil.string2double("1.5元"));
    }

    @Test
    public void idCard() {
        // 15 and 18 digit forms pass; an 18 digit one may end in X but no other letter, and
        // lengths 14, 16 and 19 fail.
        assertTrue(StringUtil.isIDCard("110105491231002"));
        assertTrue(StringUtil.isIDCard("11010519491231002X"));
        assertTrue(StringUtil.isIDCard("110105194912310021"));
        assertFalse(StringUtil.isIDCard("11010549123100"));
        assertFalse(StringUtil.isIDCard("1101051949123100"));
        assertFalse(StringUtil.isIDCard("1101051949123100211"));
        assertFalse(StringUtil.isIDCard("11010519491231002A"));
        assertFalse(StringUtil.isIDCard("X10105194912310021"));
        assertFalse(StringUtil.isIDCard(null));
    }

    @Test
    public void mobile() {
        // Eleven digits starting with 1; a leading 2, ten or twelve digits, or a letter all fail,
        // and null gives false.
        assertTrue(StringUtil.isMobile("13812345678"));
        assertFalse(StringUtil.isMobile("23812345678"));
        assertFalse(StringUtil.isMobile("1381234567"));
        assertFalse(StringUtil.isMobile("138123456789"));
        assertFalse(StringUtil.isMobile("1381234567a"));
        assertFalse(StringUtil.isMobile(null));
    }
}

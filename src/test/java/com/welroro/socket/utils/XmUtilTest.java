/*
 * Checks XmUtil's socket label formatting and its big-endian long and byte array conversions.
 */
package com.welroro.socket.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class XmUtilTest {

	@Test
	public void sockInfoKeepsLastTwoAddressPartsAndPadsTo14() {
		assertEquals("0.1:6300      ", XmUtil.getSockInfo("/127.0.0.1", 6300));
	}

	@Test
	public void longConvertsToBigEndianBytesAndBack() {
		byte[] bytes = XmUtil.longToByteArray(0x0102030405060708L);
		assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, bytes);
		assertEquals(0x0102030405060708L, XmUtil.ByteArrayToLong(bytes));
		// Shorter arrays are read big-endian too: {1, 0} gives 256.
		assertEquals(256L, XmUtil.ByteArrayToLong(new byte[] {0x01, 0x00}));
	}
}

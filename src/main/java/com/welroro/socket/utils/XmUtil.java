package com.welroro.socket.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class XmUtil {

	public static void fillRight(StringBuffer sb, int len, String fill){
		if(sb == null) return;
		if(len <= 0) return;

		for(int ix = 0; ix <len ; ix++){
			sb.append(fill);
		}
	}

	private static SimpleDateFormat dateformat = null;

	public static synchronized void println(String message){
		if(dateformat == null){
			dateformat = new SimpleDateFormat("dd HH:mm:ss");
		}
		System.out.println(dateformat.format(new Date(System.currentTimeMillis()))+" "+message);
	}


	/**
	 * long 값을 Big Endian 바이트 배열로 변환한다.
	 * 
	 * @param value 바이트 배열로 변환할 long 값
	 * @return 8 바이트 배열 (상위 바이트가 0번 인덱스)
	 */
	public static byte[] longToByteArray(long value)
	{
	    byte[] dest = new byte[8];
	    dest[7] = (byte)(value & 0xFF);
	    dest[6] = (byte)((value >>> 8) & 0xFF);
	    dest[5] = (byte)((value >>> 16) & 0xFF);
	    dest[4] = (byte)((value >>> 24) & 0xFF);
	    dest[3] = (byte)((value >>> 32) & 0xFF);
	    dest[2] = (byte)((value >>> 40) & 0xFF);
	    dest[1] = (byte)((value >>> 48) & 0xFF);
	    dest[0] = (byte)((value >>> 56) & 0xFF);
	    return dest;
	}
	
	/**
	 * Big Endian 구조의 바이트 배열을 long 값으로 반환한다.
	 * 8 바이트보다 짧은 배열은 하위 바이트 쪽으로 정렬된다.
	 * 
	 * @param bytes 변환할 바이트 배열
	 * @return 변환된 long 값
	 */
	public static long ByteArrayToLong(byte[] bytes)
	{
		byte[] change = new byte[8];

		for (int i=0; i<8; i++) {
			change[i] = 0x00;
		}

		// Bytes are copied right-aligned, so a short array fills the low bytes and leaves the high
		// ones zero: {0x01, 0x00} gives 256. More than 8 bytes makes the index negative and
		// throws.
		for (int i=0; i<bytes.length; i++) {
			change[7-i] = bytes[bytes.length-1-i];
		}

		// Big Endian 형식으로 변환하여 ByteBuffer 에 저장한다.
		ByteBuffer byte_buf = ByteBuffer.wrap(change);
		byte_buf.order(ByteOrder.BIG_ENDIAN);
		return byte_buf.getLong();
	}
	
	// 주소의 앞 두 구간을 잘라내고 "나머지:port " 형식으로 14자까지 공백을 채운다.
	public static String getSockInfo(String sock_address, int port){
		StringBuffer sock_info = new StringBuffer();
		String sock_temp = sock_address;
		// Each cut drops text up to the first dot found from index 1; with no dot, indexOf gives
		// -1 and the string stays whole.
		sock_temp = sock_temp.substring(sock_temp.indexOf(".",1)+1);
		sock_info.append(sock_temp.substring(sock_temp.indexOf(".",1)+1)).append(":").append(port).append(" ");

		fillRight(sock_info, 14-sock_info.length()," ");
		return sock_info.toString();
	}
}

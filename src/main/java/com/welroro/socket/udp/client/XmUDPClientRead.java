package com.welroro.socket.udp.client;

import com.welroro.socket.conf.XmConfig;
import com.welroro.socket.utils.XmThread;
import com.welroro.socket.utils.XmUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public class XmUDPClientRead extends XmThread implements Runnable {
	public static final String STEP = "[CLIENT-UDP]";
	
	private String sockInfo = null;
	
	private DatagramSocket sock = null;
		
	/**
	 * 송신에 사용한 소켓으로 응답을 읽는다.
	 */
	public XmUDPClientRead(DatagramSocket sock) {
		// The log prefix names the configured server, not the local socket.
		this.sockInfo = XmUtil.getSockInfo(XmConfig.server_ip, XmConfig.server_port);
		
		this.sock = sock;
	}
	
	
	@Override
	public void run() {
		DatagramPacket inPacket = null;
		try {
			long recv_wait_time = System.currentTimeMillis();
			long process_time = 0L;
			
			byte[] echo_buffer = new byte[1];
			
			boolean finish = false;
			
			while (!finish) {
				// The loop stops once interval ms have passed since the thread started. The check
				// runs only before each blocking receive.
				if ((System.currentTimeMillis() - recv_wait_time) >= XmConfig.interval) {
					break;
				}
				
				inPacket = new DatagramPacket(echo_buffer, echo_buffer.length);
				
				process_time = System.currentTimeMillis();
				// This receive blocks until a datagram reaches the socket the sender used. The
				// one-byte buffer keeps only the first byte.
				sock.receive(inPacket);
				XmUtil.println(sockInfo + STEP + " recv ping. elapse=" + (System.currentTimeMillis() - process_time) + "ms");
				
				// A closed socket is turned into an exception so it ends the loop through the catch.
				if (sock.isClosed()) {
					finish = true;
					throw new SocketException(sockInfo + STEP + "Socket is Closed");
				}
				
				try {
					Thread.sleep(100);
				} catch(Exception e) {
				}
			}
		} catch (Exception e) {
			// The sender closes this socket when it sends the next ping, which ends the wait
			// here without an error.
			if (!sock.isClosed()) {
				XmUtil.println(sockInfo + STEP + " Read Error.");
				e.printStackTrace();
			}
		} finally {
			if (inPacket != null) try { inPacket = null; } catch (Exception e) {}
		}
	}
}

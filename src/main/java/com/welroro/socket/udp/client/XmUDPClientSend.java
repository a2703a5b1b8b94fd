package com.welroro.socket.udp.client;

import com.welroro.socket.conf.XmConfig;
import com.welroro.socket.utils.XmThread;
import com.welroro.socket.utils.XmUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class XmUDPClientSend extends XmThread implements Runnable {
	
	public static final String STEP = "[CLIENT-UDP]";
	
	private String sockInfo = null;
	
	private InetAddress svrAddr = null;
	
	private DatagramSocket sock = null;
	
	public XmUDPClientSend() {
		this.sockInfo = XmUtil.getSockInfo(XmConfig.server_ip, XmConfig.server_port);
		
		try {
			svrAddr = InetAddress.getByName(XmConfig.server_ip);
		} catch (Exception e) {
			XmUtil.println(sockInfo + STEP + " Error. check udp server ip address=" + XmConfig.server_ip);
			// If the server address cannot be resolved, the whole process stops.
			System.exit(1);
		}
	}

	@Override
	public void run() {
		DatagramPacket outPacket = null;
		try {
			XmUtil.println(sockInfo + STEP + " Remote Server Connected and UDP Send Start.");
			
			long last_check_time = 0L;
			long process_time = 0L;
			long current_time = 0L;
			
			byte[] echo_buffer = new byte[1];
			
			boolean finish = false;
			
			while (!finish) {
				// UDP의 send동작은 1개 소켓으로 send/recv를 처리 할 수 있다. 하지만, recv의 대기동작으로 blocking이 발생할 수 있다. 그래서 recv thread를 별도로 분리하였다.
				current_time = System.currentTimeMillis();
				// last_check_time starts at 0, so the first pass sends at once. After that, one
				// ping goes out every interval ms.
				if ((current_time - last_check_time) >= XmConfig.interval) {
					// Each ping gets a new socket, and the reader thread started below receives
					// the reply on that same socket. The previous ping's socket is closed first,
					// which also ends its reader's wait.
					if (sock != null) sock.close();
					sock = new DatagramSocket();
					
					last_check_time = current_time;
					
					// Type 1 is the only type the servers echo.
					echo_buffer[0] = 1;
					process_time = System.currentTimeMillis();
					
					outPacket = new DatagramPacket(echo_buffer, echo_buffer.length, svrAddr, XmConfig.server_port);
					sock.send(outPacket);
					
					new Thread(new XmUDPClientRead(sock)).start();
					
					XmUtil.println(sockInfo + STEP + " send ping. elapse=" + (System.currentTimeMillis() - process_time) + "ms");
				}
				
				// sock is set on the first pass, which always sends, so it is not null here.
				if (sock.isClosed()) {
					finish = true;
					throw new SocketException(sockInfo + STEP + " Socket is Closed");
				}
				
				try {
					Thread.sleep(100);
				} catch(Exception e) {
				}
			}
		} catch (Exception e) {
			XmUtil.println(sockInfo + STEP + " Send Error.");
			e.printStackTrace();
		} finally {
			if (outPacket != null) try { outPacket = null; } catch (Exception e) {}
			if (sock != null) try { sock.close(); sock = null; } catch(Exception e) {}
		}
	}
}

package com.welroro.socket.udp.server;

import com.welroro.socket.conf.XmConfig;
import com.welroro.socket.utils.XmThread;
import com.welroro.socket.utils.XmUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

/**
 * [UDP]
 * java에서 udp는 tcp처럼 socket을 통해 구현하는 것이 아니고 DatagramSocket과 DatagramPacket클래스를 통해서 해결한다.
 * 
 * server는 DatagramSocket에 receive 할 DatagramPacket을 설정해 받고,
 * 받은 데이터를 보낸 쪽의 InetAddress와 포트번호로 다시 send 한다.
 */
public class XmUDPServer extends XmThread implements Runnable {
	public static final String STEP = "[SERVER-UDP]";
	
	private DatagramSocket sock;
	private DatagramPacket inPacket = null;
	
	/**
	 * 생성자 소켓을 이용해서 생성
	 * @param sock
	 */
	public XmUDPServer(DatagramSocket sock) {
		this.sock = sock;
	}

	@Override
	public void run() {
		// One instance serves every client on the shared socket, so an invalid type from any
		// sender ends the loop for all of them.
		try {
			String sockInfo = null;
			
			long process_read_time = 0L;
			long process_send_time = 0L;
			
			// The buffer is one byte, so a longer datagram is cut to its first byte, the packet
			// type.
			byte[] echoBuffer = new byte[1];
			
			boolean finish = false;
			
			// 메세지를 받기위한 DatagramSocket
			while (!finish) {
				// A new packet on each pass resets its length to the full buffer before receive.
				inPacket = new DatagramPacket(echoBuffer, echoBuffer.length);
				
				sock.receive(inPacket);
				
				process_read_time = System.currentTimeMillis();
				
				// The sender is read per packet, so the log prefix follows whichever client sent
				// it.
				sockInfo = XmUtil.getSockInfo(inPacket.getAddress().toString(), inPacket.getPort());
				XmUtil.println(sockInfo + STEP + " recv ping. elapse=" + (System.currentTimeMillis() - process_read_time) + "ms");
				
				// 패킷 타입체크
				if (echoBuffer[0] == -1) {
					// A type byte of 0xFF is only logged, and the loop goes on.
					XmUtil.println(sockInfo + STEP + " Got minus one from a read call (" + echoBuffer[0] + ")");
				} else if (echoBuffer[0] != 0x01) {
					// check header type
					XmUtil.println(sockInfo + STEP + " INVALID PACKET TYPE " + echoBuffer[0]);
					
					// 허용범위를 넘어선 동작으로 판단하여 세션을 종료한다.
					finish = true;
				} else if (XmConfig.response) {
					process_send_time = System.currentTimeMillis();
					
					// client에서 보낸 데이터를 그대로 client에 보내줌.
					DatagramPacket outPacket = new DatagramPacket(
							echoBuffer, echoBuffer.length, inPacket.getAddress(), inPacket.getPort());
					
					// The echo goes to the sender's address and port, so a client must listen on
					// the socket it sent from.
					sock.send(outPacket);

					XmUtil.println(sockInfo + STEP + " send ping. elapse=" + (System.currentTimeMillis() - process_send_time) + "ms");
					
					outPacket = null;
				}
				
				// An interrupt here throws InterruptedException, which ends the loop through the
				// catch.
				Thread.sleep(10);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

package com.welroro.socket.tcp.server;

import com.welroro.socket.conf.XmConfig;
import com.welroro.socket.utils.XmThread;
import com.welroro.socket.utils.XmUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

/**
 * <pre>
 * TCP이지만 받는 패킷정보가 정확하지 않으면 소켓을 close한다.
 * 서버가 시작되고 이 소켓을 service하는 스레드가 최초에 만들어질 때 소켓정보를 가져옴.
 * 
 * [TCP]
 * 클라이언트가 서버에 원하는...
 *	request
 * 		 ----->
 *			  <-----
 *					   response
 * 
 * 서비스를 깔끔하게 끝내려면 socket에 대해 종료를 꼭 해줘야 한다.
 * </pre>
 */
public class XmTCPServer extends XmThread implements Runnable {

	public static final String STEP = "[SERVER-TCP]";
	
	private Socket sock;

	private DataInputStream dis = null;
	private DataOutputStream dos = null;
	
	private String sockInfo = null;
	
	/**
	 * 생성자 소켓을 이용해서 생성
	 * @param clnt_sock
	 */
	public XmTCPServer(Socket clnt_sock) {
		this.sock = clnt_sock;
		
		sockInfo = XmUtil.getSockInfo(this.sock.getInetAddress().toString(), this.sock.getPort());
	}


	@Override
	public void run() {
		try {
			dis = new DataInputStream(this.sock.getInputStream());
			dos = new DataOutputStream(this.sock.getOutputStream());
			
			XmUtil.println(sockInfo + STEP + " Remote Client Connected and Thread Start.");
			
			byte last_process_type = 0;
			byte[] echo_buffer = new byte[1];
			
			boolean finish = false;
			
			while (!finish) {
				// Each read takes exactly one byte, the packet type. A return of -1 means the
				// client closed its side, so the loop ends without an error.
				if (dis.read(echo_buffer) == -1) {
					XmUtil.println(sockInfo + STEP + " Got minus one from a read call (" + echo_buffer[0] + ")");
					break;
				}
				
				switch (echo_buffer[0]) {
				case 1:
					XmUtil.println(sockInfo + STEP + " recv ping");
					// With response off, the ping is only logged and the client gets no reply.
					if (XmConfig.response) {
						dos.write(echo_buffer, 0, echo_buffer.length);
						dos.flush();
						
						XmUtil.println(sockInfo + STEP + " send ping");
					}
					break;
				default:
					XmUtil.println(sockInfo + STEP + " INVALID PACKET TYPE " + echo_buffer[0] + " (" + last_process_type + ")");
					
					// 남은 데이터(최대 100바이트)를 hex로 출력한다.
					int len = dis.available();
					// available() counts only bytes already buffered, so the dump holds at most
					// 100 of them and readFully never waits for more.
					if (len > 100) len = 100;
					byte[] buf2 = new byte[len];
					dis.readFully(buf2);
					
					for (int ix = 0; ix < buf2.length; ix++) {
						// The hex dump breaks every 20 bytes, so 100 bytes print as five lines.
						if (ix > 0 && ix % 20 == 0) {
							System.out.println("");
						}
						
						System.out.printf("%02x ", buf2[ix]);
					}
					
					// 허용범위를 넘어선 동작으로 판단하여 세션을 종료한다.
					finish = true;
					
					break;
				}
				
				// This value is kept only so that an invalid-type log can show the type handled
				// just before it.
				last_process_type = echo_buffer[0];
			}
		} catch (Exception e) {
			if (e.getMessage().toLowerCase().contains("connection reset")) {
				XmUtil.println(sockInfo + STEP + " Disconnected.");
			} else {
				XmUtil.println(sockInfo + STEP + " Error.");
				e.printStackTrace();
			}
		} finally {
			// socket close
			if (dis != null) try { dis.close(); dis = null; } catch (Exception e) {}
			// The streams are closed before the socket. Each close swallows its own failure so the
			// later closes still run.
			if (dos != null) try { dos.close(); dos = null; } catch (Exception e) {}
			if (this.sock != null) try { this.sock.close(); this.sock = null;} catch (Exception e) {}
		}
	}
}

/*
 * Sender half of the TCP client. On its own thread it writes a one-byte ping (0x01) every
 * configured interval to the socket it shares with the reader. It stops when the socket is closed
 * or a write fails, then closes the stream and socket, which makes the blocked reader fail and
 * stop.
 */
package com.welroro.socket.tcp.client;

import com.welroro.socket.conf.XmConfig;
import com.welroro.socket.utils.XmThread;
import com.welroro.socket.utils.XmUtil;

import java.io.DataOutputStream;
import java.net.Socket;
import java.net.SocketException;

public class XmTCPClientSend extends XmThread implements Runnable {
	public static final String STEP = "[CLIENT-TCP]";
	
	private Socket sock = null;
	private DataOutputStream dos;
	private String sockInfo;
	
	
	public XmTCPClientSend(Socket sock) {
		this.sock = sock;
		this.sockInfo = XmUtil.getSockInfo(sock.getInetAddress().toString(), sock.getPort());
	}
	
	@Override
	public void run() 
	{
		try {
			dos = new DataOutputStream(sock.getOutputStream());
			XmUtil.println(sockInfo+STEP+" Remote Server Connected and TCP Send Start.");
			
			// Starting at 0 sends the first ping on the first pass rather than after one interval.
			long last_check_time = 0;
			long process_time = 0;
			long current_time = 0;
			byte[] echo_buffer = new byte[1];
			boolean finish = false;
			
			while(!finish) {
				if (sock.isClosed()) {
					finish = true;
					throw new SocketException(sockInfo+STEP+" Socket is Closed");
				}
				
				current_time = System.currentTimeMillis();
				
				if ((current_time - last_check_time) >= XmConfig.interval) 
				{
					last_check_time = current_time;
					
					// ping
					echo_buffer[0] = 0x01;
					
					process_time = System.currentTimeMillis();
					dos.write(echo_buffer, 0, echo_buffer.length);
					dos.flush();
					XmUtil.println(sockInfo+STEP+" send ping. elapse="+(System.currentTimeMillis()-process_time)+"ms");
					
				}
				// Polls every 100 ms, so pings can fire up to about 100 ms after the interval
				// elapses; with 3000 ms they go out roughly 3000 to 3100 ms apart.
				try {Thread.sleep(100);} catch (Exception e) {}
			}
		} catch (Exception e) {
			XmUtil.println(sockInfo+STEP+" Send Error.");
			e.printStackTrace();
		} finally {
			try {if(dos != null) {dos.close(); dos = null;}} catch (Exception e) {}
			try {if(sock != null) {sock.close(); sock = null;}} catch (Exception e) {}
		}
	}
}

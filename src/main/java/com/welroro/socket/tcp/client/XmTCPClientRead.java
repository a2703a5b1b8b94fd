/*
 * Reader half of the TCP client. On its own thread it reads one-byte message types from the socket
 * it shares with the sender. It stops at end of stream, on an unknown type or on a read error,
 * then closes its stream and the shared socket, which also ends the sender's loop.
 */
package com.welroro.socket.tcp.client;

import com.welroro.socket.utils.XmThread;
import com.welroro.socket.utils.XmUtil;

import java.io.DataInputStream;
import java.net.Socket;

public class XmTCPClientRead extends XmThread implements Runnable {
	public static final String STEP = "[CLIENT-TCP]";
	
	private Socket sock = null;
	private DataInputStream dis;
	private String sockInfo;
	
	public XmTCPClientRead(Socket sock) {
		this.sock = sock;
		this.sockInfo = XmUtil.getSockInfo(sock.getInetAddress().toString(), sock.getPort());
	}
	
	@Override
	public void run() 
	{
		try {
			dis = new DataInputStream(sock.getInputStream());
			XmUtil.println(sockInfo+STEP+" Remote Server Connected and TCP Read Start.");
			
			long process_time = 0;
			byte last_process_type = 0;
			byte echo_buffer[] = new byte[1];
			boolean finish = false;
			
			while(!finish) {
				// Blocks for one byte; -1 means the server closed the connection.
				int num_read = dis.read(echo_buffer);
				if (num_read == -1) {
					XmUtil.println(sockInfo+STEP+" Got minus one from a read call ("+echo_buffer[0]+")");
					break;
				}
				process_time = System.currentTimeMillis();
				switch (echo_buffer[0]) 
				{
					/* ping */
					case 1: {
						XmUtil.println(sockInfo+STEP+" recv ping. elapse="+(System.currentTimeMillis()-process_time)+"ms");
						break;
					}
					/* unknown packet type: dump pending bytes and stop */
					default:
						XmUtil.println(sockInfo+STEP+" INVALID PACKET TYPE "+echo_buffer[0]+" ("+last_process_type+")");
					{ 
						// Reads at most 100 of the bytes already buffered, so the dump does not
						// block, and prints them as hex, 20 per row.
						int len = dis.available();
				        if (len > 100) len=100;
				        byte[] tbuf = new byte[len];
				        dis.readFully(tbuf);
				        
				        for (int i=0; i<tbuf.length; ++i) { 
				        	if (i > 0 && (i % 20) == 0) System.out.println(""); 
				        	System.out.printf("%02x ", tbuf[i]); 
				        } 
				        finish = true;
				        break;
			        }
				}
				// Kept so a later invalid-type message can show the type received before it.
				last_process_type = echo_buffer[0];
			}
		} catch (Exception e) {
			XmUtil.println(sockInfo+STEP+" Read Error.");
			e.printStackTrace();
		} finally {
			try {if(dis != null) {dis.close(); dis = null;}} catch (Exception e) {}
			try {if(sock != null) {sock.close(); sock = null;}} catch (Exception e) {}
		}
	}
}

/*
 * Holds process-wide settings in static fields with built-in defaults, and the constructor
 * overwrites them from a key=value file chosen by the server or client flag. Both entry points
 * create one instance in a static initializer, so other classes read the loaded values through the
 * statics. If the file is missing, the exception is printed and the defaults stay. A socket type
 * that is neither TCP nor UDP ends the process with exit code 1.
 */
package com.welroro.socket.conf;

import com.welroro.socket.utils.XmUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class XmConfig {
	public static final String LINE = "---------------------------------------------------";
	public static final String VERSION = " XmPing TCP/UDP v1.0";
	
	public static final String SOCKET_TYPE_TCP = "TCP";
	public static final String SOCKET_TYPE_UDP = "UDP";
	
	public static final String CONF_NAME_SERVER = "./conf/XmServer.conf";
	public static final String CONF_NAME_CLIENT = "./conf/XmClient.conf";
	
	public static String socket_type = SOCKET_TYPE_TCP;
	public static String server_ip = "127.0.0.1";
	public static int server_port = 6300;
	/**
	 * Defaults are in milliseconds (60000 ms timeout, 3000 ms interval), while the file gives
	 * seconds.
	 */
	public static int socket_timeout = 1000 * (60);
	public static boolean response = false;
	public static long interval = 1000 * (3);
	
	
	public XmConfig(boolean isServer) {
		XmUtil.println(LINE);
		XmUtil.println(VERSION);
		
		try {
			if (isServer)
				loadConfServer();
			else
				loadConfClient();
			
			// Checked after loading, so a value such as SOCKET_TYPE=TCPX stops startup before any
			// socket opens.
			if(!isTCP() && !isUDP()) {
				XmUtil.println("[Configuration] SOCKET_TYPE="+socket_type+", ( "+SOCKET_TYPE_TCP+" or "+SOCKET_TYPE_UDP+" )");
				System.exit(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void loadConfServer() throws FileNotFoundException {
		
		File file = new File(CONF_NAME_SERVER);
		
		if (file.exists() && file.isFile()) {
			
			BufferedReader br = null; 

			try {
				br = new BufferedReader(new FileReader(file));

				// Lines are trimmed and matched by prefix. Lines with no known key, such as blanks
				// or comments, are skipped, and a later duplicate key overrides an earlier one.
				while (br.ready()) {
					String line = br.readLine().trim();
					if (line.startsWith("SOCKET_TYPE=")) {
						socket_type = line.substring(line.indexOf("=") + 1).toUpperCase().trim();
					} 
					else if (line.startsWith("SERVER_PORT=")) {
						// A non-numeric value throws NumberFormatException, which this IOException
						// catch does not take. It reaches the constructor's catch, so the
						// remaining lines are not read.
						server_port = Integer.parseInt(line.substring(line.indexOf("=") + 1).trim());
					}
					else if (line.startsWith("SOCKET_TIMEOUT=")) {
						// The value is in seconds: SOCKET_TIMEOUT=30 becomes 30000 ms.
						socket_timeout = Integer.parseInt(line.substring(line.indexOf("=") + 1).trim()) * 1000;
					}
					else if (line.startsWith("RESPONSE=")) {
						response = Boolean.valueOf(line.substring(line.indexOf("=") + 1).trim());
					}
				}
				
				XmUtil.println(LINE);
				XmUtil.println(" SOCKET_TYPE="+socket_type);
				XmUtil.println(" SERVER_PORT="+server_port);
				XmUtil.println(" RESPONSE="+response);
				if(isTCP())
					XmUtil.println(" SOCKET_TIMEOUT="+socket_timeout+"ms");
				XmUtil.println(LINE);
				
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
					}
				}
			}
		} else {
			throw new FileNotFoundException("[Configuration] filename:"+CONF_NAME_SERVER);
		}
	}
	
	/**
	 * Follows the same flow as loadConfServer, but reads SERVER_IP and INTERVAL instead of
	 * SOCKET_TIMEOUT and RESPONSE.
	 */
	private void loadConfClient() throws FileNotFoundException {
		
		File file = new File(CONF_NAME_CLIENT);
		
		if (file.exists() && file.isFile()) {
			
			BufferedReader br = null; 

			try {
				br = new BufferedReader(new FileReader(file));

				while (br.ready()) {
					String line = br.readLine().trim();
					if (line.startsWith("SOCKET_TYPE=")) {
						socket_type = line.substring(line.indexOf("=") + 1).toUpperCase().trim();
					} 
					else if (line.startsWith("SERVER_IP=")) {
						server_ip = line.substring(line.indexOf("=") + 1).trim();
					} 
					else if (line.startsWith("SERVER_PORT=")) {
						server_port = Integer.parseInt(line.substring(line.indexOf("=") + 1).trim());
					} 
					else if (line.startsWith("INTERVAL=")) {
						// The value is in seconds: INTERVAL=5 gives 5000 ms between pings.
						interval = Integer.parseInt(line.substring(line.indexOf("=") + 1).trim()) * 1000;
					} 
				}
				
				XmUtil.println(LINE);
				XmUtil.println(" SOCKET_TYPE="+socket_type);
				XmUtil.println(" SERVER_IP="+server_ip);
				XmUtil.println(" SERVER_PORT="+server_port);
				XmUtil.println(" INTERVAL="+interval+"ms");
				XmUtil.println(LINE);
				
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
					}
				}
			}
		} else {
			throw new FileNotFoundException("[Configuration] filename:"+CONF_NAME_CLIENT);
		}
	}

	/**
	 * The match ignores case, so tcp or Tcp also selects TCP.
	 */
	public static boolean isTCP() {
		return SOCKET_TYPE_TCP.equalsIgnoreCase(socket_type);
	}
	
	public static boolean isUDP() {
		return SOCKET_TYPE_UDP.equalsIgnoreCase(socket_type);
	}
	
}

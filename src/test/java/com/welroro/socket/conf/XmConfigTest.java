/*
 * Checks that the conf files under ./conf load with their times in milliseconds: the server values
 * come from the true flag and the client values from false. It also checks that an unknown
 * SOCKET_TYPE makes XmServer print the value in upper case and exit with status 1.
 */
package com.welroro.socket.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class XmConfigTest {

	@Test
	public void loadsShippedConfFilesWithSecondsAsMilliseconds() {
		new XmConfig(true);
		assertEquals("TCP", XmConfig.socket_type);
		assertEquals(6300, XmConfig.server_port);
		// Per the test name, the files give these times in seconds, so 60000 and 3000 here are
		// milliseconds.
		assertEquals(60000, XmConfig.socket_timeout);
		assertTrue(XmConfig.response);

		new XmConfig(false);
		assertEquals("127.0.0.1", XmConfig.server_ip);
		assertEquals(3000, XmConfig.interval);
	}

	@Test
	public void unknownSocketTypeExitsWithStatusOne() throws Exception {
		Path dir = Files.createTempDirectory("xmconf");
		Files.createDirectory(dir.resolve("conf"));
		Files.writeString(dir.resolve("conf/XmServer.conf"), "SOCKET_TYPE=icmp\n");
		// A separate JVM is needed because exiting would end the test run; its working directory
		// is the temporary directory, so the relative conf path resolves to the file written
		// above.
		Process proc = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"), "com.welroro.socket.XmServer")
				.directory(dir.toFile()).redirectErrorStream(true).start();
		assertTrue(proc.waitFor(30, TimeUnit.SECONDS));
		String out = new String(proc.getInputStream().readAllBytes());
		assertEquals(out, 1, proc.exitValue());
		assertTrue(out, out.contains("[Configuration] SOCKET_TYPE=ICMP"));
	}
}

package com.elsalia.iot.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elsalia.iot.payload.TransferContext;
import com.elsalia.iot.payload.TransferEncode;
import com.elsalia.iot.payload.TransferNative;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The programs find the account server and the transfer form in ./System.properties.
 */
public class SystemPropertiesTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	private String userDir;

	@Before
	public void enterFolder() {
		userDir = System.getProperty("user.dir");
		System.setProperty("user.dir", dir.getRoot().getPath());
	}

	@After
	public void leaveFolder() {
		System.setProperty("user.dir", userDir);
	}

	@Test
	public void defaultsWhenTheFileIsAbsent() {
		assertEquals(ConstUtil.BLUEMIX_SERVER_DEFAULT, CommonUtil.getBluemixServerProperty());
		assertEquals(1, new TransferContext().getTransferType());
		assertTrue(new TransferContext().getTransferable() instanceof TransferNative);
	}

	@Test
	public void settingsComeFromTheFile() throws Exception {
		Files.write(new File(dir.getRoot(), "System.properties").toPath(),
				"Bluemix-Server=https://iot-rest.local:8443/rest/iov/\nTransfer-Type=2\n".getBytes());
		assertEquals("https://iot-rest.local:8443/rest/iov/", CommonUtil.getBluemixServerProperty());
		assertTrue(new TransferContext().getTransferable() instanceof TransferEncode);
	}
}

/*
 * Starts CloudStandIn on port 8443 once for the class and exercises the client in two ways. Some
 * tests launch a program's main() through run() and read its printed lines with next(). Others
 * call DeviceServiceImpl and ApplicationServiceImpl in-process. code() pulls the ResponseCode out
 * of whatever JSON a line or reply carries, so the assertions compare those codes. Child processes
 * are tracked in programs and killed after each test, and the shared app service is logged out, so
 * no program outlives its test.
 */
package com.elsalia.iot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cloud.CloudStandIn;

import com.elsalia.iot.service.impl.ApplicationServiceImpl;
import com.elsalia.iot.service.impl.DeviceServiceImpl;
import com.elsalia.iot.util.ConstUtil;
import com.elsalia.iot.vo.CustomerVo;
import com.elsalia.iot.vo.DeviceVo;
import com.elsalia.iot.vo.IBApplicationVo;
import com.elsalia.iot.vo.MobileVo;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The ten command-line programs, each run through its main() in a child JVM with the README's two
 * settings, against the cloud stand-in started here (RemoteLoginTest is run by CloudAppTest).
 */
public class CloudProgramsTest {
	private static final String PASSWORD = "<PASSWORD>";
	/**
	 * Every process run() starts is kept here, so end() can kill it even when a test fails
	 * halfway.
	 */
	private final List<Process> programs = new ArrayList<>();
	/**
	 * One application service per test instance. Only
	 * deviceCommand1GetsTheAppsCommandsAndPasswordChange logs it in, but end() logs it out after
	 * every test.
	 */
	private final ApplicationServiceImpl app = new ApplicationServiceImpl();

	@BeforeClass
	public static void startCloud() throws Exception {
		// Static, so it is up before any test and shared by all of them, including the child JVMs,
		// which get the hosts file and trust store that run() passes.
		CloudStandIn.start(8443);
	}

	@AfterClass
	public static void stopCloud() {
		CloudStandIn.stop();
	}

	@After
	public void end() throws Exception {
		app.logout();
		for (Process program : programs) {
			// destroyForcibly() followed by waitFor() blocks until each child has exited, so a
			// program from one test is not still running when the next test starts.
			program.destroyForcibly().waitFor();
		}
	}

	/**
	 * Public and static so other tests can build the same login object. A null dcid is passed
	 * where only the customer is wanted, as the password test does.
	 */
	public static DeviceVo controllerOf(String mail, String password, String dcid) {
		CustomerVo customer = new CustomerVo();
		customer.setMail(mail);
		customer.setPassword(password);
		DeviceVo device = new DeviceVo();
		device.setCustomer(customer);
		device.setDCID(dcid);
		return device;
	}

	private static String code(String reply) {
		// Skips any prefix before the first '{', so both "responseMsg:{...}" and a bare JSON reply
		// parse. A text with no '{' makes substring(-1) throw instead of returning a code.
		return JsonParser.parseString(reply.substring(reply.indexOf('{'))).getAsJsonObject().get("ResponseCode").getAsString();
	}

	/** The program's main() started in a child JVM; its output lines, as they come. */
	private BlockingQueue<String> run(String program) throws IOException {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// Uses the running JVM's own java binary and, under Surefire, its test class path (falling
		// back to java.class.path), so the child loads the same classes. stderr is merged into
		// stdout, so error output also reaches the queue.
		Process process = new ProcessBuilder(java, "-Djdk.net.hosts.file=stubs/hosts", "-Djavax.net.ssl.trustStore=target/cloud-standin.jks",
				"-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")), program)
				.redirectErrorStream(true).start();
		programs.add(process);
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		// Lines are copied to the queue on a separate thread, so a test can wait on them with a
		// timeout instead of blocking in readLine. The daemon flag keeps a stuck reader from
		// holding the JVM open.
		Thread reader = new Thread(() -> {
			try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				for (String line; (line = out.readLine()) != null;) {
					lines.add(line);
				}
			} catch (IOException e) {
				// the program was ended
			}
		});
		reader.setDaemon(true);
		reader.start();
		return lines;
	}

	/** The next line of the program's output that starts with start, within the seconds given. */
	private static String next(BlockingQueue<String> lines, String start, int seconds) throws InterruptedException {
		// The deadline is fixed once, so skipped lines use up the same budget. With 20 seconds, a
		// line arriving after 19 s leaves only 1 s of poll time, and a negative remainder makes
		// poll return null at once, ending in the AssertionError.
		long end = System.currentTimeMillis() + seconds * 1000L;
		for (String line; (line = lines.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;) {
			// Lines that don't match are removed from the queue, so a later call only sees output
			// printed after this match.
			if (line.startsWith(start)) {
				return line;
			}
		}
		throw new AssertionError("no line " + start);
	}

	@Test
	public void deviceLoginTestLogsIn() throws Exception {
		assertEquals("0121", code(next(run("DeviceLoginTest"), "responseMsg:", 20)));
	}

	@Test
	public void remoteRegisterTestRegisters() throws Exception {
		assertEquals("0101", code(next(run("RemoteRegisterTest"), "responseMsg:", 20)));
	}

	@Test
	public void deviceEventTestEventsReachSelfRemoteLoginTest() throws Exception {
		// DeviceEventTest sends its event first. SelfRemoteLoginTest, started afterwards, gets up
		// to 45 s to print its marker, and the JSON line must follow within 1 s.
		assertEquals("0121", code(next(run("DeviceEventTest"), "responseMsg:", 20)));
		BlockingQueue<String> remote = run("SelfRemoteLoginTest");
		assertEquals("0121", code(next(remote, "responseMsg:", 20)));
		next(remote, "SelfRemoteLoginTest processSysEvent.", 45);
		assertTrue(next(remote, "{", 1).contains("\"receive\""));
	}

	@Test
	public void remoteMultiCmdTestCommandsDeviceMultiEventTest() throws Exception {
		// The device program is waited on until it prints that its events are sent, and only then
		// is the remote program started.
		BlockingQueue<String> device = run("DeviceMultiEventTest");
		assertEquals("0121", code(next(device, "responseMsg:{", 20)));
		next(device, "tester180826@mail.example send event done", 30);
		BlockingQueue<String> remote = run("RemoteMultiCmdTest");
		assertEquals("0121", code(next(remote, "responseMsg:", 20)));
		next(remote, "tester180826@mail.example send command done", 30);
	}

	@Test
	public void floorPlanTestsGetTheSyncedPlan() throws Exception {
		// A fresh GUID per run ties what the programs print to this test's sync, not to a plan
		// left from an earlier run.
		String guid = UUID.randomUUID().toString();
		DeviceServiceImpl controller = new DeviceServiceImpl();
		// The plan is synced by an in-process controller login, which logs out again before either
		// program runs, so both programs read the stored plan.
		controller.login(controllerOf("tester1901111039@mail.example", PASSWORD, "dcid1901111039"));
		assertEquals("0141", code(controller.syncFloorPlan("{\"guid\":\"" + guid + "\",\"version\":\"1.0.0.7\",\"equipment\":[]}")));
		controller.logout();
		BlockingQueue<String> device = run("DeviceFloorPlanTest");
		assertEquals("0121", code(next(device, "responseMsg:", 20)));
		assertTrue(next(device, "FloorPlanGUID:", 20).contains(guid));
		BlockingQueue<String> remote = run("RemoteFloorPlanTest");
		assertEquals("0121", code(next(remote, "responseMsg:", 20)));
		next(remote, "================== RemoteLoginTest Get Local Floor Plan:", 20);
		assertTrue(next(remote, "{", 20).contains(guid));
		assertTrue(next(remote, "getFloorPlanGUID: ", 20).contains(guid));
		assertEquals("0144", code(next(remote, "getFloorPlanValue: ", 20)));
	}

	@Test
	public void deviceCommand1GetsTheAppsCommandsAndPasswordChange() throws Exception {
		BlockingQueue<String> device = run("DeviceCommand1");
		assertEquals("0121", code(next(device, "responseMsg:", 20)));
		CustomerVo customer = controllerOf("tester1812060937@mail.example", PASSWORD, null).getCustomer();
		MobileVo mobile = new MobileVo();
		mobile.setCustomer(customer);
		mobile.setAppID("app1812060937");
		mobile.setMobileOS(ConstUtil.MOBILEOS);
		assertEquals("0121", code(app.login(mobile)));
		app.fireIoVCommand("{\"cmd\":[{\"opeator\":\"9\",\"ioaddress\":\"1\",\"eqaddress\":\"0\",\"type\":\"10\",\"data\":\"\"}]}");
		// The command fired above must show up in the device program's output, as the JSON line
		// after its processSysCommand marker.
		next(device, "DeviceCommand1 processSysCommand.", 20);
		assertTrue(next(device, "{", 1).contains("\"opeator\":\"9\""));
		// The password change is expected to reach the device as a second command, whose line
		// carries code 0127 and the new password.
		assertEquals("0130", code(app.updatePassword(customer, "NewPass1")));
		next(device, "DeviceCommand1 processSysCommand.", 20);
		String confirm = next(device, "{", 1);
		assertEquals("0127", code(confirm));
		assertTrue(confirm.contains("NewPass1"));
	}

	@Test
	public void sendingWithoutLoginFails() throws Exception {
		// A fresh service that never logged in is expected to answer with code 1011 rather than
		// throw.
		assertEquals("1011", code(new DeviceServiceImpl().fireIoVEvents("{}")));
	}

	@Test
	public void connectPrintsNoTokenAndFailuresThrow() throws Exception {
		DeviceVo device = controllerOf("tester180824@mail.example", PASSWORD, "dcid180824");
		DeviceServiceImpl controller = new DeviceServiceImpl();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Output is captured only around login. The finally restores System.out even if login
		// fails, so later output is not lost.
		System.setOut(new PrintStream(printed, true));
		try {
			assertEquals("0121", code(controller.login(device)));
		} finally {
			System.setOut(out);
		}
		// The token is read from device after login, so this checks that nothing printed during
		// login contained it.
		assertFalse(printed.toString().contains(device.getIBAuthToken()));
		// With the method switched to apikey, connecting the same device on a fresh service must
		// throw.
		device.setIBAuthMethod("apikey");
		assertThrows(Exception.class, () -> new DeviceServiceImpl().connect(device));
		controller.logout();
		IBApplicationVo application = new IBApplicationVo();
		application.setIBID("app180824");
		application.setIBOrgID(CloudStandIn.ORG);
		application.setIBAPIKey("a-" + CloudStandIn.ORG + "-app180824");
		application.setIBAuthMethod("apikey");
		// An application with a wrong token is expected to fail to connect as well.
		application.setIBAuthToken("wrong");
		assertThrows(Exception.class, () -> new ApplicationServiceImpl().connect(application));
	}
}

/*
 * Drives the app's cloud screens under Robolectric while also acting as the controller. setUp
 * starts CloudStandIn on port 8443 and registers this test as a CommandListener, so each command
 * the app sends through the cloud is parsed into the commands queue, and nextCommand searches that
 * queue. Each test builds a logged-in controller through CloudSide, starts the app pointed at the
 * server, taps through screens and waits for dialogs or state. tearDown undoes setUp in reverse:
 * listener off, app and controller logged out, the other JVM ended, then the server stopped last
 * so the logouts still reach it.
 */
package com.melvinex.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cloud.CloudStandIn;

import com.elsalia.iot.device.CommandDispatcher;
import com.elsalia.iot.device.CommandListener;
import com.elsalia.iot.service.impl.ApplicationServiceImpl;
import com.elsalia.iot.service.impl.DeviceServiceImpl;
import com.elsalia.iot.util.CommonUtil;
import com.elsalia.iot.vo.CustomerVo;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvinex.common.MyFirebaseMessagingService;
import com.melvinex.common.SendData;
import com.melvinex.data.EquipManager;
import com.melvinex.ncsp3.BaseActivity;
import com.melvinex.ncsp3.FakeController;
import com.melvinex.ncsp3.R;
import com.melvinex.ncsp3.RVActivity;
import com.melvinex.ncsp3.TestApp;
import com.melvinex.ncsp3.main.VoltageActivity;
import com.melvinex.ncsp3.main.WaterActivity;
import com.melvinex.ncsp3.setup.SetupActivity;
import com.melvinex.ncsp3.setup.SetupCloudAccountActivity;
import com.melvinex.ncsp3.setup.SetupCloudActivity;
import com.melvinex.ncsp3.setup.SetupCloudPasswordActivity;
import com.melvinex.ncsp3.setup.SetupFloorPlanActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's cloud features from the screens a user starts them on, against the cloud stand-in started
 * here; the test plays the controller (a DeviceServiceImpl logged in to the same stand-in, and
 * FakeController over Bluetooth for the register flow). Conscrypt is off so TLS uses the JDK's
 * provider, which takes the stand-in's trust store from surefire's settings.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CloudAppTest implements CommandListener {
	/**
	 * Unbounded, so processSysCommand's add never blocks; nextCommand removes what it polls,
	 * including entries that do not match.
	 */
	private final BlockingQueue<JsonObject> commands = new LinkedBlockingQueue<>();
	/**
	 * Set by tests that need a controller; tearDown logs it out only if non-null, so a test that
	 * logs it out itself must null it.
	 */
	private DeviceServiceImpl controller;
	/**
	 * A separate JVM started only by the session test; tearDown destroys it and waits for it to
	 * exit.
	 */
	private Process otherApp;

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
		// The port matches CloudSide.URL, which pointAt writes into the app's CloudServer setting.
		CloudStandIn.start(8443);
		// Registered before any test code runs, so commands sent while the app launches, such as
		// the state query after auto-connect, are queued rather than missed.
		CommandDispatcher.addCommandListener(this);
	}

	@After
	public void tearDown() throws Exception {
		CommandDispatcher.removeCommandListener(this);
		// Captured before TestApp.reset, so the service instance this test used is the one logged
		// out afterwards; it is null when nothing set it.
		ApplicationServiceImpl app = ReflectionHelpers.getStaticField(CloudControl.class, "sCloudService");
		TestApp.reset();
		if (app != null) {
			app.logout();
		}
		if (controller != null) {
			controller.logout();
		}
		if (otherApp != null) {
			otherApp.destroy();
			// Waiting for exit keeps the other JVM from still talking to the server when it stops.
			otherApp.waitFor();
		}
		CloudStandIn.stop();
	}

	@Override
	public void processSysCommand(String command) {
		// A command that is not a JSON object throws here, to the caller of processSysCommand.
		commands.add(JsonParser.parseString(command).getAsJsonObject());
	}

	/** The next command the controller got that has this key (and cmd type and operator, for "cmd"). */
	private JsonObject nextCommand(String key, String... typeAndOperator) {
		// A one-element array because the lambda cannot assign a local.
		JsonObject[] found = new JsonObject[1];
		// waitFor reruns the lambda until it returns true or 15 s pass; a false result fails the
		// test with the key in the message.
		assertTrue("no command with " + key + " reached the controller", TestApp.waitFor(() -> {
			// Stops at the first match or an empty queue; commands polled before the match are
			// dropped, so call order matters, while those after it stay queued for the next call.
			for (JsonObject command; found[0] == null && (command = commands.poll()) != null;) {
				// With no extra arguments any command holding the key matches; otherwise the first
				// "cmd" entry must match both, e.g. nextCommand("cmd", "4096", "64") needs type
				// "4096" and opeator "64".
				if (command.has(key) && (typeAndOperator.length == 0 || typeAndOperator[0].equals(cmd(command, "type"))
						&& typeAndOperator[1].equals(cmd(command, "opeator")))) {
					found[0] = command;
				}
			}
			return found[0] != null;
		}, 15000));
		return found[0];
	}

	private static String cmd(JsonObject command, String field) {
		// Reads the first element of the "cmd" array, throwing if the array or field is absent.
		return command.getAsJsonArray("cmd").get(0).getAsJsonObject().get(field).getAsString();
	}

	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Settings from the home screen, then row 6 of the setup list (the cloud menu), then the given
	 * cloud row: 1 opens the account screen and 2 the password screen in these tests.
	 */
	private static <T extends android.app.Activity> T setupCloud(RVActivity home, int position, Class<T> type) {
		home.findViewById(R.id.btnSetting).performClick();
		SetupActivity setup = TestApp.next(home, SetupActivity.class);
		return CloudSide.open(CloudSide.open(setup, 6, SetupCloudActivity.class), position, type);
	}

	@Test
	public void accountScreenRegistersTheControllerThenLogsInAndOut() throws Exception {
		String mail = "owner@mail.example";
		// No account stored, so the launch below does not log in by itself.
		CloudSide.pointAt(TestApp.startHome(), null);
		FakeController dc = new FakeController();
		RVActivity home = CloudSide.launch();
		// Connected after launch so the register flow can reach the controller over Bluetooth.
		dc.connect();
		SetupCloudAccountActivity account = setupCloud(home, 1, SetupCloudAccountActivity.class);
		View root = account.getWindow().getDecorView();
		View login = account.findViewById(R.id.btnLogin);

		// an empty password: login stays off and a press does nothing
		type(root, R.id.edtAccount, mail);
		assertFalse(login.isEnabled());
		// Pressed anyway to show a forced click on the disabled button stores no account either.
		login.performClick();
		TestApp.idle();
		assertEquals("", CloudControl.getInstance().getAccount());

		// an unknown account, the controller connected: the screen offers to register it
		type(root, R.id.edtPassword, "pw1");
		login.performClick();
		String unknown = account.getString(R.string.accountdoesntexistregister);
		// CloudSide.dialog returns the expected text when any shown dialog has it, else the latest
		// dialog's text, so a failure shows what actually appeared.
		assertEquals(unknown, CloudSide.dialog(unknown));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
		// After the first OK accepts the offer, the latest dialog is the register form.
		Dialog confirm = ShadowDialog.getLatestDialog();
		type(confirm.getWindow().getDecorView(), R.id.edtAccount, mail);
		type(confirm.getWindow().getDecorView(), R.id.edtPassword, "pw1");
		confirm.findViewById(R.id.btnOK).performClick();

		// ops 1 to 4 with the controller: its id for the REST register, then the account and
		// password it logs in with
		SendData op = dc.next(4096, 1, 5000);
		dc.ack(op);
		dc.send(4096, 0, 0, 1, "dcidowner".getBytes());
		op = dc.next(4096, 2, 10000);
		assertEquals(mail, new String(op.data));
		dc.ack(op);
		dc.send(4096, 0, 0, 2);
		op = dc.next(4096, 3, 5000);
		assertEquals("pw1", new String(op.data));
		dc.ack(op);
		dc.send(4096, 0, 0, 3);
		// Op 4 is only checked to arrive.
		assertNotNull(dc.next(4096, 4, 5000));
		String registered = account.getString(R.string.registersuccess);
		assertEquals(registered, CloudSide.dialog(registered));

		// the controller logs in with them; the app logs in to the account, then out
		controller = CloudSide.controller(mail, "pw1", "dcidowner", CommonUtil.readFile(CloudSide.PLAN));
		login.performClick();
		assertTrue(TestApp.waitFor(() -> account.getString(R.string.cloudconnected).equals(text(root, R.id.txtConnectState)), 15000));
		assertTrue(CloudControl.getInstance().isConnected());
		assertEquals(account.getString(R.string.logout), text(root, R.id.btnLogin));
		// The same button now logs out, its label having become logout.
		login.performClick();
		assertFalse(CloudControl.getInstance().isConnected());
		assertEquals(account.getString(R.string.clouddisconnected), text(root, R.id.txtConnectState));

		// a wrong password
		type(root, R.id.edtPassword, "wrong");
		login.performClick();
		String wrong = account.getString(R.string.thepasswordisincorrect);
		assertEquals(wrong, CloudSide.dialog(wrong));
		assertFalse(CloudControl.getInstance().isConnected());
	}

	@Test
	public void setupScreensOverTheCloudChangeThePasswordAndSyncTheFloorPlan() throws Exception {
		String mail = "tester1812060937@mail.example";
		// Uses CloudSide.PASSWORD, the password session stores for the app.
		controller = CloudSide.controller(mail, "dcid1812060937");
		RVActivity home = CloudSide.session(mail);

		// Cloud > Password: a change, confirmed to the controller, then the forgot mail
		SetupCloudPasswordActivity password = setupCloud(home, 2, SetupCloudPasswordActivity.class);
		View root = password.getWindow().getDecorView();
		// On this screen the field with id edtAccount takes the current password.
		type(root, R.id.edtAccount, CloudSide.PASSWORD);
		type(root, R.id.edtPassword, "changed1");
		type(root, R.id.edtConfirmPassword, "changed1");
		assertTrue(password.findViewById(R.id.btnChange).isEnabled());
		password.findViewById(R.id.btnChange).performClick();
		String changed = password.getString(R.string.updatepasswordsuccess);
		assertEquals(changed, CloudSide.dialog(changed));
		assertEquals("changed1", CloudControl.getInstance().getPassword());
		// The change also goes to the controller through the cloud, carrying ResponseCode "0127"
		// and the new password.
		JsonObject confirm = nextCommand("newpassword");
		assertEquals("0127", confirm.get("ResponseCode").getAsString());
		assertEquals("changed1", confirm.get("newpassword").getAsString());

		password.findViewById(R.id.btnForgot).performClick();
		String sent = password.getString(R.string.theemailhasbeensent);
		assertEquals(sent, CloudSide.dialog(sent));

		// Floor plan > DC Sync: the plan the controller synced since (it names no cloud server, so
		// the CloudServer setting goes back to the default with it, and it has no Warning Light)
		String guid = UUID.randomUUID().toString();
		// A fresh GUID and two renamed devices make the plan differ from the one already synced,
		// so the asserts below pass only if DC Sync fetched this new one.
		assertEquals("0141", JsonParser.parseString(controller.syncFloorPlan(CommonUtil.readFile(CloudSide.PLAN)
				.replace("6f1c2a4e-0d7b-4c1e-9a53-1007c0de0107", guid).replace("\"Water Pump\"", "\"Fresh Water Pump\"").replace("\"Warning Light\"", "\"Hazard Light\""))).getAsJsonObject().get("ResponseCode").getAsString());
		password.findViewById(R.id.btnBack2).performClick();
		SetupFloorPlanActivity floorPlan = CloudSide.open(TestApp.next(password, SetupActivity.class), 2, SetupFloorPlanActivity.class);
		ListView list = (ListView) floorPlan.findViewById(R.id.ListEquip);
		// Row 1 of the floor plan list runs the sync.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		String done = floorPlan.getString(R.string.syncfloorplandone);
		assertEquals(done, CloudSide.dialog(done));
		assertEquals(guid, EquipManager.getInstance().getFloorPlanGUID());
		// The first water-view item's name proves the renamed plan was loaded, not just its GUID.
		assertEquals("Fresh Water Pump", EquipManager.getInstance().getItemsFromViewID(BaseActivity.WATER_VIEW).get(0).getName());
	}

	@Test
	public void forgotPasswordReplyWithoutStatusLeavesTheScreenUsable() {
		RVActivity home = TestApp.startHome();
		CloudControl.getInstance().setAccount("owner@mail.example");
		CloudControl.getInstance().setPassword("pw1");
		// the account server answers a code of its own and no status: the reply the library hands on
		ReflectionHelpers.setStaticField(CloudControl.class, "sCloudService", new ApplicationServiceImpl() {
			@Override
			public String forgetPassword(String host, CustomerVo user) {
				return CommonUtil.responseCodeStatus("0135", null);
			}
		});
		SetupCloudPasswordActivity password = setupCloud(home, 2, SetupCloudPasswordActivity.class);
		password.findViewById(R.id.btnForgot).performClick();
		// Passes only if the button is enabled again within 5 s after that reply.
		assertTrue(TestApp.waitFor(() -> password.findViewById(R.id.btnForgot).isEnabled(), 5000));
	}

	@Test
	public void autoConnectFallsBackToTheCloudThenCommandsAndEventsGoThroughIt() throws Exception {
		String mail = "tester180826@mail.example";
		controller = CloudSide.controller(mail, "dcid180826");
		// The stored account lets the launch auto-connect by the cloud once Bluetooth fails.
		CloudSide.pointAt(TestApp.startHome(), mail);
		// the paired controller is out of reach: its socket does not connect
		FakeController dc = new FakeController();
		BluetoothSocket socket = dc.device().createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		// The connect exception on the socket's shadow makes the Bluetooth attempt fail with
		// IOException.
		shadowOf(socket).setConnectException(new IOException("out of reach"));
		socket.close();
		RVActivity home = CloudSide.launch();

		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals(home.getString(R.string.ConnectToDC), ((TextView) prompt.findViewById(R.id.textText)).getText().toString());
		// Up to 20 s for the fallback to enable the cloud menu.
		assertTrue(TestApp.waitFor(() -> CloudControl.getInstance().isEnableCloudMenu(), 20000));
		TestApp.idle();
		assertFalse(BTControl.getInstance().isConnected());
		assertTrue(CloudControl.getInstance().isConnected());
		assertFalse(prompt.isShowing());
		View icon = home.findViewById(R.id.btnBack);
		assertEquals(View.VISIBLE, icon.getVisibility());
		// The back button's drawable resource shows the cloud link is the one in use.
		assertEquals(R.drawable.icongc, shadowOf(icon.getBackground()).getCreatedFromResId());
		// the state query after connecting went out by the cloud
		nextCommand("cmd", "4096", "64");

		// a screen's command: the water pump switched on
		WaterActivity water = CloudSide.tile(home, BaseActivity.WATER_VIEW, WaterActivity.class);
		ListView pumps = (ListView) water.findViewById(R.id.ListEquip);
		pumps.getAdapter().getView(1, null, pumps).findViewById(R.id.btnSwitch).performClick();
		// The switch sends a cmd of type "9", opeator "1", to eqaddress "128".
		assertEquals("128", cmd(nextCommand("cmd", "9", "1"), "eqaddress"));

		// the controller's events, both forms: house battery (IO 1) at 256 x 0.05 V, chassis
		// battery (IO 2) at 266 x 0.05 V
		VoltageActivity voltage = CloudSide.tile(home, BaseActivity.VOLTAGE_VIEW, VoltageActivity.class);
		ListView batteries = (ListView) voltage.findViewById(R.id.ListEquip);
		// The first form lists a "receive" entry for IO 1; row 1 should then read 12.8.
		controller.fireIoVEvents("{\"receive\":[{\"data\":\"0001\",\"eqaddress\":\"128\",\"ioaddress\":\"1\",\"msg\":[],\"result\":\"0\",\"type\":\"6\"}]}");
		assertTrue(TestApp.waitFor(() -> "12.8".equals(text(batteries.getAdapter().getView(1, null, batteries), R.id.btnValue)), 10000));
		// The second form nests the item under "equipment" and category "6" for IO 2; row 2 should
		// read 13.3.
		controller.fireIoVEvents("{\"equipment\":[{\"category\":[{\"id\":\"6\",\"items\":[{\"address\":\"2\",\"result\":\"0\",\"data\":\"0A01\"}]}]}]}");
		assertTrue(TestApp.waitFor(() -> "13.3".equals(text(batteries.getAdapter().getView(2, null, batteries), R.id.btnValue)), 10000));
	}

	@Test
	public void sessionEndsWhenAnotherAppLogsInOrTheControllerGoesOffline() throws Exception {
		String mail = "tester180824@mail.example";
		controller = CloudSide.controller(mail, "dcid180824");
		RVActivity home = CloudSide.session(mail);
		// RemoteLoginTest, one of the programs, logs in to the same account as another app
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// The hosts file and trust store let the other JVM resolve and trust the server; the class
		// path comes from surefire, falling back to java.class.path, and its output is discarded.
		otherApp = new ProcessBuilder(java, "-Djdk.net.hosts.file=stubs/hosts", "-Djavax.net.ssl.trustStore=target/cloud-standin.jks",
				"-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")), "RemoteLoginTest")
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		String ended = home.getString(R.string.appwaslogin);
		assertEquals(ended, CloudSide.dialog(ended));
		assertFalse(CloudControl.getInstance().isConnected());

		// back on the home screen the app connects again (its state query reaches the controller);
		// then the controller goes offline
		commands.clear();
		// Resuming home makes the app connect again.
		TestApp.resume(home);
		nextCommand("cmd", "4096", "64");
		TestApp.idle();
		controller.logout();
		// Nulled so tearDown does not log the controller out a second time.
		controller = null;
		String offline = home.getString(R.string.dcoffline);
		assertEquals(offline, CloudSide.dialog(offline));
		assertFalse(CloudControl.getInstance().isConnected());
	}

	@Test
	public void floorPlanReplyWithoutAPlanFailsAndKeepsTheStoredOne() throws Exception {
		RVActivity home = TestApp.startHome();
		// A file with known contents, checked afterwards to be untouched.
		File stored = new File(home.getFilesDir(), "DCFloorPlan.json");
		Files.writeString(stored.toPath(), "stored");
		// the library's reply while the cloud link is down
		ReflectionHelpers.setStaticField(CloudControl.class, "sCloudService", new ApplicationServiceImpl() {
			public boolean isConnected() {
				return true;
			}

			public String getLocalFloorPlan() {
				return "{\"ResponseCode\":\"1011\",\"ResponseStatus\":\"IoT Not Connect\"}";
			}
		});
		CloudControl cloud = CloudControl.getInstance();
		// The failed reply yields FLOORPLAN_SYNC_FAILED instead of a sync.
		assertEquals(cloud.FLOORPLAN_SYNC_FAILED, cloud.syncFloorPlan(home.getFilesDir().getPath(), null, EquipManager.getInstance(), false));
		assertEquals("stored", Files.readString(stored.toPath()));
	}

	@Test
	public void pushMessageReachesTheService() {
		Intent push = new Intent("com.google.firebase.MESSAGING_EVENT");
		push.putExtra("from", "/topics/ncsp3");
		// startCommand delivers the intent to the service's messaging handling.
		Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
		// The first log line under the service's tag names the sender from the "from" extra.
		assertEquals("From: /topics/ncsp3", ShadowLog.getLogsForTag("MyFirebaseMsgService").get(0).msg);
	}
}

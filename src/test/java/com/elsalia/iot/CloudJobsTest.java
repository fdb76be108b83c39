package com.elsalia.iot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cloud.CloudStandIn;

import com.elsalia.iot.device.CommandDispatcher;
import com.elsalia.iot.device.CommandListener;
import com.elsalia.iot.remoteapp.EventDispatcher;
import com.elsalia.iot.remoteapp.EventListener;
import com.elsalia.iot.service.impl.ApplicationServiceImpl;
import com.elsalia.iot.service.impl.DeviceServiceImpl;
import com.elsalia.iot.util.ConstUtil;
import com.elsalia.iot.vo.CustomerVo;
import com.elsalia.iot.vo.DealerVo;
import com.elsalia.iot.vo.DeviceVo;
import com.elsalia.iot.vo.MobileVo;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The programs' jobs through the library's own services, against the cloud stand-in started here
 * (System.properties points the services at it, surefire passes stubs/hosts and its trust store).
 */
public class CloudJobsTest implements EventListener, CommandListener {
	private static final String MAIL = "tester1901111039@mail.example";
	private static final String PASSWORD = "<PASSWORD>";
	private static final String DCID = "dcid1901111039";
	private static final String EVENTS = "{\"receive\":[{\"data\":\"2D00\",\"eqaddress\":\"128\",\"ioaddress\":\"8\",\"msg\":[],\"result\":\"0\",\"type\":\"25\"}]}";
	private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
	private final BlockingQueue<String> commands = new LinkedBlockingQueue<>();
	private DeviceServiceImpl controller = new DeviceServiceImpl();
	private ApplicationServiceImpl app = new ApplicationServiceImpl();

	@BeforeClass
	public static void startCloud() throws Exception {
		CloudStandIn.start(8443);
	}

	@AfterClass
	public static void stopCloud() {
		CloudStandIn.stop();
	}

	@Before
	public void listen() {
		EventDispatcher.addEventListener(this);
		CommandDispatcher.addCommandListener(this);
	}

	@After
	public void logout() throws Exception {
		EventDispatcher.removeEventListener(this);
		CommandDispatcher.removeCommandListener(this);
		app.logout();
		controller.logout();
	}

	@Override
	public void processSysEvent(String sysEvent) {
		events.add(sysEvent);
	}

	@Override
	public void processSysCommand(String sysCommand) {
		commands.add(sysCommand);
	}

	private static DeviceVo controllerOf(String mail, String password, String dcid) {
		CustomerVo customer = new CustomerVo();
		customer.setMail(mail);
		customer.setPassword(password);
		DeviceVo device = new DeviceVo();
		device.setCustomer(customer);
		device.setDCID(dcid);
		return device;
	}

	private static MobileVo appOf(String mail, String password, String appId) {
		MobileVo mobile = new MobileVo();
		mobile.setCustomer(controllerOf(mail, password, null).getCustomer());
		mobile.setAppID(appId);
		mobile.setMobileOS(ConstUtil.MOBILEOS);
		return mobile;
	}

	private static String code(String reply) {
		return JsonParser.parseString(reply).getAsJsonObject().get("ResponseCode").getAsString();
	}

	private static JsonObject next(BlockingQueue<String> queue) throws InterruptedException {
		String message = queue.poll(10, TimeUnit.SECONDS);
		assertTrue("nothing arrived", message != null);
		return JsonParser.parseString(message).getAsJsonObject();
	}

	private void loginBoth(String mail, String dcid, String appId) throws Exception {
		assertEquals("0121", code(controller.login(controllerOf(mail, PASSWORD, dcid))));
		assertEquals("0121", code(app.login(appOf(mail, PASSWORD, appId))));
	}

	@Test
	public void controllerLogsIn() throws Exception {
		assertEquals("0121", code(controller.login(controllerOf(MAIL, PASSWORD, DCID))));
		assertEquals("0000", code(controller.fireIoVEvents(EVENTS)));
	}

	@Test
	public void appLogsInWhileItsControllerIsOnlineAndHearsWhenItLeaves() throws Exception {
		loginBoth(MAIL, DCID, "app1901111039");
		controller.logout();
		assertEquals("0126", next(events).get("ResponseCode").getAsString());
	}

	@Test
	public void appCommandReachesTheController() throws Exception {
		loginBoth("tester180826@mail.example", "dcid180826", "app180826");
		assertEquals("0000", code(app.fireIoVCommand("{\"cmd\":[{\"opeator\":\"9\",\"ioaddress\":\"1\",\"eqaddress\":\"0\",\"type\":\"10\",\"data\":\"\"}]}")));
		JsonObject command = next(commands);
		assertEquals("9", command.getAsJsonArray("cmd").get(0).getAsJsonObject().get("opeator").getAsString());
		assertEquals(ConstUtil.COMMAND_DEVICE, command.get("command_source").getAsString());
	}

	@Test
	public void controllerEventsReachTheApp() throws Exception {
		loginBoth(MAIL, DCID, "app1901111039");
		assertEquals("0000", code(controller.fireIoVEvents(EVENTS)));
		assertEquals(JsonParser.parseString(EVENTS), next(events));
	}

	@Test
	public void appGetsTheFloorPlanTheControllerSynced() throws Exception {
		String guid = UUID.randomUUID().toString();
		String plan = "{\"guid\":\"" + guid + "\",\"version\":\"1.0.0.7\",\"equipment\":[]}";
		loginBoth(MAIL, DCID, "app1901111039");
		assertEquals("0141", code(controller.syncFloorPlan(plan)));
		controller.fireIoVEvents(EVENTS);
		assertEquals(plan, JsonParser.parseString(app.getLocalFloorPlan()).getAsJsonObject().get("ResponseValue").getAsString());
		assertEquals(guid, JsonParser.parseString(app.getFloorPlanGUID()).getAsJsonObject().get("ResponseValue").getAsString());
		events.clear();
		assertEquals("0144", code(app.getFloorPlanValue()));
		assertEquals(JsonParser.parseString(EVENTS), next(events));
		controller.logout();
		controller = new DeviceServiceImpl();
		controller.login(controllerOf(MAIL, PASSWORD, DCID));
		assertEquals(guid, JsonParser.parseString(controller.getFloorPlanGUID()).getAsJsonObject().get("ResponseValue").getAsString());
	}

	@Test
	public void passwordChangeIsConfirmedToTheController() throws Exception {
		String mail = "tester1812060937@mail.example";
		loginBoth(mail, "dcid1812060937", "app1812060937");
		CustomerVo customer = appOf(mail, PASSWORD, null).getCustomer();
		assertEquals("0130", code(app.updatePassword(customer, "changed1")));
		JsonObject confirm = next(commands);
		assertEquals("0127", confirm.get("ResponseCode").getAsString());
		assertEquals("changed1", confirm.get("newpassword").getAsString());
		assertEquals("0127", next(events).get("ResponseCode").getAsString());
		assertEquals("0123", code(new DeviceServiceImpl().login(controllerOf(mail, PASSWORD, "dcid1812060937"))));
	}

	@Test
	public void registeredAccountLogsIn() throws Exception {
		DealerVo dealer = new DealerVo();
		dealer.setName("FAE");
		MobileVo mobile = appOf(MAIL, PASSWORD, "app1901111039");
		assertEquals("0101", code(app.register(dealer, mobile, mobile.getCustomer(), controllerOf(null, null, DCID))));
		mobile = appOf("new@mail.example", "pw1", "appnew");
		assertEquals("0101", code(app.register(dealer, mobile, mobile.getCustomer(), controllerOf(null, null, "dcidnew"))));
		assertEquals("0121", code(controller.login(controllerOf("new@mail.example", "pw1", "dcidnew"))));
	}

	@Test
	public void loginAndSendingFailWhereTheyShould() throws Exception {
		assertEquals("1011", code(controller.fireIoVEvents(EVENTS)));
		assertEquals("1011", code(app.fireIoVCommand("{}")));
		assertEquals("0123", code(controller.login(controllerOf(MAIL, "wrong", DCID))));
		assertEquals("0122", code(controller.login(controllerOf("nobody@mail.example", PASSWORD, DCID))));
		assertEquals("0123", code(app.login(appOf(MAIL, "wrong", "app1901111039"))));
		assertEquals("0122", code(app.login(appOf("nobody@mail.example", PASSWORD, "app1"))));
		assertEquals("0126", code(app.login(appOf(MAIL, PASSWORD, "app1901111039"))));
	}
}

/*
 * Stand-in for the IoT cloud the library talks to, on loopback only: the account REST server
 * (register, controller and app login, forgot password), the Watson IoT MQTT platform
 * (TLS broker on 8883 mapping the Watson device and application topics, /mon status messages) and
 * the backend that answers the events the library publishes with the commands it waits for.
 * Accounts come from stubs/accounts.json and live in memory; the TLS key and certificate are made
 * with keytool into target/cloud-standin.jks, which clients also use as their trust store.
 * Start: java cloud.CloudStandIn [restPort], or CloudStandIn.start(restPort) in-process.
 */
package cloud;

import com.elsalia.iot.util.CommonUtil;
import com.elsalia.iot.util.ConstUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import io.moquette.broker.ClientDescriptor;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthenticator;
import io.moquette.broker.subscriptions.Topic;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptConnectMessage;
import io.moquette.interception.messages.InterceptConnectionLostMessage;
import io.moquette.interception.messages.InterceptDisconnectMessage;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CloudStandIn extends AbstractInterceptHandler implements HttpHandler, IAuthenticator {
	public static final String ORG = "org001";
	public static final String DEVICE_TYPE = "NCSPDC";
	public static final int MQTT_PORT = 8883;
	public static final String KEYSTORE = "target/cloud-standin.jks";
	public static final String ACCOUNTS = "stubs/accounts.json";
	private static final String STOREPASS = "standin";
	private static final Pattern DEVICE_EVENT = Pattern.compile("iot-2/evt/(.+)/fmt/(.+)");
	private static final Pattern APP_TOPIC = Pattern.compile("iot-2/type/(.+)/id/(.+)/(evt|cmd)/(.+)/fmt/(.+)");
	private static CloudStandIn running;

	private final Server broker = new Server();
	private HttpsServer rest;
	private Object sessions;
	private Method retrieveSession;
	private final SecretKeySpec key = new SecretKeySpec(ConstUtil.TRANSFER_KEY.getBytes(), "AES");
	private final IvParameterSpec ips = new IvParameterSpec(ConstUtil.TRANSFER_IV_PARAMETER.getBytes());
	private final Map<String, Account> accounts = new ConcurrentHashMap<>();
	// MQTT client id -> { user name, password } handed out by the last login
	private final Map<String, String[]> credentials = new ConcurrentHashMap<>();
	private final Map<String, Connection> connections = new ConcurrentHashMap<>();

	static class Account {
		String mail, password, dcid, floorPlan, guid;
		// the plan came in the encrypted transfer's envelope: its replies go sealed too
		boolean sealed;
		Map<String, JsonObject> apps = new ConcurrentHashMap<>();
		// latest item of each IO the controller reported: the floor plan's status
		Map<String, JsonElement> values = new LinkedHashMap<>();
	}

	static class Connection {
		String since = Instant.now().truncatedTo(ChronoUnit.MILLIS).toString();
		// messages read, bytes read, messages written, bytes written
		int[] counts = new int[4];
	}

	public static void main(String[] args) {
		try {
			start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	public static synchronized CloudStandIn start(int restPort) throws Exception {
		if (running == null) {
			running = new CloudStandIn();
			try {
				running.open(restPort);
			} catch (Exception e) {
				stop();
				throw e;
			}
		}
		return running;
	}

	public static synchronized void stop() {
		if (running != null) {
			if (running.rest != null) {
				running.rest.stop(0);
			}
			running.broker.stopServer();
			running = null;
		}
	}

	private void open(int restPort) throws Exception {
		File keystore = new File(KEYSTORE);
		if (!keystore.exists()) {
			keystore.getParentFile().mkdirs();
			String san = "SAN=dns:iot-cloud.example,dns:" + ORG + ".messaging.internetofthings.ibmcloud.com,dns:localhost,ip:127.0.0.1";
			new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "cloud",
					"-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=iot-cloud.example", "-ext", san,
					"-storetype", "JKS", "-keystore", KEYSTORE, "-storepass", STOREPASS, "-keypass", STOREPASS)
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
		}
		for (Account account : new Gson().fromJson(CommonUtil.readFile(ACCOUNTS), Account[].class)) {
			accounts.put(account.mail, account);
		}

		Properties config = new Properties();
		config.setProperty("host", InetAddress.getLoopbackAddress().getHostAddress());
		// The plain MQTT port is switched off, so this broker takes only TLS connections on 8883,
		// whereas Watson IoT also accepts unencrypted MQTT on 1883.
		config.setProperty("port", "disabled");
		config.setProperty("ssl_port", String.valueOf(MQTT_PORT));
		config.setProperty("jks_path", keystore.getAbsolutePath());
		config.setProperty("key_store_type", "jks");
		config.setProperty("key_store_password", STOREPASS);
		config.setProperty("key_manager_password", STOREPASS);
		config.setProperty("allow_anonymous", "false");
		config.setProperty("persistence_enabled", "false");
		config.setProperty("telemetry_enabled", "false");
		config.setProperty("netty.mqtt.message_size", String.valueOf(16 * 1024 * 1024));
		broker.startServer(new MemoryConfig(config), java.util.List.of(this), null, this, null);
		// Watson gives every device the same command topic and routes by client; moquette routes by
		// topic only, so commands go straight into the device's own session.
		Field field = Server.class.getDeclaredField("sessions");
		field.setAccessible(true);
		sessions = field.get(broker);
		retrieveSession = sessions.getClass().getDeclaredMethod("retrieve", String.class);
		retrieveSession.setAccessible(true);

		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(keystore)) {
			ks.load(in, STOREPASS.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, STOREPASS.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		rest = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), restPort), 0);
		rest.setHttpsConfigurator(new HttpsConfigurator(ssl));
		rest.createContext("/", this);
		rest.start();
		System.out.println("Cloud stand-in: REST https://iot-cloud.example:" + restPort + "/rest/iov/, MQTT ssl://"
				+ ORG + ".messaging.internetofthings.ibmcloud.com:" + MQTT_PORT + " (loopback)");
	}

	private Account accountOfDc(String dcid) {
		for (Account account : accounts.values()) {
			if (dcid.equals(account.dcid)) {
				return account;
			}
		}
		return null;
	}

	private static String deviceClientId(String dcid) {
		return "d:" + ORG + ":" + DEVICE_TYPE + ":" + dcid;
	}

	private static String now() {
		return new SimpleDateFormat(ConstUtil.DATE_FORMAT).format(new Date());
	}

	private static JsonObject json(String text) {
		try {
			JsonElement e = JsonParser.parseString(text);
			// a String handed to the Watson client goes out as a JSON string holding the JSON
			return e.isJsonObject() ? e.getAsJsonObject() : e.isJsonPrimitive() ? json(e.getAsString()) : new JsonObject();
		} catch (RuntimeException e) {
			return new JsonObject();
		}
	}

	private static JsonObject reply(String code, String status) {
		return json(CommonUtil.responseCodeStatus(code, status));
	}

	private static String str(JsonObject o, String name) {
		String value = CommonUtil.verifyObjValue(o, name);
		return value == null ? "" : value;
	}

	// ----- account REST server -----

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		JsonObject in = json(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String path = exchange.getRequestURI().getPath();
		JsonObject out;
		try {
			if (!ConstUtil.HEADER_USERNAME.equals(exchange.getRequestHeaders().getFirst("username"))
					|| !ConstUtil.HEADER_PASSWORD.equals(exchange.getRequestHeaders().getFirst("password"))) {
				out = reply("0401", "Unauthorized");
			} else {
				out = rest(path.substring(path.lastIndexOf('/') + 1), in);
			}
		} catch (Exception e) {
			out = reply("0500", String.valueOf(e));
		}
		System.out.println("REST " + path + " " + str(in, "mail") + " -> " + str(out, "ResponseCode"));
		byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private synchronized JsonObject rest(String operation, JsonObject in) throws Exception {
		Account account = accounts.get(str(in, "mail"));
		String password = in.has("password") ? CommonUtil.Decrypt(key, ips, str(in, "password")) : null;
		String dcid = str(in, "dcid");
		switch (operation) {
		case ConstUtil.REGISTER:
		case ConstUtil.REGISTER_UPDATEDC:
			Account owner = accountOfDc(dcid);
			if (account != null && !account.password.equals(password)) {
				return reply("0108", "Email was registered");
			}
			if (owner != null && owner != account) {
				return reply("0102", "DC was registered");
			}
			// the update-controller form moves this account to another controller
			if (account != null && !dcid.equals(account.dcid) && operation.equals(ConstUtil.REGISTER)) {
				return reply("0103", "Account has another DC");
			}
			if (account == null) {
				account = new Account();
				account.mail = str(in, "mail");
				account.password = password;
				accounts.put(account.mail, account);
			}
			account.dcid = dcid;
			account.apps.put(str(in, "appid"), in);
			JsonObject registered = new JsonObject();
			registered.addProperty("mail", account.mail);
			registered.addProperty("dcid", dcid);
			registered.addProperty("appid", str(in, "appid"));
			JsonObject out = reply("0101", "Register Success");
			out.add("Result", new JsonArray());
			out.getAsJsonArray("Result").add(registered);
			return out;
		case ConstUtil.VERIFYACCOUNTDEVICE:
		case ConstUtil.VERIFYACCOUNTREMOTE:
			boolean device = operation.equals(ConstUtil.VERIFYACCOUNTDEVICE);
			if (account == null || account.dcid == null || device && !dcid.equals(account.dcid)) {
				return reply("0122", "Account doesn't exist");
			}
			if (!account.password.equals(password)) {
				return reply("0123", "Password is incorrect");
			}
			String token = UUID.randomUUID().toString();
			JsonObject result = new JsonObject();
			result.addProperty("IBOrgID", ORG);
			result.addProperty("IBDeviceType", DEVICE_TYPE);
			result.addProperty("IBDeviceID", account.dcid);
			result.addProperty("IBAuthToken", token);
			out = reply("0121", "Login Success");
			if (device) {
				credentials.put(deviceClientId(dcid), new String[] { "use-token-auth", token });
				result.addProperty("IBAuthMethod", "token");
				result.addProperty("Guid", account.guid);
				out.add("Result", new JsonArray());
				out.getAsJsonArray("Result").add(result);
			} else {
				String appId = str(in, "appid");
				String apiKey = "a-" + ORG + "-" + appId;
				credentials.put("a:" + ORG + ":" + appId, new String[] { apiKey, token });
				in.addProperty("LoginTime", now());
				account.apps.put(appId, in);
				result.addProperty("IBAuthMethod", "apikey");
				result.addProperty("IBID", appId);
				result.addProperty("IBAPIKey", apiKey);
				result.addProperty("LoginTime", str(in, "LoginTime"));
				result.addProperty("OnlineStatus", online(deviceClientId(account.dcid)) ? "1" : "0");
				out.add("Result", result);
			}
			return out;
		case ConstUtil.FORGETPASSWORDREMOTE:
			if (account == null) {
				return reply("0122", "Account doesn't exist");
			}
			// No mail goes out: the password is printed to standard output, yet the reply still
			// reports the mail as sent.
			System.out.println("Mail to " + account.mail + ": your password is " + account.password);
			return reply("0133", "Forget Password Mail Sent");
		default:
			return reply("0404", "Unknown request " + operation);
		}
	}

	// ----- MQTT broker: Watson topics -----

	private boolean online(String clientId) {
		for (ClientDescriptor client : broker.listConnectedClients()) {
			if (client.getClientID().equals(clientId)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getID() {
		return "cloud-standin";
	}

	@Override
	public boolean checkValid(String clientId, String username, byte[] password) {
		String[] expected = credentials.get(clientId);
		return expected != null && expected[0].equals(username) && password != null
				&& expected[1].equals(new String(password, StandardCharsets.UTF_8));
	}

	@Override
	public void onSessionLoopError(Throwable error) {
		error.printStackTrace();
	}

	@Override
	public void onConnect(InterceptConnectMessage msg) {
		connections.put(msg.getClientID(), new Connection());
		deviceStatus(msg.getClientID(), "Connect", null);
	}

	@Override
	public void onDisconnect(InterceptDisconnectMessage msg) {
		deviceStatus(msg.getClientID(), "Disconnect", ConstUtil.DEVICE_STATUS_REASON_DISCONNECT);
	}

	@Override
	public void onConnectionLost(InterceptConnectionLostMessage msg) {
		deviceStatus(msg.getClientID(), "Disconnect", "The connection was lost.");
	}

	// A controller's connect or disconnect as the /mon status message its apps subscribe to
	private void deviceStatus(String clientId, String action, String reason) {
		Connection connection = action.equals("Connect") ? connections.get(clientId) : connections.remove(clientId);
		String[] id = clientId.split(":");
		// Only device clients, whose ids start with d, get a status message here; application
		// connects and disconnects publish nothing, whereas Watson also reports those on the
		// application's own iot-2/app/.../mon topic.
		if (connection == null || !id[0].equals("d")) {
			return;
		}
		JsonObject status = new JsonObject();
		// ClientAddr is always the loopback address here, whereas Watson reports the address the
		// device connected from.
		status.addProperty("ClientAddr", InetAddress.getLoopbackAddress().getHostAddress());
		status.addProperty("Protocol", "mqtt4-ssl");
		status.addProperty("ClientID", clientId);
		status.addProperty("User", credentials.get(clientId)[0]);
		status.addProperty("Time", Instant.now().truncatedTo(ChronoUnit.MILLIS).toString());
		status.addProperty("Action", action);
		status.addProperty("ConnectTime", connection.since);
		status.addProperty("Port", MQTT_PORT);
		if (reason != null) {
			status.addProperty("ReadMsg", connection.counts[0]);
			status.addProperty("ReadBytes", connection.counts[1]);
			status.addProperty("WriteMsg", connection.counts[2]);
			status.addProperty("WriteBytes", connection.counts[3]);
			status.addProperty("Reason", reason);
		}
		publish("iot-2/type/" + id[2] + "/id/" + id[3] + "/mon", status.toString());
	}

	@Override
	public void onPublish(InterceptPublishMessage msg) {
		String clientId = msg.getClientID();
		String payload = msg.getPayload().toString(StandardCharsets.UTF_8);
		count(clientId, 0, payload);
		Matcher device = DEVICE_EVENT.matcher(msg.getTopicName());
		Matcher app = APP_TOPIC.matcher(msg.getTopicName());
		try {
			if (clientId.startsWith("d:") && device.matches()) {
				event(clientId.split(":")[3], device.group(1), device.group(2), payload);
			} else if (clientId.startsWith("a:") && app.matches() && app.group(3).equals("evt")) {
				event(app.group(2), app.group(4), app.group(5), payload);
			} else if (clientId.startsWith("a:") && app.matches()) {
				toDevice(app.group(2), app.group(4), app.group(5), payload);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void count(String clientId, int index, String payload) {
		Connection connection = connections.get(clientId);
		if (connection != null) {
			connection.counts[index]++;
			connection.counts[index + 1] += payload.length();
		}
	}

	private void publish(String topic, String payload) {
		broker.internalPublish(MqttMessageBuilders.publish().topicName(topic).qos(MqttQoS.AT_LEAST_ONCE).retained(false)
				.payload(Unpooled.copiedBuffer(payload, StandardCharsets.UTF_8)).build(), getID());
	}

	// The encrypted transfer (TransferEncode) wraps the real event or command: { name, payload }
	private String[] unwrap(String name, String payload) throws Exception {
		JsonObject envelope = json(payload);
		if (envelope.has("ForwardTopic") && envelope.has("EventJsonData")) {
			return new String[] { str(envelope, "ForwardTopic"), CommonUtil.Decrypt(key, ips, str(envelope, "EventJsonData")) };
		}
		return new String[] { name, payload };
	}

	// The encrypted transfer's envelope around a backend reply
	private String seal(String payload) {
		JsonObject envelope = new JsonObject();
		envelope.addProperty("TransferType", "encrypt");
		envelope.addProperty("EventJsonData", CommonUtil.Encrypt(key, ips, payload));
		return envelope.toString();
	}

	// A command to controller dcid, as Watson hands it to the device itself
	private void toDevice(String dcid, String command, String format, String payload) throws Exception {
		String[] unwrapped = unwrap(command, payload);
		String clientId = deviceClientId(dcid);
		Object session = retrieveSession.invoke(sessions, clientId);
		System.out.println("command " + unwrapped[0] + " -> " + clientId + (session == null ? " (offline)" : "") + ": " + shorten(unwrapped[1]));
		if (session != null) {
			Method send = session.getClass().getMethod("sendNotRetainedPublishOnSessionAtQos", Topic.class, MqttQoS.class, ByteBuf.class);
			send.setAccessible(true);
			send.invoke(session, new Topic("iot-2/cmd/" + unwrapped[0] + "/fmt/" + format), MqttQoS.AT_MOST_ONCE,
					Unpooled.copiedBuffer(unwrapped[1], StandardCharsets.UTF_8));
			count(clientId, 2, unwrapped[1]);
		}
	}

	// A backend command for controller dcid: its apps and the controller get it
	private void command(String dcid, String command, String payload) throws Exception {
		publish("iot-2/type/" + DEVICE_TYPE + "/id/" + dcid + "/cmd/" + command + "/fmt/json", payload);
		toDevice(dcid, command, "json", payload);
	}

	private static String shorten(String text) {
		return text.length() > 160 ? text.substring(0, 160) + "..." : text;
	}

	// ----- backend: events from controllers and apps -----

	private void event(String dcid, String name, String format, String payload) throws Exception {
		String[] unwrapped = unwrap(name, payload);
		boolean sealed = !unwrapped[0].equals(name);
		if (sealed && str(json(payload), "ForwardFunction").equals(ConstUtil.FORWARD_FUNCTION_Command)) {
			toDevice(dcid, unwrapped[0], format, unwrapped[1]);
			return;
		}
		name = unwrapped[0];
		payload = unwrapped[1];
		JsonObject data = json(payload);
		Account account = accountOfDc(dcid);
		System.out.println("event " + name + " <- " + dcid + ": " + shorten(payload));
		if (account == null) {
			return;
		}
		JsonObject out = new JsonObject();
		switch (name) {
		case ConstUtil.EVENT_DEVICE:
			synchronized (account.values) {
				for (JsonElement item : data.has("receive") ? data.getAsJsonArray("receive") : new JsonArray()) {
					JsonObject o = item.getAsJsonObject();
					account.values.put(str(o, "type") + "/" + str(o, "eqaddress") + "/" + str(o, "ioaddress"), o);
				}
			}
			publish("iot-2/type/" + DEVICE_TYPE + "/id/" + dcid + "/evt/" + name + "/fmt/" + format, payload);
			break;
		case ConstUtil.SYNC_FLOOR_PLAN:
			if (data.has("floorplanjsonstr")) {
				account.floorPlan = str(data, "floorplanjsonstr");
				account.guid = str(json(account.floorPlan), "guid");
				account.sealed = sealed;
			}
			break;
		case ConstUtil.GET_FLOOR_PLAN:
			if (account.floorPlan != null) {
				// the plan in the text the app cuts it out of (CloudControl.syncFloorPlan), not JSON: sent to
				// the apps as fmt/text (Watson clients parse fmt/json payloads), sealed as the plan came
				String plan = "{\"floorplanjsonstr\":\"" + account.floorPlan + "\"}";
				publish("iot-2/type/" + DEVICE_TYPE + "/id/" + dcid + "/cmd/" + name + "-response/fmt/text", account.sealed ? seal(plan) : plan);
			}
			break;
		case ConstUtil.REMOTE_GET_FLOOR_PLAN_ID:
		case ConstUtil.DC_GET_FLOOR_PLAN_ID:
			if (account.guid != null) {
				out.addProperty("floorplanid", account.guid);
				command(dcid, name + "-response", out.toString());
			}
			break;
		case ConstUtil.GET_FLOOR_PLAN_STATUS:
			out.add("receive", new JsonArray());
			synchronized (account.values) {
				account.values.values().forEach(out.getAsJsonArray("receive")::add);
			}
			command(dcid, name + "-response", out.toString());
			break;
		case ConstUtil.UPDATE_PASSWORD:
			String oldPassword = CommonUtil.Decrypt(key, ips, str(data, "password"));
			boolean changed = account.mail.equals(str(data, "mail")) && account.password.equals(oldPassword);
			out = changed ? reply("0127", "Update Password Success") : reply("0129", "Update Password Fail");
			if (changed) {
				account.password = CommonUtil.Decrypt(key, ips, str(data, "newpassword"));
				JsonObject confirm = out.deepCopy();
				confirm.addProperty("mail", account.mail);
				confirm.addProperty("password", str(data, "password"));
				confirm.addProperty("newpassword", str(data, "newpassword"));
				toDevice(dcid, ConstUtil.COMMAND_UPDATEPASSWORDCONFIRM, "json", confirm.toString());
			}
			command(dcid, name + "-response", out.toString());
			break;
		case ConstUtil.UPDATE_LOGIN_DATE:
			String appId = str(data, "appid");
			JsonObject app = account.apps.get(appId);
			data.addProperty("LoginTime", app != null ? str(app, "LoginTime") : now());
			command(dcid, name + "-response", data.toString());
			// a newer app login ends the session of an app that logged in earlier
			for (String other : account.apps.keySet()) {
				if (app != null && !other.equals(appId) && online("a:" + ORG + ":" + other)) {
					out.addProperty("appid", appId);
					out.addProperty("LoginTime", str(app, "LoginTime"));
					command(dcid, "remote-disconnect", out.toString());
					break;
				}
			}
			break;
		default:
			break;
		}
	}
}

/*
 * Logs a device in, waits thirty seconds, sends the JSON read from Event.json thirty times through
 * one service instance, then sends one inline event set. Any exception from reading, login or
 * sending ends the run with a printed stack trace.
 */
import com.elsalia.iot.service.DeviceService;
import com.elsalia.iot.service.impl.DeviceServiceImpl;
import com.elsalia.iot.util.CommonUtil;
import com.elsalia.iot.vo.CustomerVo;
import com.elsalia.iot.vo.DeviceVo;

public class DeviceEventTest {

	public static void main(String[] args) {
		/*
		 * Sends the events read from Event.json, then one fixed event set.
		 */
		
		CustomerVo customerVo = new CustomerVo();
		customerVo.setMail("tester1901111039@mail.example");
		customerVo.setPassword("<PASSWORD>");

		DeviceVo deviceVo = new DeviceVo();
		deviceVo.setCustomer(customerVo);
		deviceVo.setDCID("dcid1901111039");	
		try {
			// The file is read before login, so if reading throws, login is never attempted.
			String jsonMsg = CommonUtil.readFile("Event.json");
			
			DeviceService service = new DeviceServiceImpl();
			String ret = service.login(deviceVo);
			
			System.out.println("responseMsg:" + ret);
			
			// sleep is static, so this pauses the current thread for 30 * 1000 = 30000 ms.
			Thread.currentThread().sleep(30 * 1000);
			
			for (int i=0; i<30; i++) {
				// ret is overwritten each pass, so only the thirtieth response is kept.
				ret = service.fireIoVEvents(jsonMsg);	
			}
			
			jsonMsg = "{\"receive\":[{\"data\":\"3C00\",\"eqaddress\":\"128\",\"ioaddress\":\"8\",\"msg\":[{\"id\":\"39\"}],\"result\":\"0\",\"type\":\"25\"},{\"data\":\"EF00\",\"eqaddress\":\"128\",\"ioaddress\":\"2\",\"msg\":[{\"id\":\"31\"}],\"result\":\"0\",\"type\":\"6\"},{\"data\":\"0F0000000F1000\",\"eqaddress\":\"128\",\"ioaddress\":\"2\",\"msg\":[{\"id\":\"29\"}],\"result\":\"0\",\"type\":\"29\"},{\"data\":\"02\",\"eqaddress\":\"128\",\"ioaddress\":\"2\",\"msg\":[{\"id\":\"21\"}],\"result\":\"0\",\"type\":\"3\"}]}";
			service.fireIoVEvents(jsonMsg);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

}

/*
 * Performs one device login with a fixed customer account and device ID and prints the server
 * response, or the stack trace if login throws.
 */
import com.elsalia.iot.service.impl.DeviceServiceImpl;
import com.elsalia.iot.vo.CustomerVo;
import com.elsalia.iot.vo.DeviceVo;

public class DeviceLoginTest {

	public static void main(String[] args) {
		CustomerVo customerVo = new CustomerVo();
		customerVo.setMail("tester1901111039@mail.example");
		customerVo.setPassword("<PASSWORD>");
		
		DeviceVo deviceVo = new DeviceVo();
		deviceVo.setCustomer(customerVo);
		deviceVo.setDCID("dcid1901111039");	
		
		try {
			String ret = new DeviceServiceImpl().login(deviceVo);
			
			System.out.println("responseMsg:" + ret);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}

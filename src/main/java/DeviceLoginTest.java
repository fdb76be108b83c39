import com.elsalia.iot.service.impl.DeviceServiceImpl;
import com.elsalia.iot.vo.CustomerVo;
import com.elsalia.iot.vo.DeviceVo;

public class DeviceLoginTest {

	/**
	 * Logs in once as a device with the customer's mail, password and DCID, then prints the
	 * response.
	 */
	public static void main(String[] args) {
		CustomerVo vo = new CustomerVo();
		vo.setMail("tester1901111039@mail.example");
		vo.setPassword("<PASSWORD>");
		
		DeviceVo vo1 = new DeviceVo();
		vo1.setCustomer(vo);
		vo1.setDCID("dcid1901111039");	
		
		try {
			String ret = new DeviceServiceImpl().login(vo1);
			
			System.out.println("responseMsg:" + ret);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}

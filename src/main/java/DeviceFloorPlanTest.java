/*
 * Logs a device in and prints the response, then asks the same DeviceServiceImpl for the floor
 * plan GUID and prints it. The GUID request is made only after login returns without throwing.
 */
import com.elsalia.iot.service.DeviceService;
import com.elsalia.iot.service.impl.DeviceServiceImpl;
import com.elsalia.iot.vo.CustomerVo;
import com.elsalia.iot.vo.DeviceVo;

public class DeviceFloorPlanTest {

	public static void main(String[] args) {
		CustomerVo customerVo = new CustomerVo();
		customerVo.setMail("tester1901111039@mail.example");
		customerVo.setPassword("<PASSWORD>");

		DeviceVo deviceVo = new DeviceVo();
		deviceVo.setCustomer(customerVo);
		deviceVo.setDCID("dcid1901111039");	
		
		try {
			DeviceService service = new DeviceServiceImpl();
			String ret = service.login(deviceVo);
			
			System.out.println("responseMsg:" + ret);

			String floorPlanGUID = service.getFloorPlanGUID();
			System.out.println("FloorPlanGUID:" + floorPlanGUID);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}

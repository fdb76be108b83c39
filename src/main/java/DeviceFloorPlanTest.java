import com.elsalia.iot.service.DeviceService;
import com.elsalia.iot.service.impl.DeviceServiceImpl;
import com.elsalia.iot.vo.CustomerVo;
import com.elsalia.iot.vo.DeviceVo;

public class DeviceFloorPlanTest {

	/**
	 * Logs in as a device, then reads the floor-plan GUID with the same service instance.
	 */
	public static void main(String[] args) {
		CustomerVo vo = new CustomerVo();
		vo.setMail("tester1901111039@mail.example");
		vo.setPassword("<PASSWORD>");

		DeviceVo vo1 = new DeviceVo();
		vo1.setCustomer(vo);
		vo1.setDCID("dcid1901111039");	
		
		try {
			DeviceService service = new DeviceServiceImpl();
			String ret = service.login(vo1);
			
			System.out.println("responseMsg:" + ret);

			String filename = service.getFloorPlanGUID();
			System.out.println("FloorPlanGUID:" + filename);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}

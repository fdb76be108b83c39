import com.elsalia.iot.service.impl.ApplicationServiceImpl;
import com.elsalia.iot.util.ConstUtil;
import com.elsalia.iot.vo.CustomerVo;
import com.elsalia.iot.vo.DealerVo;
import com.elsalia.iot.vo.DeviceVo;
import com.elsalia.iot.vo.MobileVo;

public class RemoteRegisterTest {

	/**
	 * Registers a dealer, mobile app, customer and device in one call. The arguments go in the
	 * order dealer, mobile, customer, device.
	 */
	public static void main(String[] args) {
		DealerVo vo = new DealerVo();
		vo.setName("FAE");
		
		CustomerVo vo1 = new CustomerVo();
		vo1.setMail("tester1901111039@mail.example");
		vo1.setPassword("<PASSWORD>");
		
		MobileVo vo2 = new MobileVo();
		vo2.setCustomer(vo1);
		vo2.setAppID("app1901111039");
		vo2.setMobileOS(ConstUtil.MOBILEOS);
		vo2.setMobileManufacturer("samsung");
		vo2.setMobileModel("NCSP35");
		vo2.setMobileToken("!@#ASDF213!@#");
		
		DeviceVo vo3 = new DeviceVo();
		// Only the DCID is set. Unlike the device tests, this DeviceVo has no customer attached.
		vo3.setDCID("dcid1901111039");
		
		try {
			String ret = new ApplicationServiceImpl().register(vo, vo2, vo1, vo3);
			
			System.out.println("responseMsg:" + ret);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

}

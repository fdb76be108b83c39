/*
 * Sends one registration call with a dealer, a mobile app, a customer and a device, and prints the
 * response. The device carries only a DCID and no customer. The mobile holds the same customer
 * object that is also passed on its own.
 */
import com.elsalia.iot.service.impl.ApplicationServiceImpl;
import com.elsalia.iot.util.ConstUtil;
import com.elsalia.iot.vo.CustomerVo;
import com.elsalia.iot.vo.DealerVo;
import com.elsalia.iot.vo.DeviceVo;
import com.elsalia.iot.vo.MobileVo;

public class RemoteRegisterTest {

	public static void main(String[] args) {
		DealerVo dealerVo = new DealerVo();
		dealerVo.setName("FAE");
		
		CustomerVo customerVo = new CustomerVo();
		customerVo.setMail("tester1901111039@mail.example");
		customerVo.setPassword("<PASSWORD>");
		
		MobileVo mobileVo = new MobileVo();
		mobileVo.setCustomer(customerVo);
		mobileVo.setAppID("app1901111039");
		mobileVo.setMobileOS(ConstUtil.MOBILEOS);
		mobileVo.setMobileManufacturer("samsung");
		mobileVo.setMobileModel("NCSP35");
		mobileVo.setMobileToken("!@#ASDF213!@#");
		
		DeviceVo deviceVo = new DeviceVo();
		deviceVo.setDCID("dcid1901111039");
		
		try {
			String ret = new ApplicationServiceImpl().register(dealerVo, mobileVo, customerVo, deviceVo);
			
			System.out.println("responseMsg:" + ret);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

}

/*
 * Logs a mobile app in once with a fixed customer, phone model, token and app version, and prints
 * the server response or the stack trace. Of the mobile logins in these tests, only this one sets
 * an app version.
 */
import com.elsalia.iot.service.impl.ApplicationServiceImpl;
import com.elsalia.iot.util.ConstUtil;
import com.elsalia.iot.vo.CustomerVo;
import com.elsalia.iot.vo.MobileVo;

public class RemoteLoginTest {

	public static void main(String[] args) {
		CustomerVo customerVo = new CustomerVo();
		customerVo.setMail("tester180824@mail.example");
		customerVo.setPassword("<PASSWORD>");
		
		MobileVo mobileVo = new MobileVo();
		mobileVo.setCustomer(customerVo);
		mobileVo.setAppID("app180824");
		mobileVo.setMobileOS(ConstUtil.MOBILEOS);
		mobileVo.setMobileManufacturer("samsung");
		mobileVo.setMobileModel("NCSP35");
		mobileVo.setMobileToken("!@#ASDF213!@#");
		mobileVo.setAppVersion("2.3.11");
		
		try {
			String ret = new ApplicationServiceImpl().login(mobileVo);
			
			System.out.println("responseMsg:" + ret);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

}

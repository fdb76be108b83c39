import com.elsalia.iot.service.impl.ApplicationServiceImpl;
import com.elsalia.iot.util.ConstUtil;
import com.elsalia.iot.vo.CustomerVo;
import com.elsalia.iot.vo.MobileVo;

public class RemoteLoginTest {

	/**
	 * Logs in once as a mobile app. Unlike the other remote tests, this one also sets an app
	 * version.
	 */
	public static void main(String[] args) {
		CustomerVo vo = new CustomerVo();
		vo.setMail("tester180824@mail.example");
		vo.setPassword("<PASSWORD>");
		
		MobileVo vo1 = new MobileVo();
		vo1.setCustomer(vo);
		vo1.setAppID("app180824");
		vo1.setMobileOS(ConstUtil.MOBILEOS);
		vo1.setMobileManufacturer("samsung");
		vo1.setMobileModel("NCSP35");
		vo1.setMobileToken("!@#ASDF213!@#");
		vo1.setAppVersion("2.3.11");
		
		try {
			String ret = new ApplicationServiceImpl().login(vo1);
			
			System.out.println("responseMsg:" + ret);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

}

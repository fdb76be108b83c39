/*
 * Logs a mobile app in with fixed customer and phone details. It then uses the same
 * ApplicationService to fetch the local floor plan, the floor plan GUID and the floor plan value,
 * in that order, and prints each one. An exception at any step skips the steps after it.
 */
import com.elsalia.iot.service.ApplicationService;
import com.elsalia.iot.service.impl.ApplicationServiceImpl;
import com.elsalia.iot.util.ConstUtil;
import com.elsalia.iot.vo.CustomerVo;
import com.elsalia.iot.vo.MobileVo;

public class RemoteFloorPlanTest {

	public static void main(String[] args) {
		CustomerVo customerVo = new CustomerVo();
		customerVo.setMail("tester1901111039@mail.example");
		customerVo.setPassword("<PASSWORD>");

		MobileVo mobileVo = new MobileVo();
		mobileVo.setCustomer(customerVo);
		mobileVo.setAppID("app1901111039");
		mobileVo.setMobileOS(ConstUtil.MOBILEOS);
		mobileVo.setMobileManufacturer("apple");
		mobileVo.setMobileModel("iphone5");
		mobileVo.setMobileToken("<MOBILE_TOKEN_1>");
		
		try {
			ApplicationService service = new ApplicationServiceImpl();
			String ret = service.login(mobileVo);
			
			System.out.println("responseMsg:" + ret);
			
			// One variable holds all three results in turn, so each print shows only the latest
			// call's return.
			String fileContent = "";
			
			System.out.println("================== RemoteLoginTest Get Local Floor Plan:");
			fileContent = service.getLocalFloorPlan();
			System.out.println(fileContent);
			System.out.println("================== RemoteLoginTest Get Local Floor Plan:");

			fileContent = service.getFloorPlanGUID();
			System.out.println("getFloorPlanGUID: " + fileContent);
			System.out.println("==================");
		
			fileContent = service.getFloorPlanValue();
			System.out.println("getFloorPlanValue: " + fileContent);
			System.out.println("==================");
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		

	}

}

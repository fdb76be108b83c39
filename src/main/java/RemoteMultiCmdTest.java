import com.elsalia.iot.service.ApplicationService;
import com.elsalia.iot.service.impl.ApplicationServiceImpl;
import com.elsalia.iot.util.ConstUtil;
import com.elsalia.iot.vo.CustomerVo;
import com.elsalia.iot.vo.MobileVo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RemoteMultiCmdTest {
	
	/**
	 * Submits one task per seq from "from" to "to" inclusive and returns without waiting for them.
	 * Each task logs in as app1808<seq> and fires one two-command set "repeat" times.
	 */
	public void sendCommand(int from, int to, final int repeat) {
		try {
			SimpleDateFormat sdf  = new SimpleDateFormat("HH:mm:ss");   			
			// At most 100 tasks run at once; any further ones wait in the pool's queue.
			ExecutorService service = Executors.newFixedThreadPool(100);
			System.out.println("The time is now " + sdf.format(new Date()) + " - start." );
			
			for (int seq=from; seq<=to; seq++) {
				final String seq2digits = String.format("%02d", new Integer(seq));
				System.out.println("seq: " + seq2digits);
				final String mail = "tester1808" + seq2digits + "@mail.example";
				final String appId = "app1808" + seq2digits;
				// Spaces submissions 30 ms apart so the logins do not all start together.
				Thread.sleep(30);

				service.execute(new Runnable() {
					public void run() {
						try {
							ApplicationService service = new ApplicationServiceImpl();
							
							CustomerVo vo = new CustomerVo();
							vo.setMail(mail);
							vo.setPassword("<PASSWORD>");

							MobileVo vo1 = new MobileVo();
							vo1.setCustomer(vo);
							vo1.setAppID(appId);
							vo1.setMobileOS(ConstUtil.MOBILEOS);
							vo1.setMobileManufacturer("samsung");
							vo1.setMobileModel("SM-T285YD");
							vo1.setMobileToken("<MOBILE_TOKEN_1>");
							
							String ret = service.login(vo1);
							
							System.out.println("responseMsg:" + ret);
							
							for (int i=0; i<1; i++) {
								// A failed command is printed and the loop goes on with the next
								// repeat.
								for (int j=1; j<=repeat; j++) {
									try {
		                                ret = service.fireIoVCommand("{\"cmd\":[{\"opeator\":\"9\",\"ioaddress\":\"1\",\"eqaddress\":\"0\",\"type\":\"10\",\"data\":\"\"},{\"data\":\"75257525"
		                                		+ "01\",\"eqaddress\":\"0\",\"ioaddress\":\"2\",\"opeator\":\"14\",\"type\":\"17\"}]}");
										
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
							}
							
							System.out.println(mail + " send command done ...");
						} catch (Exception ex) {
							ex.printStackTrace();
						}						
						
						System.out.println("The time is now " + new SimpleDateFormat("HH:mm:ss").format(new Date()) + " - end." );
					}
				});
				
			}
			service.shutdown();
		} catch(Exception ex) {
			ex.printStackTrace();
		}

	}
	
	public static void main(String[] args) {
		CustomerVo vo = new CustomerVo();
		vo.setMail("tester180826@mail.example");
		vo.setPassword("<PASSWORD>");

		MobileVo vo1 = new MobileVo();
		vo1.setCustomer(vo);
		vo1.setAppID("app180826");
		vo1.setMobileOS(ConstUtil.MOBILEOS);
		vo1.setMobileManufacturer("apple");
		vo1.setMobileModel("iphone5");
		vo1.setMobileToken("<MOBILE_TOKEN_1>");
		
		RemoteMultiCmdTest test = new RemoteMultiCmdTest();
		
		// Sequence 26 only with 100 commands, so the task logs in as tester180826 with app180826.
		test.sendCommand(26, 26, 100);
		

	}
}

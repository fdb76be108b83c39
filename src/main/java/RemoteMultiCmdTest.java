/*
 * Load-tests commands sent from the mobile side. sendCommand maps each sequence number to an
 * account and app ID and queues one task per number on a 100-thread pool. Each task logs in and
 * sends the same two-entry command JSON repeat times. main runs only sequence 26 with 100 sends.
 */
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
	 * from and to are inclusive; if from > to nothing is queued. repeat is final so the Runnable
	 * can capture it.
	 */
	public void sendCommand(int from, int to, final int repeat) {
		try {
			SimpleDateFormat sdf  = new SimpleDateFormat("HH:mm:ss");   			
			ExecutorService service = Executors.newFixedThreadPool(100);
			System.out.println("The time is now " + sdf.format(new Date()) + " - start." );
			
			for (int seq=from; seq<=to; seq++) {
				final String seq2digits = String.format("%02d", new Integer(seq));
				System.out.println("seq: " + seq2digits);
				final String mail = "tester1808" + seq2digits + "@mail.example";
				final String appId = "app1808" + seq2digits;
				// Waits 30 ms before each submission, so logins are spread out.
				Thread.sleep(30);

				service.execute(new Runnable() {
					public void run() {
						try {
							// Each task has its own ApplicationServiceImpl, so threads share no
							// service object.
							ApplicationService service = new ApplicationServiceImpl();
							
							CustomerVo customerVo = new CustomerVo();
							customerVo.setMail(mail);
							customerVo.setPassword("<PASSWORD>");

							MobileVo mobileVo = new MobileVo();
							mobileVo.setCustomer(customerVo);
							mobileVo.setAppID(appId);
							mobileVo.setMobileOS(ConstUtil.MOBILEOS);
							mobileVo.setMobileManufacturer("samsung");
							mobileVo.setMobileModel("SM-T285YD");
							mobileVo.setMobileToken("<MOBILE_TOKEN_1>");
							
							String ret = service.login(mobileVo);
							
							System.out.println("responseMsg:" + ret);
							
							for (int i=0; i<1; i++) {
								for (int j=1; j<=repeat; j++) {
									// A failed send is printed and the loop goes on to the next
									// repeat.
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
			// Queued tasks still run after shutdown; sendCommand returns without waiting for them.
			service.shutdown();
		} catch(Exception ex) {
			ex.printStackTrace();
		}

	}
	
	public static void main(String[] args) {
		CustomerVo customerVo = new CustomerVo();
		customerVo.setMail("tester180826@mail.example");
		customerVo.setPassword("<PASSWORD>");

		MobileVo mobileVo = new MobileVo();
		mobileVo.setCustomer(customerVo);
		mobileVo.setAppID("app180826");
		mobileVo.setMobileOS(ConstUtil.MOBILEOS);
		mobileVo.setMobileManufacturer("apple");
		mobileVo.setMobileModel("iphone5");
		mobileVo.setMobileToken("<MOBILE_TOKEN_1>");
		
		RemoteMultiCmdTest test = new RemoteMultiCmdTest();
		
		test.sendCommand(26, 26, 100);
		

	}
}

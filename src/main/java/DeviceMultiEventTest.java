/*
 * Load-tests event sending. sendEvent derives one account and device ID per sequence number and
 * submits one task per number to a 100-thread pool. Each task logs in and fires the same event
 * JSON repeat times. main runs only sequence 26 with 300 sends. The start time and each task's end
 * time are printed, so the run's length can be read from the output.
 */
import com.elsalia.iot.service.DeviceService;
import com.elsalia.iot.service.impl.DeviceServiceImpl;
import com.elsalia.iot.vo.CustomerVo;
import com.elsalia.iot.vo.DeviceVo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DeviceMultiEventTest {
	
	/**
	 * from and to are both inclusive; if from > to no task is queued. repeat is final so the
	 * anonymous Runnable can capture it.
	 */
	public void sendEvent(int from, int to, final int repeat) {
		try {
			SimpleDateFormat sdf  = new SimpleDateFormat("HH:mm:ss");   
			ExecutorService service = Executors.newFixedThreadPool(100);
			System.out.println("The time is now " + sdf.format(new Date()) + " - start." );
			
			for (int seq=from; seq<=to; seq++) {
				final String seq2digits = String.format("%02d", new Integer(seq));
				System.out.println("seq: " + seq2digits);
				final String mail = "tester1808" + seq2digits + "@mail.example";
				final String dcid = "dcid1808" + seq2digits;
				// Waits 30 ms before each submission, so logins start spread out rather than all
				// at once.
				Thread.sleep(30);
				
				service.execute(new Runnable() {
					
					public void run() {
						try {
							// Each task builds its own DeviceServiceImpl, so no service object is
							// shared between pool threads.
							DeviceService service = new DeviceServiceImpl();
							
							CustomerVo customerVo = new CustomerVo();
							customerVo.setMail(mail);
							customerVo.setPassword("<PASSWORD>");

							DeviceVo deviceVo = new DeviceVo();
							deviceVo.setCustomer(customerVo);
							deviceVo.setDCID(dcid);						
							
							String ret = service.login(deviceVo);
							System.out.println("responseMsg:" + ret);
						
							for (int i=0; i<1; i++) {
								for (int j=1; j<=repeat; j++) {
									// With a try around each send, a failed send is printed and
									// the loop goes on to the next one.
									try {
										ret = service.fireIoVEvents("{\"receive\":[{\"data\":\"2D00\",\"eqaddress\":\"128\",\"ioaddress\":\"8\",\"msg\":[],\"result\":\"0\",\"type\":\"25\"},{\"data\":\"EF00\",\"eqaddress\":\"128\",\"ioaddress\":\"2\",\"msg\":[],\"result\":\"0\",\"type\":\"6\"},{\"data\":\"0F000"
												+ "0000F1000\",\"eqaddress\":\"128\",\"ioaddress\":\"0\",\"msg\":[],\"result\":\"0\",\"type\":\"29\"},{\"data\":\"02\",\"eqaddress\":\"128\",\"ioaddress\":\"2\",\"msg\":[],\"result\":\"0\",\"type\":\"3\"}]}");
									
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
							}
							System.out.println(mail + " send event done ...");
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						System.out.println("The time is now " + new SimpleDateFormat("HH:mm:ss").format(new Date()) + " - end." );
						
					}
				});
			}
			// shutdown lets queued tasks run to the end but refuses new ones; sendEvent returns
			// without waiting for them.
			service.shutdown();
		} catch(Exception ex) {
			ex.printStackTrace();
		}

	}
	
	public static void main(String[] args) {
		CustomerVo customerVo = new CustomerVo();
		customerVo.setMail("tester180824@mail.example");
		customerVo.setPassword("<PASSWORD>");

		DeviceVo deviceVo = new DeviceVo();
		deviceVo.setCustomer(customerVo);
		deviceVo.setDCID("dcid180824");	
		
		DeviceMultiEventTest test = new DeviceMultiEventTest();
		test.sendEvent(26, 26, 300);

		try {
			String ret = "";
			
			System.out.println("responseMsg:" + ret);
			
			for (int i=1; i<2; i++) {
				String jsonMsg = "{\"receive\":[{\"data\":\"0" + i
						+ "\",\"eqaddress\":\"128\",\"ioaddress\":\"8\",\"msg\":[],\"result\":\"0\",\"type\":\"3\"},{\"data\":\"EF00\",\"eqaddress\":\"128\",\"ioaddress\":\"2\",\"msg\":[],\"result\":\"0\",\"type\":\"6\"},{\"data\":\"0300\",\"eqaddress\":\"128\",\"ioaddress\":\"2\",\"msg\":[],\"result\":\"0\",\"type\":\"24\"},{\"data\":\"02\",\"eqaddress\":\"128\",\"ioaddress\":\"2\",\"msg\":[],\"result\":\"0\",\"type\":\"3\"}]}";
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
}

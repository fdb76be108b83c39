/*
 * Logs a mobile app in and registers one shared instance as both event and command listener. It
 * then sends one command, reads System.properties from the working directory and prints two of its
 * settings. Both callbacks print what they receive and append it to the same queue. A non-daemon
 * thread that sleeps forever keeps the JVM running after main returns, so callbacks can still
 * arrive.
 */
import com.elsalia.iot.device.CommandDispatcher;
import com.elsalia.iot.device.CommandListener;
import com.elsalia.iot.remoteapp.EventDispatcher;
import com.elsalia.iot.remoteapp.EventListener;
import com.elsalia.iot.service.ApplicationService;
import com.elsalia.iot.service.impl.ApplicationServiceImpl;
import com.elsalia.iot.util.ConstUtil;
import com.elsalia.iot.vo.CustomerVo;
import com.elsalia.iot.vo.MobileVo;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class SelfRemoteLoginTest implements EventListener, CommandListener {

	static SelfRemoteLoginTest selfRemoteLoginTest = new SelfRemoteLoginTest(); 

	/**
	 * Shared by processSysEvent and processSysCommand, so events and commands are mixed in one
	 * queue in arrival order. LinkedBlockingQueue is thread-safe and unbounded.
	 */
	private BlockingQueue<String> queueEvent = new LinkedBlockingQueue<String>(); 
	
	public static void main(String[] args) {
		CustomerVo customerVo = new CustomerVo();
		customerVo.setMail("tester1901111039@mail.example");
		customerVo.setPassword("<PASSWORD>");
		
		MobileVo mobileVo = new MobileVo();
		mobileVo.setCustomer(customerVo);
		mobileVo.setAppID("app1901111039");
		mobileVo.setMobileOS(ConstUtil.MOBILEOS);
		mobileVo.setMobileManufacturer("samsung");
		mobileVo.setMobileModel("NCSP35");
		mobileVo.setMobileToken("<MOBILE_TOKEN_2>");
		
		try {
			ApplicationService service = new ApplicationServiceImpl();
			String ret = service.login(mobileVo);
			
			// Enable Event
			EventDispatcher.addEventListener(selfRemoteLoginTest);
			
			// Enable Command
			CommandDispatcher.addCommandListener(selfRemoteLoginTest);
			
			/* Remove back-slashes from the response. */
			ret = ret.replaceAll("\\\\", "");
			// The regex above matches a single literal backslash, so every backslash is removed:
			// {\"a\"} prints as {"a"}. A null response would already have thrown a
			// NullPointerException there.
			System.out.println("responseMsg:" + ret);

			service.fireIoVCommand("{\"cmd\":[{\"opeator\":\"9\",\"ioaddress\":\"1\",\"eqaddress\":\"0\",\"type\":\"10\",\"data\":\"\"},{\"data\":\"75257525"
                    + "01\",\"eqaddress\":\"0\",\"ioaddress\":\"2\",\"opeator\":\"14\",\"type\":\"17\"}]}");

			String FILE_PATH = System.getProperty("user.dir");
			String filepath = FILE_PATH + "/System.properties"; 
			System.out.println("filepath: " + filepath);			
			
            Properties prop = new Properties();
            // try-with-resources closes the stream even if load fails. Any IOException, including
            // a missing file, ends the process with status -1 instead of going on.
            try (FileInputStream in = new FileInputStream(filepath)) {
                prop.load(in);
                System.out.println("Bluemix-Server1: " + prop.getProperty("Bluemix-Server"));
                System.out.println("keep-Alive-Interval1: " + prop.getProperty("keep-Alive-Interval"));
            } catch (IOException ex) {
                System.err.println("Not able to read the properties file, exiting..");
                System.exit(-1);
            }			
			
			System.out.println("==================");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		
		// Keep the process alive to receive events
		
		new Thread(new Runnable(){
			public void run() {
				// The loop never exits, and an interrupt only prints a message, so this thread
				// holds the JVM open until the process is killed. It starts even when the try
				// above failed, because that catch only prints.
				while(true) {
					try {
						Thread.sleep(1000);
					
					} catch(InterruptedException e) {
						System.out.println("I'm interrupted!!");
					} 
					
				}
			}
		}).start();
	}

	@Override
	public void processSysEvent(String sysEvent) {
		System.out.println("SelfRemoteLoginTest processSysEvent.");
		System.out.println(sysEvent);

		try {
			queueEvent.put(sysEvent);
		} catch (InterruptedException e) {} 		
	}

	@Override
	public void processSysCommand(String sysCommand) {
		System.out.println("SelfRemoteLoginTest processSysCommand.");
		System.out.println(sysCommand);
		
		try {
			queueEvent.put(sysCommand);
		} catch (InterruptedException e) {} 		
	}

}

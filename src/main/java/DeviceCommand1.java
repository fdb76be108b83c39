/*
 * Logs a device in with a fixed customer account and device ID, then registers a shared instance
 * with the command dispatcher as a CommandListener. Its processSysCommand prints each command it
 * is given and appends it to an in-memory queue. If login throws, the catch skips registration, so
 * no listener is added.
 */
import com.elsalia.iot.device.CommandDispatcher;
import com.elsalia.iot.device.CommandListener;
import com.elsalia.iot.service.impl.DeviceServiceImpl;
import com.elsalia.iot.vo.CustomerVo;
import com.elsalia.iot.vo.DeviceVo;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class DeviceCommand1 implements CommandListener {
	static DeviceCommand1 deviceCommand1 = new DeviceCommand1(); 
	static DeviceCommand1 deviceCommand1b = new DeviceCommand1(); 

	/**
	 * Unbounded queue, so put never waits for space; commands are kept in the order they arrive.
	 */
	private BlockingQueue<String> queueCommand = new LinkedBlockingQueue<String>(); 
	
	public static void main(String[] args) throws Exception {
		System.out.println("Send Event - status-event");
		
		CustomerVo customerVo = new CustomerVo();
		customerVo.setMail("tester1812060937@mail.example");
		customerVo.setPassword("<PASSWORD>");

		DeviceVo deviceVo = new DeviceVo();
		deviceVo.setCustomer(customerVo);
		deviceVo.setDCID("dcid1812060937");
		
		try {
			String ret = new DeviceServiceImpl().login(deviceVo);
			System.out.println("responseMsg:" + ret);
			
			CommandDispatcher.addCommandListener(deviceCommand1);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void processSysCommand(String sysCommand) {
		System.out.println("DeviceCommand1 processSysCommand.");
		System.out.println(sysCommand);
		
		try {
			queueCommand.put(sysCommand);
		} catch (InterruptedException e) {} 
	}
}

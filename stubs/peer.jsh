// The other side for the programs that need one while the cloud stand-in runs (README, "Cloud
// stand-in"): a controller or an app of an account in stubs/accounts.json, through the library's
// own services. controller(mail, dcid) and app(mail, appId) log in and return the service.
import com.elsalia.iot.service.impl.ApplicationServiceImpl;
import com.elsalia.iot.service.impl.DeviceServiceImpl;
import com.elsalia.iot.util.CommonUtil;
import com.elsalia.iot.vo.CustomerVo;
import com.elsalia.iot.vo.DeviceVo;
import com.elsalia.iot.vo.MobileVo;

CustomerVo customer(String mail) {
	CustomerVo customer = new CustomerVo();
	customer.setMail(mail);
	customer.setPassword("<PASSWORD>");
	return customer;
}

DeviceServiceImpl controller(String mail, String dcid) throws Exception {
	DeviceVo device = new DeviceVo();
	device.setCustomer(customer(mail));
	device.setDCID(dcid);
	DeviceServiceImpl controller = new DeviceServiceImpl();
	System.out.println("controller login: " + controller.login(device));
	return controller;
}

ApplicationServiceImpl app(String mail, String appId) throws Exception {
	MobileVo mobile = new MobileVo();
	mobile.setCustomer(customer(mail));
	mobile.setAppID(appId);
	ApplicationServiceImpl app = new ApplicationServiceImpl();
	System.out.println("app login: " + app.login(mobile));
	return app;
}

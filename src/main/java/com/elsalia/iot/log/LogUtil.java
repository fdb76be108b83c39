package com.elsalia.iot.log;

import com.elsalia.iot.vo.LogVo;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class LogUtil {
	private static LogUtil instance;
	protected final static Logger log = Logger.getLogger(LogUtil.class);


	public static LogUtil getInstance(){
		if(instance == null){
			instance = new LogUtil();
			BasicConfigurator.configure();
			log.setLevel(Level.ALL);

		}
		return instance;
	}
	private LogUtil(){

	}

	public void info(String classtag, String logstring){
		String result = ("[" + classtag + "] " + logstring);
		log.info(result);
	}
	
	public void error(String classtag, String logstring, Exception e){
		String result = ("[" + classtag + "] " + logstring);
		log.error(result, e);
	}
	
	public void warning(String classtag, String logstring){
		String result = ("[" + classtag + "] " + logstring);
		log.warn(result);
	}
	
	public final static void logRecord(LogVo logVo) {
	}
}

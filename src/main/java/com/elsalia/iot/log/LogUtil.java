/*
 * Wraps one shared log4j logger behind a lazily created singleton; each logging method prefixes
 * the message with the caller's tag in square brackets before passing it to log4j.
 */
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
			// BasicConfigurator adds a console appender to the root logger, so running it once on
			// first creation keeps every message from being printed more than once.
			BasicConfigurator.configure();
			log.setLevel(Level.ALL);

		}
		return instance;
	}
	private LogUtil(){

	}

	public void info(String classtag, String logstring){
		log.info("[" + classtag + "] " + logstring);
	}
	
	public void error(String classtag, String logstring, Exception e){
		log.error("[" + classtag + "] " + logstring, e);
	}
	
	public void warning(String classtag, String logstring){
		log.warn("[" + classtag + "] " + logstring);
	}
	
	public final static void logRecord(LogVo logVo) {
	}
}

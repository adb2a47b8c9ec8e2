/*
 * Holds process-wide switches for logging and debug mode, read once from an optional properties
 * file the first time getInstance is called. If the file is absent, both switches stay false.
 * Otherwise property "j" set to "q" turns debug mode on, and property "d" set to "l" turns logging
 * on. The values are fixed for the life of the instance.
 */
package com.melvolin.til;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class Config {

	public static final String SDK_VERSION_NAME = "1.0.1" ;

	private static Config instance = null;
	public static String[] SaleDelayAppIds={"1","2"}; //销噶的广告id
	private Properties properties = null;
	
	private boolean isOpenLog = false;
	private boolean isDebugMode = false;
	
	/**
	 * Load errors are only printed; properties may then be empty or partly loaded, and the two
	 * init calls below still run on whatever was read.
	 */
	private Config() {
        if (properties == null) {
            File configFile = FileUtils.getDebugFile();
            if(configFile != null && configFile.exists()) {
                properties = new Properties();
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(configFile);
                    properties.load(fis);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if(fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        initDebugMode();
        initLog();
    }
	
	/**
	 * Created lazily on first use and returned from then on, so changes to the file take effect
	 * only in a new process.
	 */
	public static Config getInstance(){
		if(instance == null)
			instance = new Config();
		return instance;
	}

	private void initDebugMode() {
        if(properties != null) {
            String modeConf = properties.getProperty("j");
            if("q".equals(modeConf)) {
            	isDebugMode = true;
            }
        }
        Log.d("OcPromSDK", "initDebugMode = "+ isDebugMode);
    }
	
	private void initLog() {
        if(properties != null) {
            String loggerConf = properties.getProperty("d");
            if("l".equals(loggerConf)) {
                isOpenLog = true;
            }
        }
        Log.d("OcPromSDK", "isOpenLog = "+ isOpenLog);
    }
	
	public boolean isOpenLog() {
        return isOpenLog;
    }
	
	public boolean isDebugMode() {
		return isDebugMode;
	}
	
}

/*
 * Starts the MIDlet: the first startApp call passes the MIDlet to AppContext.init and runs a
 * Bootstrap, and each later call only calls Display.resume.
 */
package com.elveren.application;

import javax.microedition.midlet.MIDlet;

import unnamed.Bootstrap;
import unnamed.Display;
import unnamed.AppContext;

/**
 * Entry point for application
 * 
 */
public class ScanLife extends MIDlet {

	private boolean firstRun = true;

	public ScanLife() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	protected void pauseApp() {
	}

	protected void startApp() {
		if (firstRun) {
			AppContext.init(this);
			Bootstrap bootstrap = new Bootstrap();
			bootstrap.start();
			firstRun = false;
		} else {
			Display.resume();
		}
	}

}

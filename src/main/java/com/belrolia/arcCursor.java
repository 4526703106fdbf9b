package com.belrolia;

import java.util.TimerTask;

/**
 * Turns the waiting cursor that arcMain.ICursor draws while condition is set.
 */
public class arcCursor extends TimerTask {
	public boolean condition = false;

	@Override
	public void run() {
		synchronized (this) {
			while (!condition) {
				try {
					wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
		belrolia.gCurcnt = belrolia.gCurcnt % 8 + 1;
		belrolia.gHandler.sendEmptyMessage(1006);
	}
}

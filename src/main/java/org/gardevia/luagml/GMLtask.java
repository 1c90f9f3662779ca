/*
 * Timer task that fires its EventAction with a null event on each run.
 */
package org.gardevia.luagml;

import java.util.TimerTask;

/** 
 * GMLtask - задача для функции таймера
 */
class GMLtask extends TimerTask { 
	EventAction action;
	
	GMLtask(EventAction action) {
		this.action=action;
	}
	
	public void run() { 
		action.actionPerformed(null);
	} 
}

/*
 * Demo MIDlet that shows a form with a status line and an OK command. As the DDCallback, it writes
 * the payment outcome and the DDPay log into the status line, then shows the form again.
 */
package com.dd;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public class DemoMidlet extends MIDlet implements DDCallback{
	private Form form;
	private StringItem statusItem = new StringItem(null, "");
	public Command okCommand = new Command("确定",Command.OK, 1);
	public static Display display;
	public static MIDlet midlet;
	public DDPay payment;
	public DemoMidlet(){
		midlet = this;
		display = Display.getDisplay(this);
		if (form == null) {
			form = new Form("test");
			form.append(statusItem);
			form.addCommand(okCommand);
			form.setCommandListener(new CommandHandler(this));
	    }
	    Display.getDisplay(this).setCurrent(form);
	}
	@Override
	protected void destroyApp(boolean unconditional) {
	}
	@Override
	protected void pauseApp() {
	}
	@Override
	protected void startApp() {
	}
	@Override
	public void PayedCallback(boolean result) {
		// payment must be assigned before any result is reported, since both branches read its
		// log.
		if (result){
			statusItem.setText("计费成功，进入界面:"+payment.getLog());
		}else{
			statusItem.setText("计费失败，退出界面:"+payment.getLog());
		}
		Display.getDisplay(this).setCurrent(form);
	}
}

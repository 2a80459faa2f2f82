package com.dd;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Starts a payment session when DemoMidlet's OK command is pressed.
 */
public class CommandHandler implements CommandListener
{
  private DemoMidlet midlet;
  public CommandHandler(DemoMidlet midlet)
  {
    this.midlet = midlet;
  }

  public void commandAction(Command command, Displayable displayable)
  {
    if (command == this.midlet.okCommand){
      // payment is assigned first, since PayedCallback reads its log.
      this.midlet.payment = new DDPay(DemoMidlet.display, DemoMidlet.midlet, 0, 0);
      this.midlet.payment.setDdCallback(this.midlet);
      this.midlet.payment.active();
    }
  }
}

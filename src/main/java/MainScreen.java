import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import com.dd.DDCallback;
import com.dd.DDPay;

/**
 * CMIDlet's first screen: the player enters the game through the payment SDK. A charge that
 * succeeded shows the game; one that failed ends the MIDlet.
 */
public class MainScreen extends Canvas implements DDCallback
{
  private static DDPay payment = null;
  private boolean entered = false;
  public MainScreen()
  {
    payment = new DDPay(CMIDlet.display, CMIDlet.instance, 0, 0);
    payment.setDdCallback(this);
  }

  /**
   * The session starts the first time the screen is shown, so that its canvas comes on top.
   */
  protected void showNotify()
  {
    if (payment.getCanvas() == null)
      payment.active();
  }

  protected void paint(Graphics g)
  {
    g.setColor(0xFFFFFF);
    g.fillRect(0, 0, getWidth(), getHeight());
    g.setColor(0);
    if (entered)
      g.drawString("欢迎进入游戏", 5, 5, Graphics.TOP | Graphics.LEFT);
  }

  public void PayedCallback(boolean result)
  {
    if (result){
      entered = true;
      CMIDlet.display.setCurrent(this);
    }else{
      CMIDlet midlet = CMIDlet.instance;
      midlet.destroyApp(true);
      midlet.notifyDestroyed();
    }
  }

  /**
   * Drops the session, so that a later start builds afresh.
   */
  public static void release()
  {
    payment = null;
  }
}

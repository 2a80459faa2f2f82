/*
 * MIDlet entry point that stores itself and its Display in static fields. On the first start it
 * creates one MainScreen and shows it. On destroy it calls MainScreen.release and clears the
 * static references.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CMIDlet extends MIDlet
{
  public static CMIDlet instance = null;
  public static MainScreen mainScreen = null;
  public static Display display = null;
  public CMIDlet()
  {
    instance = this;
    display = Display.getDisplay(this);
  }

  public final void startApp()
  {
    if (mainScreen == null)
      mainScreen = new MainScreen();
    Display.getDisplay(instance).setCurrent(mainScreen);
  }

  public final void pauseApp()
  {
  }

  public final void destroyApp(boolean unconditional)
  {
    MainScreen.release();
    mainScreen = null;
    instance = null;
  }
}

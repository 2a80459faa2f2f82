/*
 * Runs CMIDlet in the headless phone against a ChargeServer on port 18086 that serves the stubs
 * product table. It drives MainScreen's payment session by key presses: OK on the offer starts the
 * charge, and the right soft key closes the result canvas. When charges are accepted, MainScreen
 * comes back with entered set. When they are refused, the MIDlet is expected to end with its
 * statics and MainScreen's payment cleared.
 */
import static org.junit.Assert.*;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.dd.PaymentCanvas;
import com.dd.Phone;

import stubs.ChargeServer;

/** The game's own MIDlet, CMIDlet, entered through a charge or ended by a refused one. */
public class CMIDletTest {
    ChargeServer server;

    @Before
    public void startServerAndPhone() throws Exception {
        server = new ChargeServer(18086, Paths.get("stubs", "products.txt"));
        server.start();
        // Cleared before the start so that the await below only passes once this run's MIDlet has
        // set it.
        CMIDlet.instance = null;
        Phone.start("CMIDlet");
        Phone.await("MainScreen", () -> CMIDlet.instance != null && CMIDlet.mainScreen != null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Waits for the payment canvas to show the offer over MainScreen, then presses OK. */
    private PaymentCanvas acceptOffer(CMIDlet midlet) throws Exception {
        Phone.await("the offer", () -> Phone.current(midlet) instanceof PaymentCanvas
                && ((String) Phone.field(Phone.current(midlet), "message")).contains("开启完整版游戏"));
        PaymentCanvas canvas = (PaymentCanvas) Phone.current(midlet);
        Phone.display(midlet).keyPressed(Phone.LEFT);
        return canvas;
    }

    @Test
    public void acceptedChargeEntersTheGame() throws Exception {
        server.acceptCharges(true);
        CMIDlet midlet = CMIDlet.instance;
        // With charges accepted, chargeAll gets 1 for every code and the canvas reports success.
        PaymentCanvas canvas = acceptOffer(midlet);
        Phone.await("success", () -> "购买成功.".equals(Phone.field(canvas, "message")));
        Phone.display(midlet).keyPressed(Phone.RIGHT);
        Phone.await("MainScreen", () -> Phone.current(midlet) == CMIDlet.mainScreen);
        assertEquals(true, Phone.field(CMIDlet.mainScreen, "entered"));
    }

    @Test
    public void refusedChargeEndsTheMidlet() throws Exception {
        // No acceptCharges call, so the server answers 0 to the charge and chargeAll fails.
        CMIDlet midlet = CMIDlet.instance;
        PaymentCanvas canvas = acceptOffer(midlet);
        Phone.await("failure", () -> "本次购买失败,请重试...".equals(Phone.field(canvas, "message")));
        Phone.display(midlet).keyPressed(Phone.RIGHT);
        Phone.await("the end", () -> CMIDlet.instance == null);
        assertNull(CMIDlet.mainScreen);
        assertNull(Phone.field(MainScreen.class, "payment"));
    }
}

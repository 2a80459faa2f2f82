/*
 * Drives DemoMidlet's payment sessions in MicroEmulator's headless phone with in-memory record
 * stores. The MIDlet starts once per class, and each test empties every record store first. That
 * way a "send" record stored by an earlier charge cannot make a later session succeed at once.
 * pay() presses OK, which builds a fresh DDPay through CommandHandler, then waits for that
 * session's canvas and message. end() presses a soft key and reads the form's status line once the
 * form is back.
 */
package com.dd;

import static org.junit.Assert.*;

import java.nio.file.Paths;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.ChargeServer;

/** Payment sessions started from the real DemoMidlet in MicroEmulator, against the stand-in. */
public class DemoMidletTest {
    static DemoMidlet demo;
    static Form form;
    ChargeServer server;

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start("com.dd.DemoMidlet");
        Phone.await("the form", () -> DemoMidlet.midlet != null && Phone.current(DemoMidlet.midlet) instanceof Form);
        demo = (DemoMidlet) DemoMidlet.midlet;
        form = (Form) Phone.current(demo);
    }

    @Before
    public void emptyPhone() throws Exception {
        String[] stores = RecordStore.listRecordStores();
        // listRecordStores gives null when there are no stores, hence the null check.
        for (int i = 0; stores != null && i < stores.length; i++) RecordStore.deleteRecordStore(stores[i]);
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    private void serve() throws Exception {
        server = new ChargeServer(18086, Paths.get("stubs", "products.txt"));
        server.start();
    }

    /** Presses 确定 on the form and waits for the payment canvas to show the text. */
    private PaymentCanvas pay(String text) throws Exception {
        Phone.display(demo).commandAction(demo.okCommand, form);
        // commandAction runs CommandHandler before returning, so demo.payment already holds the
        // new session here.
        PaymentCanvas canvas = demo.payment.getCanvas();
        Phone.await("the payment canvas", () -> Phone.current(demo) == canvas);
        return shows(canvas, text);
    }

    private PaymentCanvas shows(PaymentCanvas canvas, String text) throws Exception {
        Phone.await(text, () -> ((String) Phone.field(canvas, "message")).contains(text));
        return canvas;
    }

    /** Presses a soft key that ends the session and gives the form's status line. */
    private String end(int key) throws Exception {
        Phone.display(demo).keyPressed(key);
        Phone.await("the form", () -> Phone.current(demo) == form);
        return ((StringItem) Phone.field(demo, "statusItem")).getText();
    }

    @Test
    public void serverDownWithNothingCachedEndsOnLoadFailedWithTheErrorInTheLog() throws Exception {
        assertEquals("test", form.getTitle());
        // No server is running, so the request throws IOException and, with nothing stored, the
        // load-failed text shows.
        pay("游戏数据加载失败,请退出");
        assertEquals("计费失败，退出界面:error: Instantiate\n", end(Phone.RIGHT));
    }

    @Test
    public void offerListsTheTableAndCancelOrARefusedChargeFails() throws Exception {
        serve();
        // RIGHT cancels the offer. LEFT accepts it, but the server refuses charges by default, so
        // both keys reach the failure message.
        for (int key : new int[] {Phone.RIGHT, Phone.LEFT}) {
            PaymentCanvas canvas = pay("开启完整版游戏");
            String offer = (String) Phone.field(canvas, "message");
            assertTrue(offer, offer.contains("关卡解锁(解锁全部关卡) 数量:1 价格:4"));
            assertTrue(offer, offer.contains("金币(游戏金币) 数量:100 价格:2"));
            // The total is the server's sum of prices, 4 + 2 = 6; the counts 1 and 100 are not
            // multiplied in.
            assertTrue(offer, offer.endsWith("总计:6"));
            Phone.display(demo).keyPressed(key);
            shows(canvas, "本次购买失败");
            assertTrue(end(Phone.RIGHT).startsWith("计费失败"));
        }
    }

    @Test
    public void acceptedChargeIsRememberedByServerAndPhone() throws Exception {
        serve();
        server.acceptCharges(true);
        PaymentCanvas canvas = pay("开启完整版游戏");
        Phone.display(demo).keyPressed(Phone.LEFT);
        shows(canvas, "购买成功");
        assertTrue(end(Phone.RIGHT).startsWith("计费成功"));

        // With charges refused, the product-data answer still carries status 1 from the server's
        // charged set for this product and phone. So show() succeeds without an offer.
        server.acceptCharges(false);
        pay("购买成功");
        assertTrue(end(Phone.RIGHT).startsWith("计费成功"));

        // With the server gone, success rests on the "send" record that chargeAll stored, seen
        // here as GameInfo's mode 1.
        server.stop();
        server = null;
        pay("购买成功");
        assertEquals(1, Phone.field(demo.payment.getGameInfo(), "mode"));
        assertTrue(end(Phone.RIGHT).startsWith("计费成功"));
    }

    @Test
    public void deviceDetailsAreNormalisedAndTheMobileIsKept() throws Exception {
        // These properties feed Utils.findProperty. The asserts expect only the digits, with the
        // SMSC's leading +86 dropped.
        System.setProperty("com.sonyericsson.imei", "IMEI 35-1234");
        System.setProperty("phone.imsi", "IMSI 460-0012");
        System.setProperty("wireless.messaging.sms.smsc", "+8613800");
        try {
            pay("游戏数据加载失败");
            assertEquals("351234", demo.payment.getImei());
            assertEquals("4600012", demo.payment.getImsi());
            assertEquals("13800", demo.payment.getSmsc());
            demo.payment.saveMobileData("13912345678");
            // This IMSI is expected to read back empty, while the mobile saved through
            // saveMobileData outlasts the new session.
            System.setProperty("phone.imsi", "310-150");
            pay("游戏数据加载失败");
            assertEquals("", demo.payment.getImsi());
            assertEquals("13912345678", demo.payment.getMobileData());
        } finally {
            System.clearProperty("com.sonyericsson.imei");
            System.clearProperty("phone.imsi");
            System.clearProperty("wireless.messaging.sms.smsc");
        }
    }

    @Test
    public void wrappedLinesHoldAsManyCharactersAsFit() throws Exception {
        java.lang.reflect.Method wrap = PaymentCanvas.class.getDeclaredMethod("wrapText", String.class, Font.class, int.class);
        wrap.setAccessible(true);
        Font font = Font.getFont(0, 0, 8);
        // Leaves room for exactly four W's plus six pixels. Ten W's therefore wrap as 4, 4, 2, and
        // four W's stay on one line.
        int maxWidth = 5 + 4 * font.charWidth('W') + 1;
        assertEquals("[WWWW, WWWW, WW]", wrap.invoke(null, "WWWWWWWWWW", font, maxWidth).toString());
        assertEquals("[WWWW]", wrap.invoke(null, "WWWW", font, maxWidth).toString());
    }
}

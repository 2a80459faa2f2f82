/*
 * Full-screen canvas that becomes current as soon as it is built. It shows a message in a
 * scrollable, word-wrapped area, a centred title and two corner labels. Each show method sets the
 * message, clears scroll, cached lines and labels, then sets the labels for its state. The label
 * text decides what a soft key or corner tap does: call back into DDPay or switch to the
 * buy-failed state. paint clamps the scroll position and computes the flags that the key and drag
 * handlers read.
 */
package com.dd;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class PaymentCanvas extends Canvas{
	private DDPay payment = null;
	private String message = "";
	private String title = "温馨提示";
	private String leftLabel = "";
	private String rightLabel = "";
	private String loadingText = "正在加载游戏数据..请稍侯.";
	private String cmwapHint ="请使用移动梦网(cmwap)接入点联网..";
	private String buyFailText = "本次购买失败,请重试...";
	private String buySuccessText = "购买成功.";
	private String loadFailText = "游戏数据加载失败,请退出";
	private String okLabel = "确定";
	private String cancelLabel = "取消";
	private String backLabel = "返回";
	private String continueLabel = "继续";
	private boolean canScrollDown = false;
	private boolean canScrollUp = false;
	private boolean overflow = false;
	/**
	 * Wrapped lines of message, cached across paints until resetScroll clears them.
	 */
	private Vector lines = null;
	private int pressY;
	private int lastY;
	/**
	 * Switches which of pressY and lastY takes the newest drag sample.
	 */
	private boolean useFirst = true;
	private boolean dragStart = true;
	/**
	 * Vertical text offset: 0 shows the first line, and negative values move the text up.
	 */
	private int scrollY = 0;
	private Font font;
	/**
	 * Saved by paint; the key and pointer handlers read its font height, so at least one paint
	 * must run before them.
	 */
	private Graphics graphics;
	public PaymentCanvas(DDPay pay){
		setFullScreenMode(true);
	    payment = pay;
	    font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	    Display.getDisplay(pay.getMidlet()).setCurrent(this);
	}
	protected final void paint(Graphics g){
	    g.setFont(font);
	    graphics = g;
	    int areaWidth = getWidth() - 10;
	    // The text area starts below the title row and ends 20 pixels above the bottom edge, with
	    // 5 pixels free on each side.
	    int areaHeight = getHeight() - 18 - 2 - g.getFont().getHeight();
	    
	    overflow = (measureText(g, message, areaWidth) > areaHeight - 5);//measureText计算的行数乘以fond.getHeight()
	    // Down is allowed only after the text has moved up (scrollY below 0); up only while the
	    // last line is still below the area.
	    canScrollDown = ((overflow) && (scrollY < 0));
	    canScrollUp = ((overflow) && (scrollY > areaHeight - 
	    	measureText(g, message, areaWidth)));//measureText计算的行数乘以fond.getHeight
	    // Keeps scrollY within [areaHeight - textHeight, 0]. For example, areaHeight 200 and text
	    // 260 allow -60 to 0.
	    if ((overflow) && (scrollY > 0))
	      scrollY = 0;
	    if ((overflow) && (scrollY < areaHeight - measureText(g, message, areaWidth)))
	      scrollY = (areaHeight - measureText(g, message, areaWidth));
	    g.setColor(16777215);
	    g.fillRect(0, 0, getWidth(), getHeight());
	    g.setColor(0);
	    int areaTop = g.getFont().getHeight();
	    if (lines == null)
	        lines = wrapText(message, g.getFont(),areaWidth);
	      for (int line = 0; line < lines.size(); line++)
	      {
	        // The clip stops lines scrolled outside the area from covering the title or labels; it
	        // is reset afterwards so those can be drawn.
	        g.setClip(5, areaTop, areaWidth, areaHeight);
	        g.drawString((String)lines.elementAt(line), 5, areaTop + line * 
	          g.getFont().getHeight() + scrollY, 0);
	      }
	      g.setClip(0, 0, getWidth(), getHeight());
	    // The shift applies after the subtraction, which centres the title: width 240 and title
	    // width 60 give x 90.
	    g.drawString(title, getWidth() - 
	      g.getFont().stringWidth(title) >> 1, 0, 
	      0);
	    g.drawString(leftLabel, 3, 
	      getHeight() - g.getFont().getHeight() - 
	      3, 0);
	    g.drawString(rightLabel, getWidth() - 
	      g.getFont().stringWidth(rightLabel) - 3, 
	      getHeight() - g.getFont().getHeight() - 
	      3, 0);
	  }
	protected final void keyPressed(int keyCode){
	    switch (keyCode)
	    {
	    // Any of these codes runs the left label's action; an empty label does nothing.
	    case -6:
	    case -21:
	    case 21:
	    	if (leftLabel.equals(okLabel))
	        payment.loadGame();
	      else if (leftLabel.equals(continueLabel))
	        payment.notifySuccess();
	      else if (leftLabel.equals(cancelLabel))
	        showBuyFailed();
	      else if (leftLabel.equals(backLabel))
	        payment.notifyFailed();
	      break;
	    // Same dispatch for the right label.
	    case -7:
	    case -22:
	    case 22:
	    	if (rightLabel.equals(okLabel))
	        payment.loadGame();
	      else if (rightLabel.equals(continueLabel))
	        payment.notifySuccess();
	      else if (rightLabel.equals(cancelLabel))
	        showBuyFailed();
	      else if (rightLabel.equals(backLabel))
	        payment.notifyFailed();
	      break;
	    // Moves the text down one line, back toward the start, when canScrollDown; paint clamps
	    // scrollY again.
	    case -1:
	    case KEY_NUM2:
	    	if (canScrollDown)
	    		scrollY += 
	    		graphics.getFont().getHeight();
	      break;
	    // Moves the text up one line, toward the end, when canScrollUp.
	    case -2:
	    case KEY_NUM8:
	    	if (canScrollUp)
	    		scrollY -= 
	    		graphics.getFont().getHeight();
	      break;
	    }
	    // serviceRepaints runs the paint now, so the scroll flags are current for the next key.
	    repaint();
	    serviceRepaints();
	  }
	protected final void keyReleased(int keyCode)
	  {
	  }
	/**
	 * Each event scrolls by the distance from the previous sample. y 100 starts the drag with
	 * offset 0, y 90 then gives -10 (up, if canScrollUp), and y 80 gives -10 again as pressY and
	 * lastY swap roles.
	 */
	protected final void pointerDragged(int x, int y){
	    int i;
	    
	    if (dragStart){
	      pressY = y;
	      lastY = y;
	      dragStart = false;
	    }else if (useFirst){
	      pressY = y;
	    }else{
	    	lastY = y;
	    }
	    if (useFirst)
	      i = pressY - lastY;
	    else
	      i = lastY - pressY;
	    useFirst = 
	      !useFirst;
	    if ((i > 0) && (canScrollDown))
	       scrollY += i;
	    else if ((i < 0) && (canScrollUp))
	       scrollY += i;
	    repaint();
	    serviceRepaints();
	  }
	protected final void pointerPressed(int x, int y){
	    // Corner hit zones are 3 font heights wide and 2 high; with a 16-pixel font, the left zone
	    // covers x 1-47 in the bottom 31 rows.
	    if ((x > 0) && (x < 3 * graphics.getFont().getHeight()) && (y < getHeight()) && (y > getHeight() - 2 * graphics.getFont().getHeight()))
	    {
	      if (leftLabel.equals(okLabel))
	        payment.loadGame();
	      else if (leftLabel.equals(continueLabel))
	        payment.notifySuccess();
	      else if (leftLabel.equals(cancelLabel))
	        showBuyFailed();
	      else if (leftLabel.equals(backLabel))
	        payment.notifyFailed();
	    }
	    else if ((x < getWidth()) && (x > getWidth() - 3 * graphics.getFont().getHeight()) && (y < getHeight()) && (y > getHeight() - 2 * graphics.getFont().getHeight()))
	    {
	      if (rightLabel.equals(okLabel))
	        payment.loadGame();
	      else if (rightLabel.equals(continueLabel))
	        payment.notifySuccess();
	      else if (rightLabel.equals(cancelLabel))
	        showBuyFailed();
	      else if (rightLabel.equals(backLabel))
	        payment.notifyFailed();
	    }
	  }
	protected final void pointerReleased(int x, int y){
	    // The next drag event resets both samples, so its first offset is 0.
	    dragStart = true;
	  }
	/**
	 * Greedy wrap: a line ends after the character whose successor would push it past maxWidth-5.
	 * With maxWidth 30 and 10-pixel characters, two fit (20, while 30 would exceed 25). Every line
	 * holds at least one character, and empty text gives no lines.
	 */
	private static Vector wrapText(String text, Font textFont, int maxWidth){
	    Vector wrapped = new Vector();
	    int lineWidth = 0;
	    int lineStart = 0;
	    char[] chars = text.toCharArray();
	    for (int k = 0; k < chars.length; k++){
	      lineWidth += textFont.charWidth(chars[k]);
	      if (k < chars.length - 1 && lineWidth 
	        + textFont.charWidth(chars[k + 1]) > maxWidth - 5){
	    	wrapped.addElement(text.substring(lineStart, k + 1));
	        lineStart = k + 1;
	        lineWidth = 0;
	      }
	    }
	    if (lineWidth > 0) 
	      wrapped.addElement(text.substring(lineStart));
	    return wrapped;
	  }
	/**
	 * Pixel height: wrapped line count times font height, rewrapped on each call.
	 */
	private int measureText(Graphics g, String text, int maxWidth){
	      return wrapText(text, g.getFont(), maxWidth).size() * g.getFont().getHeight();
	  }

	  public final void setMessage(String text)
	  {
	    message = text;
	    resetScroll();
	    repaint();
	    serviceRepaints();
	  }
	  
	  /**
	   * Also clears both labels, so each show method sets its labels after calling this.
	   */
	  private void resetScroll(){
	    scrollY = 0;
	    lines = null;
	    leftLabel ="";
	    rightLabel="";
	  }
	  /**
	   * No labels are set, so keys and taps do nothing here until another state replaces this one.
	   */
	  public final void showLoadingHint()
	  {
	    message = (loadingText + cmwapHint);
	    resetScroll();
	    repaint();
	    serviceRepaints();
	  }

	  /**
	   * Back then calls notifyFailed.
	   */
	  public final void showBuyFailed(){
	    message = buyFailText;
	    resetScroll();
	    rightLabel = backLabel;
	    repaint();
	    serviceRepaints();
	  }

	  /**
	   * Continue then calls notifySuccess.
	   */
	  public final void showBuySuccess(){
	    message = buySuccessText;
	    resetScroll();
	    rightLabel = continueLabel;
	    repaint();
	    serviceRepaints();
	  }

	  /**
	   * OK then calls loadGame; cancel switches to the buy-failed screen.
	   */
	  public final void showErrorWithButtons(String text)
	  {
	    message = text;
	    resetScroll();
	    leftLabel = okLabel;
	    rightLabel = cancelLabel;
	    repaint();
	    serviceRepaints();
	  }

	  /**
	   * Reached through DDPay.showError; back then calls notifyFailed.
	   */
	  public final void showLoadFailed(){
	    message = loadFailText;
	    resetScroll();
	    rightLabel = backLabel;
	    repaint();
	    serviceRepaints();
	  }
}

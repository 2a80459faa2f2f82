/*
 * Gathers device and configuration data, stores and parses charge data, and passes the payment
 * outcome to a DDCallback. The constructor reads the bundled config resource, the device
 * identifiers and the stored mobile value. active then builds the PaymentCanvas, loads any stored
 * charge data and send status from record stores, and starts a ChargeProcess on this object.
 * Parsed data is kept in one GameInfo, reused until notifyFailed drops it, and errors collect in a
 * text log. setDdCallback must be called before any result is reported.
 */
package com.dd;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class DDPay
{
  private DDCallback callback;
  private MIDlet midlet = null;
  private String imei = null;
  private String imsi = null;
  private String smsc = null;
  private String platformInfo = null;
  private String mobileData = null;
  /**
   * These defaults stay when the config resource cannot be read; a read that fails partway keeps
   * the values already read.
   */
  private int appId = 90008;
  private String partnerNo = "10000";
  private String env = "test";
  private String extra = "";
  private int productId = 1007;
  private String sdkVersion = "1.0";
  private GameInfo gameInfo = null;
  private PaymentCanvas canvas = null;
  /**
   * Holds error messages, one per line, appended by showError and returned by getLog.
   */
  private StringBuffer log = new StringBuffer();
  private String serverMsg="";
  public DDPay()
  {
	  
  }
  public DDPay(Display display ,MIDlet midlet,int number1,int number2)
  {
    this.midlet = midlet;
    // Config fields are read in a fixed order (int, three UTF strings, int, UTF string), so the
    // resource must be written in the same order.
    DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/ddp"));
    try{
    	//读取配置文件
	         this.appId = stream.readInt();
	         this.partnerNo = stream.readUTF();
	         this.env = stream.readUTF();
	         this.extra = stream.readUTF();
	         this.productId = stream.readInt();
	         this.serverMsg= stream.readUTF();
    }catch (IOException e){
        showError("error : exit");
        e.printStackTrace();
    }finally{
        try{
        	stream.close();
        }catch (IOException closeError){
        	closeError.printStackTrace();
        }
    }
    
    String[] imeiKeys = { "com.nokia.mid.imei", 
	        "system.imei", 
	        "com.lg.imei", 
	        "IMEI", 
	        "phone.IMEI", 
	        "com.siemens.IMEI", 
	        "com.sonyericsson.imei", 
	        "com.samsung.imei", 
	        "com.nokia.IMEI" };
	 
	 // Example: "IMEI 12-34" loses "-" to become "IMEI 1234", then loses "IMEI" to become " 1234",
	 // and trim leaves "1234".
	 String imeiValue = Utils.findProperty(imeiKeys);
	 if (!Utils.isEmpty(imeiValue))
		imeiValue = Utils.replace(Utils.replace(imeiValue, "-", ""), "IMEI", "").trim();
	 this.imei = imeiValue;
	
	 String[] imsiKeys = { "com.nokia.mid.imsi", 
	        "system.imsi", 
	        "com.lg.imsi", 
	        "IMSI", 
	        "phone.IMSI", 
	        "com.siemens.IMSI", 
	        "com.sonyericsson.imsi", 
	        "com.samsung.imsi", 
	        "com.nokia.IMSI", 
	        "com.nokia.mid.mobinfo.IMSI", 
	        "imsi", "phone.imsi" };
	 String imsiValue = Utils.findProperty(imsiKeys);
	 if (!Utils.isEmpty(imsiValue))
	 {
	   imsiValue = Utils.replace(imsiValue, "-", "");
	   imsiValue = Utils.replace(imsiValue, "IMSI", "").trim();
	 }
	 // An IMSI not starting with "460" leaves imsi null, which getImsi reports as "".
	 if ((!Utils.isEmpty(imsiValue)) && (imsiValue.startsWith("460")))
	   this.imsi = imsiValue;
	 
	 String smscValue = System.getProperty("wireless.messaging.sms.smsc");
	 // Drops a leading "+86", so "+86123" becomes "123".
	 if ((!Utils.isEmpty(smscValue)) && (smscValue.startsWith("+86")))
		 smscValue = smscValue.substring(3);
	 
	 this.smsc = smscValue;
	 
	 try{
	      RmsStore mobileStore = new RmsStore("mobile", true);
	      // Record 1 of the "mobile" store holds the value last written by saveMobileData.
	      byte[] bytesPhoneNum = mobileStore.readRecord(1);
	      mobileStore.close();
	      if (bytesPhoneNum!= null)
	    	  this.mobileData = Utils.bytesToString(bytesPhoneNum);
	    }catch (RecordStoreFullException e){
	      showError("error: full rms 0");
	    }catch (RecordStoreNotFoundException e){
	      showError("error: not found rms 0");
	    }catch (RecordStoreException e){
	      showError("error: rms 0");
	    }
	    String platform = System.getProperty("microedition.platform");
	    String profile = System.getProperty("microedition.profiles");
	    String configuration = System.getProperty("microedition.configuration");
	    
	    // Missing properties are left out; platform "P", profile "MIDP-2.0" and configuration
	    // "CLDC-1.1" give "P Profile/MIDP-2.0 Configuration/CLDC-1.1".
	    StringBuffer sBuffer = new StringBuffer(platform == null ? "" : platform);
	    sBuffer.append(profile == null ? "" : " Profile/" + profile);
	    sBuffer.append(configuration == null ? "" : " Configuration/" + configuration);
	    platformInfo =sBuffer.toString();
  }

  public final PaymentCanvas getCanvas()
  {
    return this.canvas;
  }

  public final MIDlet getMidlet()
  {
    return this.midlet;
  }

  /**
   * Builds and shows a new canvas, loads charge data and send status, then starts a ChargeProcess.
   * The ChargeProcess starts even when a store step fails; that error is already logged.
   */
  public void active()
  {
    this.canvas = new PaymentCanvas(this);
    this.canvas.showLoadingHint();
    int chargeStatus = 0;
    try{
    
      RmsStore chargeDataStore = new RmsStore("charge", true);
      byte[] chargeData = chargeDataStore.readRecord(1);
      // The charge store is closed before the send store is opened, so only one store is open at a
      // time.
      chargeDataStore.close();
      
      RmsStore chargeStore = new RmsStore("send", true);
      byte[] bytesCharge = chargeStore.readRecord(1);
      // Bytes {1, 2, 0, 0} decode to 1 + 2*256 = 513; byte 2 is shifted to the top and then
      // unsigned-shifted down into bits 16-23.
      if ((bytesCharge != null) && (bytesCharge.length > 0)){
        // little-endian int
        chargeStatus = bytesCharge[0] & 0xFF | bytesCharge[1] << 8 & 0xFF00 | bytesCharge[2] << 24 >>> 8 | bytesCharge[3] << 24;
      }else{
    	// A missing or empty send record is filled with encoded zero, and chargeStatus stays 0.
    	byte[] zeroBytes = Utils.intToBytes(0);
        try{
          chargeStore.writeRecord(zeroBytes);
        }catch (RecordStoreException e){
          // Closes the store before rethrowing, so the outer handlers log the error without
          // leaving the store open.
          chargeStore.close();
          throw e;
        }
      }
      chargeStore.close();
      // Stored data is parsed with the status just read; with no stored data, gameInfo stays as it
      // was.
      if ((chargeData != null) && (chargeData.length > 0))
      {
    	parseGameData(chargeData, chargeStatus);
      }
    }catch (RecordStoreFullException e){
      showError("error: full rms 1");
    }catch (RecordStoreNotFoundException e){
      showError("error: not found rms 1");
    }catch (RecordStoreException e){
      showError("error: rms 1");
    }
    new ChargeProcess(this).start();
  }

  public final void saveMobileData(String mobile)
  {
    // The in-memory value is set first, so it holds even when the store write fails.
    this.mobileData = mobile;
    try{
      RmsStore mobileStore = new RmsStore("mobile", true);
      try{
        mobileStore.writeRecord(mobile.getBytes());
      }finally{
        mobileStore.close();
      }
    }catch (RecordStoreFullException e){
      showError("error: full rms 2");
    }catch (RecordStoreNotFoundException e){
      showError("error: not found rms 2");
    }catch (RecordStoreException e){
      showError("error: rms 2");
    }
  }

  /**
   * Null or empty data is logged and not parsed. Otherwise the data is parsed with status 0, even
   * if the store write failed.
   */
  public final void saveChargeData(byte[] chargeData)
  {
    try{
      if ((chargeData != null) && (chargeData.length > 0))
      {
        RmsStore chargeDataStore = new RmsStore("charge", true);
        try{
          chargeDataStore.writeRecord(chargeData);
        }finally{
          chargeDataStore.close();
        }
      }
      else
      {
        showError("error: exit");
        return;
      }
    }catch (RecordStoreFullException e){
      showError("error: full rms 3");
    }catch (RecordStoreNotFoundException e){
      showError("error: not found rms 3");
    }catch (RecordStoreException e){
      showError("error: rms 3");
    }
    parseGameData(chargeData, 0);
  }

  /**
   * Expected layout: int product count; for each product an int id, int price, int count, UTF
   * name, UTF desc, one skipped UTF and a UTF code; then an int total, int status and UTF title.
   * init runs before reading, so a short stream leaves gameInfo initialised but only partly
   * filled, and the error is logged.
   */
  private void parseGameData(byte[] gameData, int chargeStatus)
  {
    DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(gameData));
    try{
      
      if (this.gameInfo == null)
        this.gameInfo = new GameInfo(this);
      
      this.gameInfo.init(chargeStatus);
      int productCount = dataInputStream.readInt();
      Vector products = new Vector();
      for (int i = 0; i < productCount; i++){
        ProductItem productItem = new ProductItem();
        productItem.setId(dataInputStream.readInt());
        productItem.setPrice(dataInputStream.readInt());
        productItem.setCount(dataInputStream.readInt());
        productItem.setName(dataInputStream.readUTF());
        productItem.setDesc(dataInputStream.readUTF());
        dataInputStream.readUTF();
        productItem.setCode(dataInputStream.readUTF());
        products.addElement(productItem);
      }
      
      this.gameInfo.setProducts(products);
      this.gameInfo.setTotal(dataInputStream.readInt());
      this.gameInfo.setStatus(dataInputStream.readInt());
      this.gameInfo.setTitle(dataInputStream.readUTF());
      // Mode takes the passed status, which is 0 when called from saveChargeData.
      this.gameInfo.setMode(chargeStatus);
    }catch (IOException e){
      showError("error: info not match");
      return;
    }finally{
      try{
    	dataInputStream.close();
      }catch (IOException closeError){
    	  closeError.printStackTrace();
      }
    }
  }
  public final String getLog(){
	  return this.log.toString();
  }

  /**
   * The message goes to the log, not onto the canvas. With no canvas yet, nothing is shown.
   */
  public final void showError(String message)
  {
    // The message is appended first, so it stays in the log even when an existing canvas switches
    // to the load-failed screen, whose back label then calls notifyFailed.
    this.log.append(message).append('\n');
    if (this.canvas != null)
      this.canvas.showLoadFailed();
  }

  /**
   * Drops the game data and canvas references before reporting false, so a later active builds
   * both again.
   */
  public final void notifyFailed()
  {
    if (this.gameInfo != null)
      this.gameInfo = null;
    if (this.canvas != null)
    this.canvas = null;
    notifyResult(false);
  }

  public final void notifySuccess()
  {
    notifyResult(true);
  }

  /**
   * Shows the parsed game data; before any parse succeeds, this only logs an error.
   */
  public final void loadGame()
  {
	if (!(this.gameInfo == null)){
	    this.gameInfo.show();
	}else{
	    showError("error: Instantiate");
	  }
  }

  /**
   * These identifier getters return "" instead of null, while getMobileData can return null.
   */
  public final String getImei()
  {
    if (this.imei == null)
      return "";
    return this.imei;
  }

  public final String getImsi()
  {
    if (this.imsi == null)
      return "";
    return this.imsi;
  }

  public final String getPlatform()
  {
    if (this.platformInfo == null)
      return "";
    return this.platformInfo;
  }

  public final String getSmsc()
  {
    if (this.smsc == null)
      return "";
    return this.smsc;
  }

  public final int getAppId()
  {
    return this.appId;
  }
  public final String getServerMsg()
  {
    return this.serverMsg;
  }

  public final String getPartnerNo()
  {
    return this.partnerNo;
  }

  public final int getProductId()
  {
    return this.productId;
  }

  public final String getEnv()
  {
    return this.env;
  }

  public final String getExtra()
  {
    return this.extra;
  }

  public final String getSdkVersion()
  {
    return this.sdkVersion;
  }

  public final String getMobileData()
  {
    return this.mobileData;
  }

  public final GameInfo getGameInfo()
  {
    return this.gameInfo;
  }
  /**
   * Forwards to the callback set by setDdCallback, which must be set before any result arrives.
   */
  public final void notifyResult(boolean result){
	  callback.PayedCallback(result);
  }
  
  public void setDdCallback(DDCallback callback){
	  this.callback = callback;
  }
}

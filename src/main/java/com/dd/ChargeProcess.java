package com.dd;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Fetches the product data from the charge server, then lets DDPay show it. On a failure the
 * product data that active() read from the store, if any, stays.
 */
public class ChargeProcess extends Thread
{
  private DDPay payment = null;
  public ChargeProcess(DDPay payment)
  {
    this.payment = payment;
  }

  public void run()
  {
    try{
      this.payment.saveChargeData(request(this.payment, ""));
    }catch (IOException e){
      e.printStackTrace();
    }
    this.payment.loadGame();
  }

  /**
   * Posts the session's details to the config's serverMsg URL. An empty code asks for the product
   * data; a product's code charges it. Any answer but HTTP 200 is an IOException.
   */
  static byte[] request(DDPay payment, String code) throws IOException
  {
    HttpConnection connection = (HttpConnection) Connector.open(payment.getServerMsg());
    try{
      connection.setRequestMethod(HttpConnection.POST);
      DataOutputStream out = connection.openDataOutputStream();
      out.writeInt(payment.getAppId());
      out.writeUTF(payment.getPartnerNo());
      out.writeUTF(payment.getEnv());
      out.writeUTF(payment.getExtra());
      out.writeInt(payment.getProductId());
      out.writeUTF(payment.getSdkVersion());
      out.writeUTF(payment.getImei());
      out.writeUTF(payment.getImsi());
      out.writeUTF(payment.getSmsc());
      out.writeUTF(payment.getPlatform());
      out.writeUTF(payment.getMobileData() == null ? "" : payment.getMobileData());
      out.writeUTF(code);
      out.close();
      if (connection.getResponseCode() != HttpConnection.HTTP_OK)
        throw new IOException("HTTP " + connection.getResponseCode());
      InputStream in = connection.openInputStream();
      ByteArrayOutputStream answer = new ByteArrayOutputStream();
      byte[] buffer = new byte[512];
      int n;
      while ((n = in.read(buffer)) > 0)
        answer.write(buffer, 0, n);
      in.close();
      return answer.toByteArray();
    }finally{
      connection.close();
    }
  }
}

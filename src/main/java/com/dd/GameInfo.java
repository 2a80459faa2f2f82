package com.dd;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStoreException;

/**
 * The product data of one session. show() offers the products once, and charges them when the
 * offer is accepted.
 */
public class GameInfo
{
  private DDPay payment = null;
  private Vector products = new Vector();
  private int total = 0;
  private int status = 0;
  private String title = "";
  private int mode = 0;
  private boolean offered = false;
  public GameInfo(DDPay payment)
  {
    this.payment = payment;
  }

  public void init(int chargeStatus)
  {
    this.products = new Vector();
    this.total = 0;
    this.status = 0;
    this.title = "";
    this.mode = chargeStatus;
    this.offered = false;
  }

  public void setProducts(Vector products)
  {
    this.products = products;
  }

  public void setTotal(int total)
  {
    this.total = total;
  }

  public void setStatus(int status)
  {
    this.status = status;
  }

  public void setTitle(String title)
  {
    this.title = title;
  }

  public void setMode(int mode)
  {
    this.mode = mode;
  }

  /**
   * A charge stored on this phone (mode) or taken by the server (status) succeeds at once. Else the
   * first call offers the products; the next, after OK, charges each of them.
   */
  public void show()
  {
    PaymentCanvas canvas = this.payment.getCanvas();
    if ((this.mode != 0) || (this.status != 0)){
      canvas.showBuySuccess();
    }else if (!this.offered){
      this.offered = true;
      StringBuffer text = new StringBuffer(this.title);
      for (int i = 0; i < this.products.size(); i++){
        ProductItem item = (ProductItem)this.products.elementAt(i);
        text.append("；").append(item.getName()).append("(").append(item.getDesc());
        text.append(") 数量:").append(item.getCount()).append(" 价格:").append(item.getPrice());
      }
      text.append("；总计:").append(this.total);
      canvas.showErrorWithButtons(text.toString());
    }else if (chargeAll()){
      canvas.showBuySuccess();
    }else{
      canvas.showBuyFailed();
    }
  }

  /**
   * Charges each product by its code and, when all are charged, stores status 1 in "send".
   */
  private boolean chargeAll()
  {
    try{
      for (int i = 0; i < this.products.size(); i++){
        String code = ((ProductItem)this.products.elementAt(i)).getCode();
        byte[] answer = ChargeProcess.request(this.payment, code);
        if (new DataInputStream(new ByteArrayInputStream(answer)).readInt() != 1)
          return false;
      }
      RmsStore chargeStore = new RmsStore("send", true);
      try{
        chargeStore.writeRecord(Utils.intToBytes(1));
      }finally{
        chargeStore.close();
      }
      return true;
    }catch (IOException e){
      e.printStackTrace();
    }catch (RecordStoreException e){
      e.printStackTrace();
    }
    return false;
  }
}

/*
 * Holds one product's price, count, name, description and charge code as plain fields.
 * GameInfo.show() reads the name, description, count and price to build the offer text.
 * chargeAll() posts each code through ChargeProcess.request.
 */
package com.dd;

/**
 * One product of the product data that DDPay.parseGameData reads.
 */
public class ProductItem
{
  private int id;
  private int price;
  private int count;
  private String name;
  private String desc;
  /**
   * Sent as the last field of a charge request. The server answers 1 only when it accepts this
   * code.
   */
  private String code;

  public void setId(int id)
  {
    this.id = id;
  }

  public void setPrice(int price)
  {
    this.price = price;
  }

  public void setCount(int count)
  {
    this.count = count;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public void setDesc(String desc)
  {
    this.desc = desc;
  }

  public void setCode(String code)
  {
    this.code = code;
  }

  public int getPrice()
  {
    return this.price;
  }

  public int getCount()
  {
    return this.count;
  }

  public String getName()
  {
    return this.name;
  }

  public String getDesc()
  {
    return this.desc;
  }

  public String getCode()
  {
    return this.code;
  }
}

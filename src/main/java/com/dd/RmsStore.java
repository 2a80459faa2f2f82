package com.dd;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * One record store whose data lives in record 1.
 */
public class RmsStore
{
  private RecordStore store = null;
  public RmsStore(String name, boolean create) throws RecordStoreException
  {
    this.store = RecordStore.openRecordStore(name, create);
  }

  /**
   * The record's bytes, or null when the store has no such record.
   */
  public byte[] readRecord(int id) throws RecordStoreException
  {
    try{
      return this.store.getRecord(id);
    }catch (InvalidRecordIDException e){
      return null;
    }
  }

  /**
   * Adds record 1 to an empty store, replaces it otherwise.
   */
  public void writeRecord(byte[] data) throws RecordStoreException
  {
    if (this.store.getNumRecords() == 0)
      this.store.addRecord(data, 0, data.length);
    else
      this.store.setRecord(1, data, 0, data.length);
  }

  public void close() throws RecordStoreException
  {
    this.store.closeRecordStore();
  }
}

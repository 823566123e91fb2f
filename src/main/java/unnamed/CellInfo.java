package unnamed;

/**
 * The identity of the serving cell: country code (mcc), network code (mnc),
 * location area code (lac) and cell id (cid); 0 when unknown.
 */
public class CellInfo
{
  private int mcc;
  private int mnc;
  private int lac;
  private int cid;

  public int getMcc()
  {
    return mcc;
  }

  public void setMcc(int mcc)
  {
    this.mcc = mcc;
  }

  public int getMnc()
  {
    return mnc;
  }

  public void setMnc(int mnc)
  {
    this.mnc = mnc;
  }

  public int getLac()
  {
    return lac;
  }

  public void setLac(int lac)
  {
    this.lac = lac;
  }

  public int getCid()
  {
    return cid;
  }

  public void setCid(int cid)
  {
    this.cid = cid;
  }
}

package unnamed;

import java.math.BigInteger;

/**
 * RSA private key with its Chinese Remainder Theorem values.
 */
public class RsaPrivateCrtKey extends Base
{
  private final BigInteger p;
  private final BigInteger q;
  private final BigInteger dP;
  private final BigInteger dQ;
  private final BigInteger qInv;

  public RsaPrivateCrtKey(BigInteger modulus, BigInteger privateExponent, BigInteger p, BigInteger q,
      BigInteger dP, BigInteger dQ, BigInteger qInv)
  {
    super(true, modulus, privateExponent);
    this.p = p;
    this.q = q;
    this.dP = dP;
    this.dQ = dQ;
    this.qInv = qInv;
  }

  public BigInteger getP()
  {
    return p;
  }

  public BigInteger getQ()
  {
    return q;
  }

  public BigInteger getDP()
  {
    return dP;
  }

  public BigInteger getDQ()
  {
    return dQ;
  }

  public BigInteger getQInv()
  {
    return qInv;
  }
}

/*
 * Holds a modulus and an exponent as passed in, hands the private flag to the superclass, and
 * returns both values through getters.
 */
package unnamed;

import java.math.BigInteger;

public class Base extends FlagHolder{
	private BigInteger modulus;
	private BigInteger exponent;
	
	public Base(boolean isPrivate, BigInteger modulus, BigInteger exponent) {
		super(isPrivate);
		this.modulus = modulus;
		this.exponent = exponent;
	}
	
	public BigInteger getModulus() {
		return modulus;
	}
	
	public BigInteger getExponent() {
		return exponent;
	}
	
}
